/*
 * Stand-in for the Google Analytics v2 SDK, which no registry serves: the members the app calls,
 * keeping its trackers and the opt-out flag in memory. It sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private boolean appOptOut;

	public interface AppOptOutCallback {
		void reportAppOptOut(boolean optOut);
	}

	/**
	 * The context is ignored in this stub, whereas the SDK keeps the application context.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public void requestAppOptOut(AppOptOutCallback callback) {
		callback.reportAppOptOut(appOptOut);
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
		if (optOut) {
			GAServiceManager.getInstance().dispatch();
		}
	}
}
