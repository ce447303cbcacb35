/*
 * Closes dialog 3 and shows a long toast that track info is unavailable, without opening dialog 2.
 */
package com.mivorio.dev86290.app248382;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
	final Podcast4135 podcast;

	TrackInfoToastRunnable(Podcast4135 parent) {
		podcast = parent;
	}

	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
