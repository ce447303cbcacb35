/*
 * Relays feed-update broadcasts to the feed screen it was made for.
 */
package com.mivorio.dev86290.app248382;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes RssService's FEED_STARTING / FEED_PROCESSED broadcasts to the feed screen.
 */
final class FeedStatusReceiver extends BroadcastReceiver {

    private final RSSActivityBase activity;

    FeedStatusReceiver(RSSActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing STARTING extra reads as false, so the broadcast counts as processed.
        activity.onFeedStatus(intent.getBooleanExtra("STARTING", false));
    }
}
