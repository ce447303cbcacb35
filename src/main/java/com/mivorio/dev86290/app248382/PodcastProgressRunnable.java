/*
 * Copies the player's position to the podcast screen's seek bar and time label, and reposts
 * updateRunnable every second while playing.
 */
package com.mivorio.dev86290.app248382;

final class PodcastProgressRunnable implements Runnable {
	final Podcast4135 podcast;

	PodcastProgressRunnable(Podcast4135 parent) {
		podcast = parent;
	}

	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int pos = podcast.audioService.getCurrentPosition();
				// A position of -1 still goes to the bar, but the label shows 0:00.
				if (pos != -1) {
					podcast.seekBar.setProgress(pos);
					podcast.currentTimeView.setText(TimeFormat.format(pos));
				}
				else {
					podcast.seekBar.setProgress(pos);
					podcast.currentTimeView.setText("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
				}
			}
		}
	}
}
