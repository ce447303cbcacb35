/*
 * Holds the single AnalyticsTracker that AnalyticsTracker.getInstance returns.
 */
package com.mivorio.dev86290.app248382;

final class AnalyticsHolder {
	public static final AnalyticsTracker instance = new AnalyticsTracker();
}
