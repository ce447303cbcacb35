/*
 * A base class for feed list screens. Subclasses supply the feed URL, the layout, the adapter and
 * the content screen. This class starts fetches through RssService and listens for its status
 * broadcasts only between onStart and onStop. It also requeries the stored items for one channel
 * id into the adapter. The channel id is the feed URL's hashCode, set in onCreate, so refreshes
 * and reloads depend on onCreate having run. Item taps, options, links and shares all read the
 * adapter's cursor at a list position.
 */
package com.mivorio.dev86290.app248382;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * A feed screen: the items RssService stored for the screen's feed, read from FeedItemsProvider
 * into the subclass's adapter. The feed is fetched when the screen is first created and again by
 * the refresh item, which shows the progress view while RssService works.
 */
public abstract class RSSActivityBase extends SherlockActivity {

    /**
     * -1 means not yet read. onCreate fills it from ActionBarHelper, and onStart applies it again
     * on every start.
     */
    private int actionBarMode = -1;
    /**
     * Set only when the options menu is created. Before that, both progress helpers do nothing.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a status broadcast that arrived before the menu existed, so onCreateOptionsMenu
     * can still show the progress view.
     */
    boolean showProgress = false;
    /**
     * Holds the feed URL's 32-bit hashCode widened to long, so it can be negative. Two URLs with
     * equal hash codes select the same stored rows.
     */
    private long channelId = 0;
    /**
     * Registered in onStart and unregistered in onStop, so it only receives broadcasts while the
     * screen is started.
     */
    private final FeedStatusReceiver statusReceiver = new FeedStatusReceiver(this);

    protected abstract boolean isRefreshing();
    protected abstract String getFeedUrl();
    protected abstract int getLayoutId();
    protected abstract FeedMode getContentMode();
    protected abstract ListView findListView();
    protected abstract BaseFeedAdapter createFeedAdapter(Cursor cursor);
    protected abstract void addPhotoExtras(Intent intent);
    protected abstract void applyAdapter(BaseFeedAdapter adapter);
    protected abstract boolean isPhotoFeed();
    protected abstract BaseFeedAdapter getFeedAdapter();
    protected abstract String getFeedTitle();
    protected abstract void onFeedShown();
    protected abstract void onFeedHidden();
    protected abstract Class<?> getContentClass();
    protected abstract Intent createFeedIntent();
    protected abstract boolean shouldShowList();

