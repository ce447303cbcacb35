/*
 * Logs a change to a Boolean analytics preference as an event, dispatching it at once when the
 * preference is switched off. It returns true so the value is kept, and it does not change the
 * tracker's opt-out flag.
 */
package com.mivorio.dev86290.app248382;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsOptOutPrefListener implements Preference.OnPreferenceChangeListener {
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		Sentinel sentinel = SentinelHolder.instance;
		boolean optOut = !(Boolean) newValue;

		if (optOut) {
			Analytics.trackEvent("Analytics", "Disabled in Prefs", null);
			GAServiceManager.getInstance().dispatch();
		}

		if (!optOut) {
			Analytics.trackEvent("Analytics", "Enabled in Prefs", null);
		}

		return true;
	}
}
