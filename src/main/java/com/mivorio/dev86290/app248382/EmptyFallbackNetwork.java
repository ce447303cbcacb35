/*
 * An AdBannerBase whose every override refuses: it reports itself unavailable and disabled, shows
 * and adds nothing by returning false, and returns 0 for both its ad view id and its layout id.
 */
package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyFallbackNetwork extends AdBannerBase {
	@Override
	public final boolean isAvailable(Activity activity) {
		return false;
	}

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final boolean showAd(Activity activity, View parentView) {
		return false;
	}

	@Override
	protected final int getAdViewId() {
		return 0;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	public final boolean addAd(Activity activity, ViewGroup adContainer, AdPosition adPosition) {
		return false;
	}
}
