/*
 * A parse rule that copies one value into the current FeedHandler item: an attribute of the
 * matched element, read at its start, or the element's text, read at its end.
 */
package com.mivorio.dev86290.app248382;

import com.parser.xml.rules.ParseRule;

import java.util.Map;

/**
 * Stores an element's text, or one of its attributes, as a column of the current item. The
 * first value wins unless replace is set.
 */
class FieldRule extends ParseRule<FeedHandler> {

    private final String column;
    private final String attribute;
    private final boolean replace;

    FieldRule(String path, String column, String attribute, boolean replace) {
        super(path);
        this.column = column;
        this.attribute = attribute;
        this.replace = replace;
    }

    @Override
    public void begin(FeedHandler handler, Map<String, String> attributes) {
        if (attribute != null) {
            // Attributes arrive with the start tag, so they are read here; an absent attribute
            // passes null on to put.
            handler.put(column, attributes.get(attribute), replace);
        }
    }

    @Override
    public void end(FeedHandler handler, String text) {
        if (attribute == null) {
            handler.put(column, text, replace);
        }
    }
}
