/*
 * On any dialog button, whichever was pressed, clears the podcast screen's showingTrackInfo flag.
 */
package com.mivorio.dev86290.app248382;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
	final Podcast4135 podcast;

	ClickFlagListener(Podcast4135 parent) {
		podcast = parent;
	}

	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
