/*
 * Each run flips the podcast screen's current-time label between visible and invisible, so posting
 * it repeatedly makes the label blink. It does nothing while the label is null.
 */
package com.mivorio.dev86290.app248382;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable {
	final Podcast4135 podcast;

	PodcastBlinkRunnable(Podcast4135 parent) {
		podcast = parent;
	}

	public void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.showTimeOnBlink) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.showTimeOnBlink = !podcast.showTimeOnBlink;
		}
	}
}
