/*
 * Wraps a Google Analytics tracker behind two static switches that the send methods check:
 * optedOut, which starts true, and enabled, which starts false. init builds the tracker from the
 * application context only when enabled is set. On the first such init it also asks the library
 * for the stored opt-out choice, sets the dispatch period to 300 and installs a crash reporter.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public final class AnalyticsTracker {
	private static boolean optedOut = true;
	private static boolean enabled = false;
	Context context;
	private Tracker tracker;
	private GoogleAnalytics googleAnalytics;

	AnalyticsTracker() {
	}

	public static AnalyticsTracker getInstance() {
		return AnalyticsHolder.instance;
	}

	public static boolean isOptedOut() {
		return optedOut;
	}

	public final void init(Context context) {
		// firstInit is read before this.context is assigned. If enabled is false nothing is
		// stored, so the next call still counts as the first.
		boolean firstInit = this.context == null;

		if (context != null && enabled) {
			this.context = context.getApplicationContext();
			this.googleAnalytics = GoogleAnalytics.getInstance(context);
			this.tracker = this.googleAnalytics.getTracker("UA-XXXXXXXX-X");
			this.tracker.setAnonymizeIp(true);
			this.tracker.setAppVersion("4.4.1");
		}

		if (firstInit && tracker != null) {
			this.requestOptOut(new AnalyticsOptOutCallback(this));
			GAServiceManager.getInstance().setDispatchPeriod(300);
			// ExceptionReporter receives the previous default handler, so an uncaught exception is
			// reported and still reaches that handler.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(this.tracker, GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), this.context));
		}
	}

	public final void requestOptOut(GoogleAnalytics.AppOptOutCallback callback) {
		if (googleAnalytics != null) {
			googleAnalytics.requestAppOptOut(callback);
		}
	}

	public final void trackView(String view) {
		if (!optedOut) {
			sendView(view);
		}
	}

	public final void sendEvent(String category, String action, String label, Long value) {
		if (tracker != null && enabled) {
			// A null label is replaced with the package name string.
			tracker.sendEvent(category, action, (label == null) ? "com.mivorio.dev86290.app248382" : label, value);
		}
	}

	public final void setOptOut(boolean value) {
		// The static flag changes even before init; the library's own opt-out is updated only once
		// googleAnalytics exists.
		optedOut = value;
		if (googleAnalytics != null) {
			googleAnalytics.setAppOptOut(value);
		}
	}

	public final void sendView(String view) {
		if (tracker != null && enabled && !optedOut) {
			tracker.sendView(view);
		}
	}

	public final void sendEmptyEvent() {
		if (!optedOut) {
			sendEvent("", "", "", 0L);
		}
	}
}
