/*
 * Shows a photo feed in a four-column GridView; RSSActivityBase calls these overrides as its
 * hooks. Each cursor gets a new FeedAdapter, while one Volley queue and ImageLoader are shared
 * across them. applyAdapter keeps the adapter and attaches it to the grid only when laidOut is
 * true. onCreate clears laidOut and registers a LayoutListener on the grid. Clicks and long clicks
 * go to the base class's openItem and showItemOptions. onDestroy stops the Volley queue.
 */
package com.mivorio.dev86290.app248382;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3174
        extends RSSActivityBase
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Applied to the grid in onCreate through setNumColumns.
     */
    private final int columnCount = 4;
    private final boolean showThumbnails = true;
    private final boolean showDates = true;
    private final boolean showAuthors = true;
    private static ListHelper listHelper = new ListHelper();
    private GridView gridView = null;
    /**
     * Package-visible and cleared in onCreate; while it is false, applyAdapter stores the adapter
     * without attaching it.
     */
    boolean laidOut = false;
    private boolean autoLoad = true;

    private boolean refreshingFlag = false;
    @Override protected final boolean isRefreshing() {
        return refreshingFlag;
    }

    @Override protected final String getFeedUrl() {
        return getString(R.string.Flickr3174_rss_feed_url);
    }

    @Override protected final int getLayoutId() {
        // useTextLayout is never set to true in this class, so the photo entry layout is the one
        // used here.
        return useTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
    }

    @Override protected final FeedMode getContentMode() {
        return FeedMode.SHOW_RSS_CONTENT;
    }

    @Override protected final ListView findListView() {
        // This feed uses a GridView, not a ListView
        return null;
    }

    /**
     * Holds the latest adapter so getFeedAdapter can return it even before it is attached to the
     * grid.
     */
    BaseFeedAdapter feedAdapter = null;
    private boolean useTextLayout = false;

    private ImageLoader imageLoader = null;
    private RequestQueue queue = null;

    /**
     * One ImageLoader and request queue are created per activity and reused; onDestroy stops the
     * queue. setImageLoader is called on the FeedAdapter class, not on result.
     */
    @Override protected final BaseFeedAdapter createFeedAdapter(Cursor cursor) {
        if (imageLoader == null) {
            queue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(queue, ImageCacheProvider.get());
        }

        FeedAdapter result = new FeedAdapter(this, cursor, getLayoutId());
        FeedAdapter.setImageLoader(imageLoader);
        return result;
    }

    /**
     * Sets the three photo option flags to true on the intent that opens an item; a null intent is
     * ignored.
     */
    @Override protected final void addPhotoExtras(Intent intent) {
        if (intent != null) {
            intent.putExtra("PHOTO_WALLPAPER", true);
            intent.putExtra("PHOTO_DOWNLOAD", true);
            intent.putExtra("PHOTO_TEXT", true);
        }
    }

    @Override protected final void applyAdapter(BaseFeedAdapter adapter) {
        feedAdapter = adapter;
        // Attaches only when the grid exists and laidOut is true; otherwise the adapter just waits
        // in feedAdapter.
        if (gridView != null && laidOut) {
            gridView.setAdapter(feedAdapter);
        }
    }

    @Override protected final boolean isPhotoFeed() {
        return true;
    }

    @Override protected final BaseFeedAdapter getFeedAdapter() {
        return feedAdapter;
    }

    @Override protected final String getFeedTitle() {
        return "RSS Photo Feed";
    }

    @Override protected final void onFeedShown() {
        // Nothing to do
    }

    @Override protected final void onFeedHidden() {
        // Nothing to do
    }

    @Override protected final Class<?> getContentClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override protected final Intent createFeedIntent() {
        return ActionBarHelper.createIntent(this, Flickr3174.class);
    }

    @Override protected final boolean shouldShowList() {
        // Whether the list is shown comes from the static listHelper's "list" value.
        return listHelper.getValue(this, "list");
    }

    private int firstVisible = 0;
    private int lastVisible = 0;
    int pendingPosition = 0;
    int selectedPosition = 0;

    @Override
    public void onCreate(Bundle state) {
        // The layout and grid are set up before super.onCreate, so they already exist while the
        // base class's creation runs.
        setContentView(R.layout.photo_feed_grid);

        laidOut = false;

        gridView = (GridView) findViewById(R.id.gridview);
        if(gridView != null) {
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);

            gridView.setNumColumns(columnCount);
            ViewTreeObserver vto = gridView.getViewTreeObserver();
            // The listener is given this activity, and the grid's global layout events are routed
            // to it.
            vto.addOnGlobalLayoutListener(new LayoutListener(this));
        }

        super.onCreate(state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openItem(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showItemOptions(position);
        // Returning true consumes the long press, so no click is also delivered.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Stops the queue made in createFeedAdapter; it is still null if no adapter was ever
            // created.
            queue.stop();
        }
        super.onDestroy();
    }
}
