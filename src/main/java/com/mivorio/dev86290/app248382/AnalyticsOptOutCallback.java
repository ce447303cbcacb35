/*
 * Receives the library's stored opt-out answer and sets Analytics enabled to the inverse, using
 * the owner tracker's application context.
 */
package com.mivorio.dev86290.app248382;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutCallback implements GoogleAnalytics.AppOptOutCallback {
	final AnalyticsTracker owner;

	AnalyticsOptOutCallback(AnalyticsTracker owner) {
		this.owner = owner;
	}

	@Override
	public final void reportAppOptOut(boolean optedOut) {
		Analytics.setEnabled(this.owner.context, !optedOut);
	}
}
