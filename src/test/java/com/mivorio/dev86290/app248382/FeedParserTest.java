/*
 * Tests check how RssService parses feeds served by FeedServer. Each case sets the feed text, runs
 * the service for its own channel id, and reads the stored columns back from the FeedItemsContract
 * provider. Separate ids keep the cases' rows apart, and the asserts show which element each
 * column is taken from in RSS, Atom and RDF feeds.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
    private FeedServer server;

    @Before
    public void serve() throws Exception {
        server = new FeedServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns only after the service has stopped itself, so the rows are stored before the query.
     */
    private void fetch(long channel) throws Exception {
        FeedServer.run(FeedServer.feedIntent(server.base + "/feed", channel));
    }

    @Test
    public void detectsRssAtomAndRdf() throws Exception {
        server.feed = FeedServer.rss(server.item("r", "Mon, 01 Jan 2024 10:00:00 GMT"));
        fetch(1);
        // The thumbnail comes from media:thumbnail and the content URL from the enclosure.
        assertEquals(Arrays.asList(server.base + "/r-t.png"), FeedServer.column(1, FeedItemsContract.THUMBNAIL_URL));
        assertEquals(Arrays.asList(server.base + "/r.png"), FeedServer.column(1, FeedItemsContract.CONTENT_URL));

        server.feed = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title><entry>"
                + "<title>a</title><id>urn:a</id><updated>2024-01-01T10:00:00Z</updated><link href=\"http://h/a\"/>"
                + "<link rel=\"enclosure\" type=\"image/png\" href=\"http://h/a.png\"/><summary>short</summary>"
                + "<content type=\"html\">full</content></entry></feed>";
        fetch(2);
        assertEquals(Arrays.asList("http://h/a"), FeedServer.column(2, FeedItemsContract.LINK));
        assertEquals(Arrays.asList("http://h/a.png"), FeedServer.column(2, FeedItemsContract.THUMBNAIL_URL));
        // The description takes the Atom content over the summary.
        assertEquals(Arrays.asList("full"), FeedServer.column(2, FeedItemsContract.DESCRIPTION));

        server.feed = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns=\"http://purl.org/rss/1.0/\"><channel rdf:about=\"http://h/\"><title>R</title></channel>"
                + "<item rdf:about=\"http://h/1\"><title>one</title><link>http://h/1</link></item>"
                + "<item rdf:about=\"http://h/2\"><title>two</title><link>http://h/2</link></item></rdf:RDF>";
        fetch(3);
        assertEquals(Arrays.asList("one", "two"), FeedServer.column(3, FeedItemsContract.TITLE));
        // RDF items have no guid element, so GUID is taken from rdf:about.
        assertEquals(Arrays.asList("http://h/1", "http://h/2"), FeedServer.column(3, FeedItemsContract.GUID));

        // Pinterest feeds carry the pin's image only in the description's HTML.
        server.feed = FeedServer.rss("<item><title>pin</title><description>&lt;a&gt;&lt;img src=\"http://h/p.jpg\"&gt;"
                + "&lt;/a&gt;</description></item>");
        // This feed path names the host whose feeds keep the image in the description's escaped
        // HTML. The thumbnail is the img src found there.
        FeedServer.run(FeedServer.feedIntent(server.base + "/www.pinterest.com/feed", 5));
        assertEquals(Arrays.asList("http://h/p.jpg"), FeedServer.column(5, FeedItemsContract.THUMBNAIL_URL));
    }

    @Test
    public void gzipFeedIsReadAndItemsAreOrderedByTime() throws Exception {
        // The server compresses the body and sends Content-Encoding: gzip, which the service must
        // undo.
        server.gzip = true;
        // In UTC, a (10:00 +0100) is 09:00, b is 09:30, and c (08:00 at -02:00 via dc:date) is
        // 10:00. Newest first, that gives c, b, a.
        server.feed = FeedServer.rss(server.item("a", "Mon, 01 Jan 2024 10:00:00 +0100")
                + server.item("b", "Mon, 01 Jan 2024 09:30:00 GMT")
                + "<item><title>c</title><dc:date>2024-01-01T08:00:00-02:00</dc:date></item>");
        fetch(4);
        assertEquals(Arrays.asList("c", "b", "a"), FeedServer.column(4, FeedItemsContract.TITLE));
        // c's stored date is its UTC time in the form with milliseconds.
        assertEquals("2024-01-01 10:00:00.000", FeedServer.column(4, FeedItemsContract.PUB_DATE).get(0));
    }
}
