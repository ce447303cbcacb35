/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, switches
 * to this app's cache file, then refreshes the status, progress and download menu for the episode
 * at trackIndex. On disconnect it drops the reference and clears the bound flag.
 */
package com.mivorio.dev86290.app248382;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
	final Podcast4135_Episode episode;

	EpisodeCacheConnection(Podcast4135_Episode parent) {
		episode = parent;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioCache = (AudioCacheService)((ServiceBinder)service).getService();
		episode.cacheBound = true;

		if (episode.audioCache != null) {
			// The cache file is switched first, so the status and progress reads below come from
			// this app's file.
			episode.audioCache.switchCacheFile("Podcast4135" + "_cache.dat");

			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateStatusFor(item.getUri());
					if (episode.audioService != null) {
						boolean state = false;
						boolean same = false;
						if (episode.playlist.matches(episode.audioService.getPlaylist())) {
							if (episode.audioService.getCurrentIndex() == episode.trackIndex) {
								state = true;
								same = true;
							}
						}
						// The player reports progress itself while it holds this episode
						if (state == false || same == false) {
							episode.updateProgressFor(item.getUri());
						}
					}
					else {
						episode.updateProgressFor(item.getUri());
					}
				}
				// Runs whenever a playlist exists, even when trackIndex yields no item.
				episode.updateDownloadMenu();
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.audioCache = null;
	}

}
