package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GAServiceManager;

/**
 * Static facade over AnalyticsTracker.
 */
public final class Analytics {
	public static void init(Context context) {
		AnalyticsTracker.getInstance().init(context);
	}

	public static void startSession(Context context, String name) {
		init(context);
		AnalyticsTracker.getInstance().trackView(name);
	}

	public static void endSession(Context context) {
		GAServiceManager.getInstance().dispatch();
	}

	public static void trackEvent(String category, String action, String label) {
		AnalyticsTracker.getInstance().sendEvent(category, action, label, 0L);
	}

	public static void logEvent(String category, String action, String label) {
		AnalyticsTracker.getInstance().sendEvent(category, action, label, null);
	}

	public static void trackActivity(String name) {
		AnalyticsTracker.getInstance().trackView(name);
	}

	/**
	 * Keeps the analytics preference in step with the service's opt-out answer.
	 */
	public static void setEnabled(Context context, boolean enabled) {
		if (context != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("analytics", enabled).apply();
		}
	}
}
