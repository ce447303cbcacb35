package com.mivorio.dev86290.app248382;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    private FeedServer server;

    @Before
    public void serve() throws Exception {
        server = new FeedServer();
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
        assertEquals(server.base + "/new-t.png", ((NetworkImageView) cell.findViewById(R.id.thumbnail)).getImageURL());

        grid.performItemClick(cell, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), open.getComponent().getClassName());
        RSSPhotoContentActivity viewer = Robolectric.buildActivity(RSSPhotoContentActivity.class, open).setup().get();
        TouchImageView photo = (TouchImageView) viewer.findViewById(R.id.photo);
        FeedServer.waitFor(() -> photo.getDrawable() != null);
        assertEquals(8, photo.getDrawable().getIntrinsicWidth());
        assertEquals("new text", ((TextView) viewer.findViewById(R.id.photo_text)).getText().toString());
        View panel = viewer.findViewById(R.id.text_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        photo.performClick();
        FeedServer.waitFor(() -> panel.getVisibility() == View.GONE);
        photo.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
