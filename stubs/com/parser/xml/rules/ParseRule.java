/*
 * Stand-in for the maker's com.parser.xml streaming XML parser (not served anywhere): a rule
 * bound to one element path. StreamParser calls begin when such an element opens and end with
 * the element's own text when it closes.
 */
package com.parser.xml.rules;

import java.util.Map;

public abstract class ParseRule<T> {

    private final String path;

    /**
     * path is the element names from the root, each after a '/', as written in the document
     * (prefixes included), e.g. "/rss/channel/item/media:thumbnail".
     */
    protected ParseRule(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    public void begin(T target, Map<String, String> attributes) {
    }

    public void end(T target, String text) {
    }
}
