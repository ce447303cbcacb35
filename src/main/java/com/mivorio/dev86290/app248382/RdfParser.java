/*
 * Configures RSS 1.0 parsing on FeedParser. The item path is fixed at construction, each item's
 * start records rdf:about as its GUID, and title, link, description, dc:date and dc:creator are
 * mapped to columns under that path.
 */
package com.mivorio.dev86290.app248382;

import com.parser.xml.rules.ParseRule;

import java.util.List;
import java.util.Map;

/**
 * RDF (RSS 1.0): items beside the channel in /rdf:RDF; rdf:about is the item's id.
 */
class RdfParser extends FeedParser {

    RdfParser() {
        this("/rdf:RDF/item");
    }

    /**
     * Lets a subclass such as RdfFeedParser supply another item path.
     */
    RdfParser(String itemPath) {
        super(itemPath);
    }

    @Override
    public void begin(FeedHandler handler, Map<String, String> attributes) {
        super.begin(handler, attributes);
        // Runs at each item start, after the base class has handled it.
        handler.put(FeedItemsContract.GUID, attributes.get("rdf:about"), false);
    }

    @Override
    void addFieldRules(List<ParseRule> rules) {
        // Field paths hang off the item path, so a subclass's path moves all of them.
        String item = getPath();
        rules.add(new FieldRule(item + "/title", FeedItemsContract.TITLE, null, false));
        rules.add(new FieldRule(item + "/link", FeedItemsContract.LINK, null, false));
        rules.add(new FieldRule(item + "/description", FeedItemsContract.DESCRIPTION, null, false));
        rules.add(new FieldRule(item + "/dc:date", FeedItemsContract.PUB_DATE, null, false));
        rules.add(new FieldRule(item + "/dc:creator", FeedItemsContract.AUTHOR, null, false));
    }

    @Override
    String getContentName() {
        return "content:encoded";
    }
}
