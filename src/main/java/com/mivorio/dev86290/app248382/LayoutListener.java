/*
 * Defers setting the photo grid's adapter until the grid's first layout.
 */
package com.mivorio.dev86290.app248382;

import android.view.ViewTreeObserver;

/**
 * Gives the photo grid its adapter once the grid has been laid out the first time.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Flickr3174 activity;

    LayoutListener(Flickr3174 activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout pass, and laidOut makes the adapter apply only the
        // first time.
        if (!activity.laidOut) {
            activity.laidOut = true;
            activity.applyAdapter(activity.feedAdapter);
        }
    }
}
