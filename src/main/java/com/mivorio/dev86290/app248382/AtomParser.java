package com.mivorio.dev86290.app248382;

import com.parser.xml.rules.ParseRule;

import java.util.List;
import java.util.Map;

/**
 * Atom: entries in /feed. The alternate link is the item's link, an enclosure link its photo.
 */
class AtomParser extends FeedParser {

    AtomParser() {
        super("/feed/entry");
    }

    @Override
    void addFieldRules(List<ParseRule> rules) {
        String item = getPath();
        rules.add(new FieldRule(item + "/title", FeedItemsContract.TITLE, null, false));
        rules.add(new FieldRule(item + "/summary", FeedItemsContract.DESCRIPTION, null, false));
        rules.add(new FieldRule(item + "/published", FeedItemsContract.PUB_DATE, null, false));
        rules.add(new FieldRule(item + "/updated", FeedItemsContract.PUB_DATE, null, false));
        rules.add(new FieldRule(item + "/id", FeedItemsContract.GUID, null, false));
        rules.add(new FieldRule(item + "/author/name", FeedItemsContract.AUTHOR, null, false));
        rules.add(new FieldRule(item + "/link", null, "href", false) {
            @Override
            public void begin(FeedHandler handler, Map<String, String> attributes) {
                String rel = attributes.get("rel");
                if (rel == null || rel.equals("alternate")) {
                    handler.put(FeedItemsContract.LINK, attributes.get("href"), false);
                } else if (rel.equals("enclosure")) {
                    handler.put(FeedItemsContract.CONTENT_URL, attributes.get("href"), false);
                }
            }
        });
    }

    @Override
    String getContentName() {
        return "content";
    }
}
