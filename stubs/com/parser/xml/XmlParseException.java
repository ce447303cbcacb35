/*
 * Stand-in for the maker's com.parser.xml streaming XML parser (not served anywhere): the
 * exception StreamParser throws when the document is not well-formed XML.
 */
package com.parser.xml;

public class XmlParseException extends Exception {

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
