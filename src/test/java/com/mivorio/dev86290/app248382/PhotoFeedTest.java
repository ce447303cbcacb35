/*
 * Robolectric tests of the photo feed screen Flickr3174 against a FeedServer, which is built
 * before each test and stopped after it. Each test's server first serves a two-item RSS feed.
 * start() builds the screen and then runs the feed service intent the screen started, because
 * Robolectric only records started services. From there the tests drive the grid, the
 * RSSPhotoContentActivity viewer, the menu refresh, the long-press options and the error toasts.
 * Tests shape the next fetch by replacing server.feed before running a service intent.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    /**
     * A fresh server per test; its feed string is what the next FeedServer.run fetches, so tests
     * can change it between runs.
     */
    private FeedServer server;

    @Before
    public void serve() throws Exception {
        server = new FeedServer();
        // The two items' dates are a day apart, and the grid lists the newer item first, which the
        // tests check at position 0.
        server.feed = FeedServer.rss(server.item("new", "Tue, 02 Jan 2024 10:00:00 GMT")
                + server.item("old", "Mon, 01 Jan 2024 10:00:00 GMT"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The screen's own start fetches the feed; its items show in the 4-column grid. */
    private Flickr3174 start() throws Exception {
        Flickr3174 screen = server.flickr().setup().get();
        // The screen only queues the service intent, so running it here loads the feed items into
        // the grid before start returns.
        FeedServer.run(shadowOf(screen).getNextStartedService());
        return screen;
    }

    @Test
    public void feedShowsInTheGridAndOpensInTheViewer() throws Exception {
        Flickr3174 screen = start();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(4, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("new", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        // The thumbnail URL is the item name plus -t.png under the server base; item new gives
        // base/new-t.png.
        assertEquals(server.base + "/new-t.png", ((NetworkImageView) cell.findViewById(R.id.thumbnail)).getImageURL());

        grid.performItemClick(cell, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), open.getComponent().getClassName());
        RSSPhotoContentActivity viewer = Robolectric.buildActivity(RSSPhotoContentActivity.class, open).setup().get();
        TouchImageView photo = (TouchImageView) viewer.findViewById(R.id.photo);
        // The photo loads in the background, so the test polls for a drawable. A width of 8 then
        // shows the served image was decoded.
        FeedServer.waitFor(() -> photo.getDrawable() != null);
        assertEquals(8, photo.getDrawable().getIntrinsicWidth());
        assertEquals("new text", ((TextView) viewer.findViewById(R.id.photo_text)).getText().toString());
        View panel = viewer.findViewById(R.id.text_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        photo.performClick();
        // Hiding the panel is awaited while showing it again is checked at once, so hiding may
        // happen later but showing must be immediate.
        FeedServer.waitFor(() -> panel.getVisibility() == View.GONE);
        photo.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A one-finger tap toggles the panel, a pinch does not.
        touch(photo, MotionEvent.ACTION_DOWN, 1);
        touch(photo, MotionEvent.ACTION_UP, 1);
        FeedServer.waitFor(() -> panel.getVisibility() == View.GONE);
        touch(photo, MotionEvent.ACTION_DOWN, 1);
        // The second finger is pointer index 1, shifted into the action's pointer-index bits. Down
        // and up of that finger make a two-finger gesture that must leave the panel as it was.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        touch(photo, MotionEvent.ACTION_UP, 1);
        assertEquals(View.GONE, panel.getVisibility());

        // Each screen's image request queue stops with the screen.
        long running = dispatchers();
        ActivityController<Flickr3174> grid2 = server.flickr().setup();
        ActivityController<RSSPhotoContentActivity> viewer2 = Robolectric.buildActivity(RSSPhotoContentActivity.class, open).setup();
        assertTrue(dispatchers() > running);
        grid2.pause().stop().destroy();
        viewer2.pause().stop().destroy();
        // Destroying both new screens must stop their queues' threads and bring the count back to
        // the baseline or below.
        FeedServer.waitFor(() -> dispatchers() <= running);
    }

    /**
     * Counts live Volley NetworkDispatcher and CacheDispatcher threads, which a started
     * RequestQueue runs and a stopped one ends.
     */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    /** Dispatches a touch of that many fingers, side by side and still. */
    static void touch(View view, int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointers sit 40 px apart on one row: one finger is at (10, 10), and two are at (10,
            // 10) and (50, 10).
            coords[i].x = 10 + 40 * i;
            coords[i].y = 10;
        }
        // Down and event times are 0 and both precisions are 1. Meta state, button state, device,
        // edge flags, source and flags are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void refreshShowsProgressAndRemovesItemsGoneFromTheFeed() throws Exception {
        Flickr3174 screen = start();
        // The new feed drops old and adds newer, so a refresh that removes missing items must
        // leave newer, then new.
        server.feed = FeedServer.rss(server.item("newer", "Wed, 03 Jan 2024 10:00:00 GMT")
                + server.item("new", "Tue, 02 Jan 2024 10:00:00 GMT"));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        Intent refresh = shadowOf(screen).getNextStartedService();
        // The menu refresh asks the feed service to delete stored items that the fetched feed no
        // longer lists.
        assertTrue(refresh.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false));
        // The progress flag follows the FEED_STARTING broadcast. The test sends it by hand because
        // the refresh intent has not run yet, and it idles the looper so the receiver handles it.
        screen.sendBroadcast(new Intent("com.mivorio.dev86290.app248382.intent.action.FEED_STARTING").putExtra("STARTING", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.showProgress);

        FeedServer.run(refresh);
        // Running the refresh clears the progress flag without any further broadcast from the
        // test.
        assertFalse(screen.showProgress);
        BaseFeedAdapter adapter = screen.getFeedAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("newer", ((Cursor) adapter.getItem(0)).getString(((Cursor) adapter.getItem(0)).getColumnIndex("title")));
        assertEquals("new", ((Cursor) adapter.getItem(1)).getString(((Cursor) adapter.getItem(1)).getColumnIndex("title")));

        // A refresh that cannot read the feed removes nothing.
        server.feed = "<rss><channel><item><title>cut</title></chan";
        FeedServer.run(refresh);
        // Reads the stored titles for the channel id the refresh intent carries; -1 is only the
        // fallback for a missing extra.
        assertEquals(2, FeedServer.column(refresh.getLongExtra("CHANNEL_ID", -1), "title").size());
    }

    @Test
    public void longPressOffersTheItemsActions() throws Exception {
        Flickr3174 screen = start();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        // Calls the long-click listener directly with a null view; position 1 is the older item,
        // whose title heads the dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("old", options.getTitle().toString());
        assertEquals(3, options.getItems().length);
        // The second of the three options opens the item's link, base/old, with ACTION_VIEW.
        options.clickOnItem(1);
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(server.base + "/old", browse.getDataString());
    }

    @Test
    public void unreachableHostAndBadXmlShowTheError() throws Exception {
        // Stopping the server at once leaves its base address with nothing listening, so the fetch
        // is refused and the toast carries that message.
        FeedServer closed = new FeedServer();
        closed.stop();
        FeedServer.run(FeedServer.feedIntent(closed.base + "/feed", 1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));

        server.feed = "<rss><channel><item><title>cut</title></chan";
        FeedServer.run(FeedServer.feedIntent(server.base + "/feed", 1));
        // A parse failure shows the app's own error_parsing_xml string rather than exception text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml),
                ShadowToast.getTextOfLatestToast());
    }
}
