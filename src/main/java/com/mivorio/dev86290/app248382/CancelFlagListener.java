/*
 * Clears the podcast screen's showingTrackInfo flag when the dialog is cancelled.
 */
package com.mivorio.dev86290.app248382;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Podcast4135 podcast;

	CancelFlagListener(Podcast4135 parent) {
		podcast = parent;
	}

	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
