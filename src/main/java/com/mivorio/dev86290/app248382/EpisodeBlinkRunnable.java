package com.mivorio.dev86290.app248382;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
	final Podcast4135_Episode episode;

	EpisodeBlinkRunnable(Podcast4135_Episode parent) {
		episode = parent;
	}

	/**
	 * Each run flips the time label's visibility, so repeated posting makes it blink.
	 * showTimeOnBlink holds the current phase.
	 */
	public void run() {
		if (episode.currentTimeText != null) {
			if (episode.showTimeOnBlink) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.showTimeOnBlink = !episode.showTimeOnBlink;
		}
	}
}
