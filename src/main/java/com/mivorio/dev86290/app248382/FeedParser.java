/*
 * Base rule for one feed format's item element. Matching its path brackets each item with
 * FeedHandler's startItem and endItem, and subclasses supply the field rules and the content
 * element name that ParseHandlers adds.
 */
package com.mivorio.dev86290.app248382;

import com.parser.xml.rules.ParseRule;

import java.util.List;
import java.util.Map;

/**
 * The item element of one feed format: each item starts and ends a FeedHandler item, and the
 * format adds the rules of the item's fields below it.
 */
abstract class FeedParser extends ParseRule<FeedHandler> {

    FeedParser(String itemPath) {
        super(itemPath);
    }

    @Override
    public void begin(FeedHandler handler, Map<String, String> attributes) {
        // Opens a new item before the nested field rules put their values into it.
        handler.startItem();
    }

    @Override
    public void end(FeedHandler handler, String text) {
        handler.endItem();
    }

    /** Adds the rules of title, link, description, date, id and author. */
    abstract void addFieldRules(List<ParseRule> rules);

    /** Name of the element with the item's full content, below the item. */
    abstract String getContentName();
}
