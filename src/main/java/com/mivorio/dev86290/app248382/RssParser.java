/*
 * Builds RSS 2.0 parse rules on FeedParser's item path, mapping each child element to a
 * FeedItemsContract column. Both pubDate and dc:date map to PUB_DATE, and both author and
 * dc:creator map to AUTHOR. With media support, an extra enclosure rule sets the content URL, but
 * only for enclosures that have no type or an image type.
 */
package com.mivorio.dev86290.app248382;

import com.parser.xml.rules.ParseRule;

import java.util.List;
import java.util.Map;

/**
 * RSS 2.0: items in /rss/channel. With media support an image enclosure is the item's photo.
 */
class RssParser extends FeedParser {

    /**
     * Fixed at construction. It decides whether the enclosure rule is added at all.
     */
    private final boolean mediaSupport;

    RssParser(boolean mediaSupport) {
        super("/rss/channel/item");
        this.mediaSupport = mediaSupport;
    }

    @Override
    void addFieldRules(List<ParseRule> rules) {
        String item = getPath();
        rules.add(new FieldRule(item + "/title", FeedItemsContract.TITLE, null, false));
        rules.add(new FieldRule(item + "/link", FeedItemsContract.LINK, null, false));
        rules.add(new FieldRule(item + "/description", FeedItemsContract.DESCRIPTION, null, false));
        rules.add(new FieldRule(item + "/pubDate", FeedItemsContract.PUB_DATE, null, false));
        rules.add(new FieldRule(item + "/dc:date", FeedItemsContract.PUB_DATE, null, false));
        rules.add(new FieldRule(item + "/guid", FeedItemsContract.GUID, null, false));
        rules.add(new FieldRule(item + "/author", FeedItemsContract.AUTHOR, null, false));
        rules.add(new FieldRule(item + "/dc:creator", FeedItemsContract.AUTHOR, null, false));
        if (mediaSupport) {
            rules.add(new FieldRule(item + "/enclosure", FeedItemsContract.CONTENT_URL, "url", false) {
                @Override
                public void begin(FeedHandler handler, Map<String, String> attributes) {
                    String type = attributes.get("type");
                    // An enclosure without a type is accepted. One with a non-image type, such as
                    // audio/mpeg, skips the base handling, so its URL is not recorded here.
                    if (type == null || type.startsWith("image/")) {
                        super.begin(handler, attributes);
                    }
                }
            });
        }
    }

    @Override
    String getContentName() {
        return "content:encoded";
    }
}
