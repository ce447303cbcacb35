/*
 * Stand-in for the maker's com.parser.xml streaming XML parser (not served anywhere): a small
 * rule-driven parser over Android's XmlPullParser. Every ParseRule whose path is the path of the
 * current element gets begin (with the attributes) and end (with the element's text).
 */
package com.parser.xml;

import android.util.Xml;

import com.parser.xml.rules.ParseRule;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StreamParser<T> {

    /** Held while a parse runs, so one parse runs at a time. */
    public static final Object LOCK = new Object();

    private final ParseRule[] rules;
    private volatile boolean stopped = false;

    public StreamParser(ParseRule[] rules) {
        this.rules = rules;
    }

    /** Ends a running parse after the current element. */
    public void stop() {
        stopped = true;
    }

    @SuppressWarnings("unchecked")
    public void parse(InputStream in, T target) throws IOException, XmlParseException {
        synchronized (LOCK) {
            ArrayList<String> paths = new ArrayList<String>();
            ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        String path = (paths.isEmpty() ? "" : paths.get(paths.size() - 1)) + "/" + parser.getName();
                        paths.add(path);
                        texts.add(new StringBuilder());
                        Map<String, String> attributes = new HashMap<String, String>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        for (ParseRule rule : rules) {
                            if (rule.getPath().equals(path)) {
                                rule.begin(target, attributes);
                            }
                        }
                    } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                        texts.get(texts.size() - 1).append(parser.getText());
                    } else if (event == XmlPullParser.END_TAG) {
                        String path = paths.remove(paths.size() - 1);
                        String text = texts.remove(texts.size() - 1).toString();
                        for (ParseRule rule : rules) {
                            if (rule.getPath().equals(path)) {
                                rule.end(target, text);
                            }
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                throw new XmlParseException(e.getMessage(), e);
            }
        }
    }
}
