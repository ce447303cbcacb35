/*
 * Each run calls the tick and then reposts itself on its Handler 500 ms later. The caller has to
 * start the first run.
 */
package com.mivorio.dev86290.app248382;

import android.os.Handler;

/**
 * Runs its tick every half second on the thread that created it, from the first run until
 * removed from its handler.
 */
final class ProgressTicker implements Runnable {
	private final Handler handler = new Handler();
	private final Runnable tick;

	ProgressTicker(Runnable tick) {
		this.tick = tick;
	}

	@Override
	public void run() {
		tick.run();
		handler.postDelayed(this, 500);
	}
}
