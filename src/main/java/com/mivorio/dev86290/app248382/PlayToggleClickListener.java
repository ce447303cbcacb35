/*
 * Forwards each click to the episode screen's pausePlayback, with no checks of its own.
 */
package com.mivorio.dev86290.app248382;

import android.view.View;

final class PlayToggleClickListener implements View.OnClickListener {
	final Podcast4135_Episode episode;

	PlayToggleClickListener(Podcast4135_Episode parent) {
		episode = parent;
	}

	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
