package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network. Every answer defaults to "no ad", so a network shows one only where it says so.
 */
public abstract class AdBannerBase {
	AdListener listener;
	boolean isFallback;

	public boolean isAvailable(Activity activity) {
		return false;
	}

	protected boolean isEnabled() {
		return false;
	}

	protected boolean showAd(Activity activity, View parentView) {
		return false;
	}

	protected int getAdViewId() {
		return 0;
	}

	protected int getLayoutId() {
		return 0;
	}

	public boolean addAd(Activity activity, ViewGroup adContainer, AdPosition adPosition) {
		return false;
	}

	public boolean isAdAvailable(Activity activity) {
		return false;
	}

	protected boolean isAdShown(Activity activity, View adView) {
		return false;
	}

	protected boolean isAdLoaded() {
		return false;
	}

	public boolean loadAd(Activity activity, ViewGroup container, AdPosition adPosition) {
		return false;
	}

	protected int getAdWidth() {
		return 0;
	}

	protected int getAdHeight() {
		return 0;
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
