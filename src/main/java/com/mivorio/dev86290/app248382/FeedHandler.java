/*
 * Parses one feed item at a time. startItem opens a value set, put adds the item's fields, and
 * endItem finishes the image and guid columns and writes the row. The row is an update of the item
 * with the same channel and guid, or an insert when no row matched. Calls outside a
 * startItem/endItem pair do nothing.
 */
package com.mivorio.dev86290.app248382;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the fields of each parsed item and stores the item under its channel, updating the
 * row of an item already stored (same guid, else link, else title). Every stored item gets
 * last_update = now, which tells RssService which items are gone from the feed.
 */
class FeedHandler {

    /**
     * Captures the first img src value in single or double quotes. For example, <img class=x
     * src='a.jpg'> gives a.jpg.
     */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean mediaSupport;
    private final boolean pinterest;
    /**
     * Null outside an item, which makes put and endItem return at once.
     */
    private ContentValues values = null;

    /**
     * Without media support no image addresses are kept. Pinterest feeds carry their pin's image
     * only in the description's HTML, so its first img is the item's image.
     */
    FeedHandler(ContentResolver resolver, long channelId, boolean mediaSupport, boolean pinterest) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
        this.pinterest = pinterest;
    }

    void startItem() {
        values = new ContentValues();
    }

    /** Dates are kept in DateParser's form. */
    void put(String column, String value, boolean replace) {
        // Blank or missing values never replace a field that is already set.
        if (values == null || value == null || value.trim().length() == 0) {
            return;
        }
        // An unreadable pub date becomes null and is dropped, so any earlier readable date is
        // kept.
        String text = FeedItemsContract.PUB_DATE.equals(column) ? DateParser.parse(value) : value.trim();
        // With replace false, the first value for a column wins, and later tags for the same
        // column are ignored.
        if (text != null && (replace || !values.containsKey(column))) {
            values.put(column, text);
        }
    }

    void endItem() {
        if (values == null) {
            return;
        }
        String description = values.getAsString(FeedItemsContract.DESCRIPTION);
        if (pinterest && description != null) {
            Matcher matcher = IMAGE.matcher(description);
            // The pin image replaces any thumbnail or content URL collected from other tags.
            if (matcher.find()) {
                values.put(FeedItemsContract.THUMBNAIL_URL, matcher.group(1));
                values.put(FeedItemsContract.CONTENT_URL, matcher.group(1));
            }
        }
        if (mediaSupport || pinterest) {
            // One image address serves as both thumbnail and photo.
            if (!values.containsKey(FeedItemsContract.THUMBNAIL_URL)) {
                // If neither URL is present, both columns are written as null.
                values.put(FeedItemsContract.THUMBNAIL_URL, values.getAsString(FeedItemsContract.CONTENT_URL));
            }
            if (!values.containsKey(FeedItemsContract.CONTENT_URL)) {
                values.put(FeedItemsContract.CONTENT_URL, values.getAsString(FeedItemsContract.THUMBNAIL_URL));
            }
        } else {
            values.remove(FeedItemsContract.THUMBNAIL_URL);
            values.remove(FeedItemsContract.CONTENT_URL);
        }
        String guid = values.getAsString(FeedItemsContract.GUID);
        // The guid falls back to the link, then to the title. For example, an item with only the
        // title "Ep 1" gets the guid "Ep 1".
        if (guid == null) {
            guid = values.containsKey(FeedItemsContract.LINK) ? values.getAsString(FeedItemsContract.LINK)
                    : values.getAsString(FeedItemsContract.TITLE);
        }
        values.put(FeedItemsContract.GUID, guid);
        values.put(FeedItemsContract.CHANNEL_ID, channelId);
        values.put(FeedItemsContract.LAST_UPDATE, DateParser.now());
        String[] args = { String.valueOf(channelId), String.valueOf(guid) };
        // The update comes first; zero rows changed means the item is new, so it is inserted.
        if (resolver.update(FeedItemsContract.CONTENT_URI, values, "channel_id = ? AND guid = ?", args) == 0) {
            resolver.insert(FeedItemsContract.CONTENT_URI, values);
        }
        // Clearing the values makes stray put or endItem calls do nothing until the next
        // startItem.
        values = null;
    }
}
