package com.mivorio.dev86290.app248382;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutCallback implements GoogleAnalytics.AppOptOutCallback {
	final AnalyticsTracker2 owner;

	AnalyticsOptOutCallback(AnalyticsTracker2 owner) {
		this.owner = owner;
	}

	@Override
	public final void reportAppOptOut(boolean optedOut) {
		Analytics.setEnabled(this.owner.context, !optedOut);
	}
}
