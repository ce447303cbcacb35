/*
 * Wraps one startActivity call so that it can run later, after an interstitial.
 */
package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen to start, held while an interstitial may be shown first.
 */
public final class LaunchRequest implements Runnable {
	final Activity activity;
	final Intent intent;

	public LaunchRequest(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// Every call to run starts the activity anew.
		activity.startActivity(intent);
	}
}
