package com.mivorio.dev86290.app248382;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast4135_Episode episode;

	EpisodeSeekBarListener(Podcast4135_Episode parent) {
		episode = parent;
	}

	/**
	 * Progress changes made in code are ignored, so timer updates never seek the player. A user
	 * drag seeks the player and updates the time label and the cached progress only when the
	 * player holds this episode: only then does the bar run over its duration in milliseconds.
	 */
	public final void onProgressChanged(SeekBar bar, int pos, boolean user) {
		if (!user) return;
		if (episode.audioService != null) {
			boolean same = false;
			if (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist())) {
				if (episode.audioService.getCurrentIndex() == episode.trackIndex) {
					same = true;
				}
			}

			// Only seek the player when it is playing this episode
			if (same) {
				episode.audioService.seekTo(pos);

				episode.setCurrentTime(TimeFormat.format(pos));

				if (episode.audioCache != null) {
					episode.audioCache.setItemProgress(episode.getCurrentUrl(), pos);
				}
			}
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

}
