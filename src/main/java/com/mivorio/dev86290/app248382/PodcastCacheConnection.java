/*
 * Keeps the Podcast4135 screen's cache fields in step with the service binding. A connect stores
 * the service, sets the bound flag, selects the shared cache file and passes the service to the
 * list adapter. A disconnect clears the flag and the reference and takes the cache back from the
 * adapter. Both callbacks write straight into the screen's fields, so after a disconnect the
 * screen sees audioCacheService as null and audioCacheBound as false.
 */
package com.mivorio.dev86290.app248382;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the podcast list screen to the audio cache service and gives the cache to the track
 * list adapter while the service is bound.
 */
final class PodcastCacheConnection implements ServiceConnection {
	final Podcast4135 podcast;
	PodcastCacheConnection(Podcast4135 parent) {
		podcast = parent;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
		// throws ClassCastException.
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		podcast.audioCacheBound = true;
		// The episode screen switches to the same cache file name, so both screens read one set of
		// cache entries.
		podcast.audioCacheService.switchCacheFile("Podcast4135" + "_cache.dat");

		// Both the audio service and the playlist are checked for null first, because the
		// comparison below reads from both.
		if (podcast.audioService != null && podcast.playlist != null) {
			// The player is only marked as playing when its playlist matches this screen's
			// playlist.
			if (podcast.playlist.matches(podcast.audioService.getPlaylist())) {
				podcast.audioService.setPlaying(true);
			}
		}

		// When the screen has no adapter yet, the cache is not handed over by this callback.
		TrackListAdapter adapter = (TrackListAdapter)podcast.getListAdapter();
		if (adapter != null) adapter.setCache(podcast.audioCacheService);
	}

	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;
		podcast.audioCacheService = null;

		TrackListAdapter adapter = (TrackListAdapter)podcast.getListAdapter();
		// Once the service is gone, the adapter no longer holds a cache.
		if (adapter != null) adapter.setCache(null);
	}
}
