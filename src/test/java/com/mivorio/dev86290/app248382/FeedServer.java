package com.mivorio.dev86290.app248382;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/** Serves feeds and PNG photos on 127.0.0.1 and runs RssService as Android does. */
final class FeedServer {
    private final HttpServer server;
    final String base;
    volatile String feed = "";
    volatile boolean gzip = false;

    FeedServer() throws Exception {
        // Port 0 takes any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            if (exchange.getRequestURI().getPath().endsWith(".png")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
                body = png.toByteArray();
            } else {
                body = feed.getBytes("UTF-8");
            }
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // The body is fully built first, so its exact length can go in the response headers.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    /** The Flickr3174 screen with its feed address setting pointed at this server. */
    ActivityController<Flickr3174> flickr() {
        ActivityController<Flickr3174> controller = Robolectric.buildActivity(Flickr3174.class);
        // The activity's resources field is replaced by reflection before the controller runs any
        // lifecycle step. Only getText is overridden: the feed URL id gives base + "/feed", and
        // every other id goes to the real resources.
        Resources real = controller.get().getResources();
        ReflectionHelpers.setField(controller.get(), "mResources",
                new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public CharSequence getText(int id) {
                        return id == R.string.Flickr3174_rss_feed_url ? base + "/feed" : super.getText(id);
                    }
                });
        return controller;
    }

    /**
     * CHANNEL_ID keys the stored rows, URL is fetched, and MEDIA_SUPPORT is always true here.
     */
    static Intent feedIntent(String url, long channel) {
        return new Intent(RuntimeEnvironment.getApplication(), RssService.class)
                .putExtra("CHANNEL_ID", channel).putExtra("URL", url).putExtra("MEDIA_SUPPORT", true);
    }

    /** Runs the intent through RssService and waits until the service has stopped itself. */
    static void run(Intent intent) throws Exception {
        // The service is created and started once, and the wait ends when it has called stopSelf.
        RssService service = Robolectric.buildService(RssService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait allows 10 s of wall time. Each round sleeps 10 ms and advances the main looper
        // by 100 ms so posted work runs, and a final idle drains what is left.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Column values of a channel's stored items, newest first. */
    static List<String> column(long channel, String column) {
        List<String> values = new ArrayList<>();
        // Only rows for this channel are read, in the contract's sort order. An unknown column
        // name throws from getColumnIndexOrThrow.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(FeedItemsContract.CONTENT_URI,
                null, "channel_id = ?", new String[] { String.valueOf(channel) }, FeedItemsContract.SORT_ORDER)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /**
     * The root declares the media and dc namespaces that item() and the dc:date items use.
     */
    static String rss(String items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>Photos</title>" + items + "</channel></rss>";
    }

    /**
     * The link, thumbnail and enclosure all point back at this server: base/title,
     * base/title-t.png and base/title.png. The description is escaped HTML.
     */
    String item(String title, String date) {
        return "<item><title>" + title + "</title><link>" + base + "/" + title + "</link><description>&lt;b&gt;"
                + title + " text&lt;/b&gt;</description><pubDate>" + date + "</pubDate><media:thumbnail url=\""
                + base + "/" + title + "-t.png\"/><enclosure url=\"" + base + "/" + title + ".png\" type=\"image/png\"/></item>";
    }
}
