/*
 * Turns a Boolean "analytics on" preference into an opt-out flag and logs the change. The disabled
 * event is sent and dispatched before opt-out is set, and the enabled event after it is cleared,
 * so both are recorded while the flag reads opted-in. Returning true lets the preference save the
 * value.
 */
package com.mivorio.dev86290.app248382;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsPrefChangeListener implements Preference.OnPreferenceChangeListener {
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean optOut = !(Boolean)newValue;

		if (optOut) {
			Analytics.trackEvent("Analytics", "Disabled in Prefs", null);
			GAServiceManager.getInstance().dispatch();
		}

		AnalyticsTracker.getInstance().setOptOut(optOut);

		if (!optOut) {
			Analytics.trackEvent("Analytics", "Enabled in Prefs", null);
		}

		return true;
	}
}
