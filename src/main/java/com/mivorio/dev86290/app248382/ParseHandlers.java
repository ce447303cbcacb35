/*
 * Assembles, for one feed format, the list of rules that route each item's elements into
 * FeedHandler columns.
 */
package com.mivorio.dev86290.app248382;

import com.parser.xml.rules.ParseRule;

import java.util.List;

/**
 * Builds the rules RssService hands to StreamParser for one feed format.
 */
class ParseHandlers {

    /**
     * Adds the format's item rule and field rules; with mediaSupport the item's Media RSS
     * thumbnail and content, for YouTube feeds those inside media:group, and with fullContent
     * the item's full content in place of its summary.
     */
    void addHandlers(List<ParseRule> rules, FeedParser parser, boolean mediaSupport, boolean youTubeFeed,
            boolean fullContent) {
        // The item element's path, under which every extra rule's path is built, such as item +
        // "/media:thumbnail".
        String item = parser.getPath();
        rules.add(parser);
        parser.addFieldRules(rules);
        if (mediaSupport) {
            // These rules do not replace, so the first thumbnail or content URL met in an item is
            // the one kept.
            rules.add(new FieldRule(item + "/media:thumbnail", FeedItemsContract.THUMBNAIL_URL, "url", false));
            rules.add(new FieldRule(item + "/media:content", FeedItemsContract.CONTENT_URL, "url", false));
        }
        if (youTubeFeed) {
            rules.add(new FieldRule(item + "/media:group/media:thumbnail", FeedItemsContract.THUMBNAIL_URL, "url", false));
            rules.add(new FieldRule(item + "/media:group/media:content", FeedItemsContract.CONTENT_URL, "url", false));
        }
        if (fullContent) {
            // With replace set, this value overwrites any description already stored for the item.
            rules.add(new FieldRule(item + "/" + parser.getContentName(), FeedItemsContract.DESCRIPTION, null, true));
        }
    }
}
