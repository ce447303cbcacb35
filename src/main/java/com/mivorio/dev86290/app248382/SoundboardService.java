/*
 * An AudioService for the soundboard that turns action intents into playback requests handled by
 * the base class. Binding hands clients a ServiceBinder holding this instance. onStartCommand maps
 * each known action string to a process method and returns not sticky. onPrepared marks the state
 * Playing, updates the notification and starts playback. The progress, track info and playback
 * event hooks are left empty, so those base class calls do nothing here.
 */
package com.mivorio.dev86290.app248382;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    public IBinder onBind(Intent intent) {

        return new ServiceBinder<SoundboardService>(this);
    }


	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Start playback
		setPlaybackState(PlaybackState.Playing);
		// The notification text is the current title followed by the localized playing label in
		// parentheses.
		updateNotification(getCurrentTitle() + " (" + this.getString(R.string.audio_notification_playing) + ")");
		startPlayback();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();
			// The PLAY, PAUSE, STOP, SKIP and REWIND strings equal those returned by the matching
			// get...Action methods below, so a change to one must be made to both. A null intent
			// or an unknown action does nothing.
			if ("com.mivorio.dev86290.app248382.soundboard.action.PLAY".equals(action)) {

				this.processPlayRequest(intent);

			} else if ("com.mivorio.dev86290.app248382.soundboard.action.PAUSE".equals(action)) {

				this.processPauseRequest(true);

			} else if ("com.mivorio.dev86290.app248382.soundboard.action.SKIP".equals(action)) {

				this.processSkipRequest();

			} else if ("com.mivorio.dev86290.app248382.soundboard.action.STOP".equals(action)) {

				this.processStopRequest();

			} else if ("com.mivorio.dev86290.app248382.soundboard.action.REWIND".equals(action)) {

				this.processRewindRequest();

			} else if ("com.mivorio.dev86290.app248382.soundboard.action.URL".equals(action)) {

				this.processUrlRequest(intent);

			} else if ("com.mivorio.dev86290.app248382.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {

				this.processPauseIfPlayingRequest();

			} else if ("com.mivorio.dev86290.app248382.soundboard.action.PLAY_IF_PAUSED".equals(action)) {

				this.processPlayIfPausedRequest(intent);
			}

		}

		// Not sticky, so if the system kills the service it is not restarted just to get a null
		// intent.
		return START_NOT_STICKY;
	}

	/////////////////////////////////////////////////////////////////////
	/// AudioService methods overridden here
	/////////////////////////////////////////////////////////////////////
	@Override
	final int getNotificationId() {

		// A fixed id of 1 is used for this service's notification.
		return 1;
	}

	/**
	 * Left empty, so progress and track updates have no effect for the soundboard.
	 */
	@Override
	protected final void updateProgress(String progress) {

	}

	@Override
	protected final void updateTrackInfo(String title, long duration) {

	}

	@Override
	public final String getPlayAction() {

		return "com.mivorio.dev86290.app248382.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {

		return "com.mivorio.dev86290.app248382.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {

		return "com.mivorio.dev86290.app248382.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {

		return "com.mivorio.dev86290.app248382.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {

		return "com.mivorio.dev86290.app248382.soundboard.action.REWIND";
	}

	@Override
	final int getStartMode() {

		return START_NOT_STICKY;
	}

	/**
	 * The four playback event hooks are empty; the soundboard does not react to start, pause, stop
	 * or finish.
	 */
	@Override
	protected final void onPlaybackStarted() {

	}

	@Override
	protected final void onPlaybackPaused() {

	}

	@Override
	protected final void onPlaybackStopped() {

	}

	@Override
	protected final void onPlaybackFinished() {

	}

	/**
	 * Focus is requested only when it is not held and a helper exists. A refused request leaves
	 * mAudioFocus unchanged, so the next call asks again.
	 */
	@Override
	final void tryToGetAudioFocus() {


		// Gain Audio Focus if not already set
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {

			mAudioFocus = AudioFocus.Focused;
		}
	}


	@Override
	final void processPlayRequest(Intent intent) {

		// A play request while a track is playing first rewinds it to position 0 if the player can
		// seek. The base class then handles the request as it would any other play.
		if( mPlaybackState == PlaybackState.Playing && mPlayer != null ) {
			// Restart the same track as playing
			if( mPlayer.canPerform(MediaAction.SEEK_TO) )
				mPlayer.seekTo(0);

			// Let the normal playback logic handle this
		}

		// Handle default logic
		super.processPlayRequest(intent);
	}
}
