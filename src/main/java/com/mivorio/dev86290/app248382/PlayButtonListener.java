/*
 * On click, starts playback in the episode screen's current playMode, then logs a play event to
 * analytics.
 */
package com.mivorio.dev86290.app248382;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener {
	final Podcast4135_Episode episode;

	PlayButtonListener(Podcast4135_Episode parent) {
		episode = parent;
	}

	public final void onClick(View v) {
		episode.play(episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast4135");
	}
}
