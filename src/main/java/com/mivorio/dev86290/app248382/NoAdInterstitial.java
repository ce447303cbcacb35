package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interstitial that never shows anything. Every query returns false, loadAd loads nothing and
 * returns false, and the size is 0 by 0.
 */
public final class NoAdInterstitial extends AdBannerBase {

    @Override
    public final boolean isAdAvailable(final Activity activity) {
        return false;
    }

    @Override
    protected final boolean isAdShown(final Activity activity, final View adView) {
        return false;
    }

    @Override
    protected final boolean isAdLoaded() {
        return false;
    }

    @Override
    public final boolean loadAd(final Activity activity, final ViewGroup container, final AdPosition adPosition) {
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }
}
