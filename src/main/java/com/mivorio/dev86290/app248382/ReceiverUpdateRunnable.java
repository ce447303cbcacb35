/*
 * Refreshes the episode screen's status and download menu. A playing or paused player takes
 * priority; otherwise the cache's status for the current URL is shown.
 */
package com.mivorio.dev86290.app248382;

final class ReceiverUpdateRunnable implements Runnable {
	final Podcast4135_Episode.AudioCacheServiceReceiver receiver;

	ReceiverUpdateRunnable(Podcast4135_Episode.AudioCacheServiceReceiver r) {
		receiver = r;
	}

	public void run() {
		if (receiver.activity.audioService != null) {
			if (receiver.activity.audioService.isPlaying()) {
				receiver.activity.showStatus(CacheStatus.PLAYING);
			}
			else if (receiver.activity.audioService.isPaused()) {
				receiver.activity.showStatus(CacheStatus.PAUSED);
			}
			else if (receiver.activity.audioCache != null) {
				// When the player is neither playing nor paused and no cache is bound, no status
				// is shown, but the menu still refreshes.
				receiver.activity.showStatus(receiver.activity.audioCache.getStatus(receiver.activity.getCurrentUrl()));
			}
		}
		else if (receiver.activity.audioCache != null) {
			receiver.activity.showStatus(receiver.activity.audioCache.getStatus(receiver.activity.getCurrentUrl()));
		}

		receiver.activity.updateDownloadMenu();
	}
}