    protected final void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    protected final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }

    /** FEED_STARTING shows the progress; FEED_PROCESSED hides it and shows the stored items. */
    final void onFeedStatus(boolean starting) {
        // The flag is stored first, so that a menu created later still shows the progress view.
        showProgress = starting;
        if (starting) {
            showRefreshProgress();
        } else {
            hideRefreshProgress();
            // Requerying here puts the newly processed items on screen.
            reloadFeed();
        }
    }

    /** The feed's address is the channel. */
    protected final void refreshFeed() {
        // While a refresh is running, a second request is ignored, so repeated taps start the
        // service only once.
        if (isRefreshing()) {
            return;
        }
        Intent intent = new Intent(this, RssService.class);
        // channelId is 0 until onCreate sets it, so a refresh must come after onCreate.
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("URL", getFeedUrl());
        intent.putExtra("MEDIA_SUPPORT", isPhotoFeed());
        // Both extras carry the same isPhotoFeed value.
        intent.putExtra("FLICKR_ACTIVITY", isPhotoFeed());
        intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
        startService(intent);
    }

    final void reloadFeed() {
        // Selects only this channel's rows, with the id bound as a string argument, in
        // FeedItemsContract.SORT_ORDER.
        Cursor cursor = getContentResolver().query(FeedItemsContract.CONTENT_URI, null, "channel_id = ?",
                new String[] { String.valueOf(channelId) }, FeedItemsContract.SORT_ORDER);
        BaseFeedAdapter adapter = getFeedAdapter();
        // The first reload builds the adapter and attaches it to the list. Later reloads only hand
        // the new cursor to the existing adapter.
        if (adapter == null) {
            adapter = createFeedAdapter(cursor);
            applyAdapter(adapter);
            ListView listView = findListView();
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        } else {
            adapter.changeCursor(cursor);
        }
    }

    private Cursor itemAt(int position) {
        BaseFeedAdapter adapter = getFeedAdapter();
        // The cast requires the adapter's items to be Cursor objects. With no adapter, the result
        // is null.
        return adapter == null ? null : (Cursor) adapter.getItem(position);
    }

    private String columnAt(int position, String column) {
        Cursor cursor = itemAt(position);
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. A null
        // cursor gives null.
        return cursor == null ? null : cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected final void openItem(int position) {
        Cursor cursor = itemAt(position);
        if (cursor == null) {
            return;
        }
        // In web-page mode the item's link opens in a viewer instead of the content screen.
        if (getContentMode() == FeedMode.SHOW_WEB_PAGE) {
            openLink(position);
            return;
        }
        Intent intent = new Intent(this, getContentClass());
        // The content screen receives the item's row URI. For example, _ID 42 gives CONTENT_URI
        // with /42 appended.
        intent.setData(ContentUris.withAppendedId(FeedItemsContract.CONTENT_URI,
                cursor.getLong(cursor.getColumnIndexOrThrow(FeedItemsContract._ID))));
        // FEED_INTENT lets the photo screen restart this feed when the user presses Up.
        intent.putExtra("FEED_INTENT", createFeedIntent());
        addPhotoExtras(intent);
        startActivity(intent);
    }

    final void openLink(int position) {
        String link = columnAt(position, FeedItemsContract.LINK);
        // A null link, or no item at the position, opens nothing.
        if (link != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    final void shareItem(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Subject and text are both null when the position has no item. The chooser is still
        // shown.
        intent.putExtra(Intent.EXTRA_SUBJECT, columnAt(position, FeedItemsContract.TITLE));
        intent.putExtra(Intent.EXTRA_TEXT, columnAt(position, FeedItemsContract.LINK));
        startActivity(Intent.createChooser(intent, null));
    }

    /** Offers open, open in the browser and share for the item. */
    protected final void showItemOptions(int position) {
        // No dialog appears when the position has no item. The listener keeps the position so it
        // can act on the chosen entry.
        if (itemAt(position) != null) {
            new AlertDialog.Builder(this)
                    .setTitle(columnAt(position, FeedItemsContract.TITLE))
                    .setItems(R.array.rss_item_options, new ItemOptionsListener(this, position))
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Analytics.init(this);
        if (actionBarMode == -1) {
            actionBarMode = ActionBarHelper.getActionBarMode(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, shouldShowList());
            ActionBarHelper.applyActionBarMode(this, bar, actionBarMode);
        }
        // This must come before refreshFeed below and before reloadFeed in onStart, because both
        // use the id.
        channelId = getFeedUrl().hashCode();

        AdManager.setupAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
        StartupHelper.onActivityCreated(this);

        // A null state means a fresh start, so only then is the feed fetched. A recreated screen
        // shows its stored items through the reload in onStart.
        if (state == null) {
            refreshFeed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
        refreshItem = menu.findItem(R.id.refresh);
        // The menu can be created after FEED_STARTING has already arrived, so the saved flag
        // applies the progress view late.
        if (showProgress) {
            showRefreshProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is handled here. Other items go to ActionBarHelper first, then to the
        // superclass.
        if (item.getItemId() == R.id.refresh) {
            refreshFeed();
            return true;
        }
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarMode);
        Analytics.startSession(this, getFeedTitle());

        // This registration pairs with the unregister in onStop. The two must stay balanced, or
        // unregisterReceiver throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app248382.intent.action.FEED_STARTING");
        filter.addAction("com.mivorio.dev86290.app248382.intent.action.FEED_PROCESSED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From Android 13 on, a receiver registered at runtime must state whether other apps may
        // send to it. Not exported limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, filter);
        }
        // Reloading on every start shows items stored while the screen was stopped, when no
        // broadcasts were received.
        reloadFeed();
        onFeedShown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(statusReceiver);
        onFeedHidden();
        AdManager.onActivityStop(this);
        Analytics.endSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroy(this);
        // Passing null detaches the adapter's cursor as the screen goes away.
        if (getFeedAdapter() != null) {
            getFeedAdapter().changeCursor(null);
        }
        super.onDestroy();
    }
}
