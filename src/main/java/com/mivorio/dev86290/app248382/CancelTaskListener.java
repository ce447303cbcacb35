/*
 * On dialog cancel, interrupts any pending track-info task, clears its item and task, and removes
 * dialog 3. It does nothing once the task is gone.
 */
package com.mivorio.dev86290.app248382;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Podcast4135 podcast;

	CancelTaskListener(Podcast4135 parent) {
		podcast = parent;
	}

	public final void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.trackInfoTask = null;
			podcast.removeDialog(3);
		}
	}
}
