/*
 * Restores the podcast screen's saved track-info scroll offset, reading it when the runnable runs.
 */
package com.mivorio.dev86290.app248382;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Podcast4135 podcast;
	final ScrollView view;

	ScrollToPositionRunnable(Podcast4135 parent, ScrollView v) {
		podcast = parent;
		view = v;
	}

	public void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
