/*
 * Updates the episode screen's seek bar and time label from the player. While the player is
 * playing, it posts seekUpdater again after one second; while paused, it refreshes once and stops.
 */
package com.mivorio.dev86290.app248382;

final class EpisodeProgressRunnable implements Runnable {
	final Podcast4135_Episode episode;

	EpisodeProgressRunnable(Podcast4135_Episode parent) {
		episode = parent;
	}

	public void run() {
		if (episode.seekBar != null && episode.audioService != null) {
			if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
				boolean same = false;
				if (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist())) {
					if (episode.audioService.getCurrentIndex() == episode.trackIndex) {
						same = true;
					}
				}

				// The bar and label move only when the player holds this screen's track.
				if (same) {
					int pos = episode.audioService.getCurrentPosition();
					// A position of zero or less shows as 0:00 with the bar at the start.
					if (pos > 0) {
						episode.seekBar.setProgress(pos);
						episode.setCurrentTime(TimeFormat.format(pos));
					}
					else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}

				if (episode.audioService.isPlaying()) {
					episode.seekBar.postDelayed(episode.seekUpdater, 1000);
				}
			}
		}
	}
}
