/*
 * Binds the episode screen to the player service and reconciles their playlists on connect. With a
 * playlist of its own, the screen takes the player's instance when the two match. It loads and
 * starts its own when the player has none or holds a different, idle one. Without a playlist of
 * its own, it may take over the player's. Disconnect clears the reference and the bound flag.
 */
package com.mivorio.dev86290.app248382;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
	final Podcast4135_Episode episode;

	EpisodeServiceConnection(Podcast4135_Episode parent) {
		episode = parent;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
		if (episode.audioService != null) {
			episode.playerBound = true;
			episode.refreshProgress();

			if (episode.playlist != null) {
				Playlist active = episode.audioService.getPlaylist();
				// With no playlist, or an empty one, in the player, there is nothing to interrupt,
				// so this episode's playlist is loaded and played at once.
				if (active == null || active.size() == 0) {
					episode.audioService.load(episode.playlist);
					episode.audioService.play();
				}
				else {
					if (episode.playlist.matches(active)) {
						// From here on the screen reads the service's own playlist object, so its
						// current index follows the player.
						episode.playlist = active;
					}
					else if (active.getPlayerState() != PlaybackState.Preparing && active.getPlayerState() != PlaybackState.Playing && active.getPlayerState() != PlaybackState.Paused) {
						// The service holds an inactive different playlist: replace it
						episode.audioService.load(episode.playlist);
						episode.audioService.play();
					}
				}
				episode.invalidateOptionsMenu();
				if (episode.audioService != null) {
					// Only a paused player whose current item is this screen's track restarts the
					// progress timer here.
					boolean match = (episode.playlist.getCurrentTrackIndex() == episode.trackIndex);
					if (match && episode.audioService.isPaused()) {
						AudioItem item = episode.playlist.getCurrentItem();
						if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
							episode.startProgressTimer();
						}
					}
				}
			}
			else {
				Playlist active = episode.audioService.getPlaylist();
				if (active != null && active.size() > 0) {
					RepeatMode mode = episode.audioService.getRepeatMode();
					// With no playlist of its own, the screen adopts the service's playlist only
					// while it repeats all tracks. The playlist must also name this activity class,
					// either exactly or through its class hint.
					if (mode == RepeatMode.ALL_TRACKS) {
						String className = episode.getClass().getName();
						if (className.equals(active.getActivityName()) || className.contains(active.getClassHint())) {
							episode.playlist = active;
							episode.showTrack(episode.playlist.getCurrentTrackIndex());
						}
					}
				}
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		episode.playerBound = false;
		episode.audioService = null;
	}

}
