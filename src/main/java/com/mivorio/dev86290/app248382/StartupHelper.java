/*
 * Sends the activity's simple class name to Analytics.trackActivity as the screen name.
 */
package com.mivorio.dev86290.app248382;

import android.app.Activity;

/**
 * Run at the end of each screen's onCreate: reports the screen to analytics.
 */
public final class StartupHelper {
	public static void onActivityCreated(Activity activity) {
		Analytics.trackActivity(activity.getClass().getSimpleName());
	}
}
