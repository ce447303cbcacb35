/*
 * Names the feed items table and its columns for FeedItemsProvider and its clients. It also holds
 * the provider's authority, its content URI and the sort order that lists use. It holds constants
 * only, and the private constructor keeps it from being instantiated.
 */
package com.mivorio.dev86290.app248382;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The feed items table served by FeedItemsProvider: one row a feed item of a channel.
 * Dates (pub_date, last_update) are in DateParser's form, so they compare in time order.
 */
public final class FeedItemsContract implements BaseColumns {

    public static final String AUTHORITY = "com.mivorio.dev86290.app248382.feeditems";
    public static final String TABLE = "feed_items";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    public static final String CHANNEL_ID = "channel_id";
    public static final String GUID = "guid";
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String DESCRIPTION = "description";
    public static final String AUTHOR = "author";
    public static final String PUB_DATE = "pub_date";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String CONTENT_URL = "content_url";
    public static final String LAST_UPDATE = "last_update";

    /** Newest first; items without a date keep their feed order. */
    public static final String SORT_ORDER = PUB_DATE + " DESC, " + _ID + " ASC";

    private FeedItemsContract() {
    }
}
