/*
 * Reuses every RdfParser rule unchanged and only moves the item path under channel.
 */
package com.mivorio.dev86290.app248382;

/**
 * RDF feeds that put their items inside the channel: /rdf:RDF/channel/item.
 */
class RdfFeedParser extends RdfParser {

    RdfFeedParser() {
        super("/rdf:RDF/channel/item");
    }
}
