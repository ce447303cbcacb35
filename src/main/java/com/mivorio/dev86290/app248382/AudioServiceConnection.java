/*
 * Connects the podcast screen to the audio service. On connect it stores the service and marks the
 * binding done; if a playlist is loaded, it syncs the playlist with the service and redraws the
 * list. On disconnect it clears the same flags and the service reference.
 */
package com.mivorio.dev86290.app248382;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the podcast list screen to the audio service. Once bound, the screen's playlist is
 * handed to the service, keeping the service's current track, and the list is redrawn.
 */
final class AudioServiceConnection implements ServiceConnection {
	final Podcast4135 podcast;

	AudioServiceConnection(Podcast4135 parent) {
		podcast = parent;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.audioServiceBound = true;
		podcast.bindingInProgress = false;
		// With no playlist loaded, the screen stays as it is.
		if (podcast.playlist != null) {
			Podcast4135.syncPlaylistFromService(podcast, podcast.playlist);
			podcast.updateListView(podcast.getListView());
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioServiceBound = false;
		podcast.bindingInProgress = false;
		podcast.audioService = null;
	}
}
