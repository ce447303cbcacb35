package com.mivorio.dev86290.app248382;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of its playlist: assets through a file descriptor, downloaded tracks from the
 * audio cache's file, other remote tracks streamed. Commands arrive as intents (the ACTION_*
 * constants) or as calls from bound screens; state, position, track and errors go out as
 * broadcasts. While a track plays the service holds audio focus and shows a notification, and it
 * keeps each track's resume position in the audio cache.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String PREFIX = "com.mivorio.dev86290.app248382.";

	public static final String ACTION_START = PREFIX + "audio.action.START";
	public static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	public static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	public static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	public static final String ACTION_PREV = PREFIX + "audio.action.PREV";
	public static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	public static final String ACTION_REWIND = PREFIX + "audio.action.REWIND";

	public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	/** int: playlist index to play (PLAY); the new track's index (TRACK_CHANGED). */
	public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	/** int: position in ms to start the track at (PLAY). */
	public static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
	/** int: the caller's player type, kept and sent back with STATE_CHANGED. */
	public static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	/** String: a PlaybackState name (STATE_CHANGED). */
	public static final String EXTRA_STATE = PREFIX + "extra.STATE";
	/** int: position in ms (POSITION_CHANGED). */
	public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
	/** int: track duration in ms (POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED). */
	public static final String EXTRA_DURATION = PREFIX + "extra.DURATION";
	/** String (NOW_PLAYING_TEXT_CHANGED). */
	public static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
	/** String: the track's URI (TRACK_CHANGED). */
	public static final String EXTRA_URI = PREFIX + "extra.URI";
	/** String (ERROR). */
	public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

	private static final String CHANNEL_ID = "audio_playback";
	private static final float DUCK_VOLUME = 0.1f;

	PlayerController mPlayer;
	AudioFocusHelper mAudioFocusHelper;
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	PlaybackState mPlaybackState = PlaybackState.Stopped;

	private Playlist mPlaylist;
	private AudioItem mCurrentItem;
	private String mNowPlayingText = "";
	private int mDuration;
	private int mPendingSeek = -1;
	private int mPlayerType;
	private boolean mUserInitiated;
	private boolean mResumeOnFocusGain;
	private boolean mReportCacheStatus;
	private AudioCacheService mAudioCache;
	private boolean mCacheBound;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mProgressTicker = new Runnable() {
		@Override
		public void run() {
			int position = getCurrentPosition();
			Intent broadcast = newBroadcast(BROADCAST_POSITION_CHANGED);
			broadcast.putExtra(EXTRA_SEEK_POSITION, position);
			broadcast.putExtra(EXTRA_DURATION, mDuration);
			sendBroadcast(broadcast);
			updateProgress(TimeFormat.format(Math.max(position, 0)));
			mHandler.postDelayed(this, 1000);
		}
	};

	private final ServiceConnection mCacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof ServiceBinder) {
				mAudioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAudioCache = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new PlayerController();
		mPlayer.onPreparedListener = this;
		mPlayer.onCompletionListener = this;
		mPlayer.onErrorListener = this;
		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		mNowPlayingText = getString(R.string.no_track);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
		mCacheBound = bindService(new Intent("com.mivorio.dev86290.app248382.AudioCache.action.START", null, this,
				AudioCacheService.class), mCacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			mPlayerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, mPlayerType);
			// A command from the user overrides a resume that a loss of audio focus left pending.
			if (mUserInitiated) {
				mResumeOnFocusGain = false;
				mUserInitiated = false;
			}
			if (ACTION_PLAY.equals(action)) {
				processPlayRequest(intent);
			} else if (ACTION_PAUSE.equals(action)) {
				processPauseRequest(false);
			} else if (ACTION_STOP.equals(action)) {
				processStopRequest();
			} else if (ACTION_PREV.equals(action)) {
				processPreviousRequest();
			} else if (ACTION_NEXT.equals(action)) {
				processSkipRequest();
			} else if (ACTION_REWIND.equals(action)) {
				processRewindRequest();
			}
		}
		return getStartMode();
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mProgressTicker);
		if (mPlaybackState != PlaybackState.Stopped) {
			onPlaybackStopped();
		}
		mPlayer.release();
		giveUpAudioFocus();
		stopForeground(true);
		if (mCacheBound) {
			unbindService(mCacheConnection);
			mCacheBound = false;
		}
		super.onDestroy();
	}

	/////////////////////////////////////////////////////////////////////
	/// Members subclasses override
	/////////////////////////////////////////////////////////////////////

	int getNotificationId() {
		return 2;
	}

	/**
	 * Called every second while a track plays, with its position as text.
	 */
	protected void updateProgress(String progress) {
		updateNotification(getCurrentTitle() + " (" + progress + ")");
	}

	/**
	 * Called when a track is ready to play.
	 */
	protected void updateTrackInfo(String title, long duration) {
		mNowPlayingText = title;
		mDuration = (int) duration;
		Intent broadcast = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		broadcast.putExtra(EXTRA_NOW_PLAYING_TEXT, title);
		broadcast.putExtra(EXTRA_DURATION, mDuration);
		sendBroadcast(broadcast);
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getSkipAction() {
		return ACTION_NEXT;
	}

	public String getRewindAction() {
		return ACTION_REWIND;
	}

	public String getPrevAction() {
		return ACTION_PREV;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	/**
	 * What onStartCommand returns.
	 */
	int getStartMode() {
		return START_STICKY;
	}

	protected void onPlaybackStarted() {
		mHandler.removeCallbacks(mProgressTicker);
		mHandler.post(mProgressTicker);
	}

	protected void onPlaybackPaused() {
		mHandler.removeCallbacks(mProgressTicker);
		saveResumePosition(getCurrentPosition());
	}

	protected void onPlaybackStopped() {
		mHandler.removeCallbacks(mProgressTicker);
		saveResumePosition(getCurrentPosition());
	}

	/**
	 * A track played to its end starts from the beginning next time.
	 */
	protected void onPlaybackFinished() {
		mHandler.removeCallbacks(mProgressTicker);
		saveResumePosition(0);
	}

	void tryToGetAudioFocus() {
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			mAudioFocus = AudioFocus.Focused;
		}
	}

	/**
	 * Plays the TRACK_INDEX track of the playlist (its current track without one) from SEEK_TO, if
	 * given. The track already playing goes on, a paused one resumes.
	 */
	void processPlayRequest(Intent intent) {
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
		if (mPlaylist == null) {
			broadcastError(getString(R.string.audio_error_no_playlist));
			return;
		}
		if (index == -1) {
			index = Math.max(mPlaylist.getCurrentTrackIndex(), 0);
		}
		AudioItem item = mPlaylist.getItem(index);
		if (item == null) {
			broadcastError(getString(R.string.audio_error_no_playlist));
			return;
		}
		tryToGetAudioFocus();
		mPlaylist.setCurrentTrack(index);
		if ((mPlaybackState == PlaybackState.Playing || mPlaybackState == PlaybackState.Paused) && item.isSameAs(mCurrentItem)) {
			if (seekTo >= 0) {
				seekTo(seekTo);
			}
			if (mPlaybackState == PlaybackState.Paused) {
				resume();
			}
		} else {
			switchTo(item, seekTo);
		}
	}

	/**
	 * Pauses a playing track; with toggle set, a paused track resumes instead.
	 */
	void processPauseRequest(boolean toggle) {
		if (mPlaybackState == PlaybackState.Playing) {
			mResumeOnFocusGain = false;
			setPlaybackState(PlaybackState.Paused);
			if (mPlayer.canPerform(MediaAction.PAUSE)) {
				mPlayer.pause();
			}
			updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
			onPlaybackPaused();
		} else if (toggle && mPlaybackState == PlaybackState.Paused) {
			tryToGetAudioFocus();
			resume();
		}
	}

	void processStopRequest() {
		if (mPlaybackState != PlaybackState.Stopped) {
			onPlaybackStopped();
			if (mPlayer.state == PlayerState.PREPARING) {
				mPlayer.recreatePlayer();
			} else if (mPlayer.canPerform(MediaAction.STOP)) {
				mPlayer.stop();
			} else {
				mPlayer.reset();
			}
			stopPlayback();
		}
	}

	/**
	 * The next track under the playlist's order and repeat mode, from its resume position.
	 */
	void processSkipRequest() {
		if (mPlaylist != null && mPlaylist.moveToNext(TrackAdvanceMode.MANUAL)) {
			tryToGetAudioFocus();
			switchTo(mPlaylist.getCurrentItem(), getResumePosition(mPlaylist.getCurrentItem()));
		}
	}

	void processPreviousRequest() {
		if (mPlaylist != null && mPlaylist.moveToPrevious()) {
			tryToGetAudioFocus();
			switchTo(mPlaylist.getCurrentItem(), getResumePosition(mPlaylist.getCurrentItem()));
		}
	}

	void processRewindRequest() {
		if ((mPlaybackState == PlaybackState.Playing || mPlaybackState == PlaybackState.Paused) && mPlayer.canPerform(MediaAction.SEEK_TO)) {
			seekTo(0);
		}
	}

	/**
	 * Streams the intent's data URI, a track outside the playlist.
	 */
	void processUrlRequest(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			tryToGetAudioFocus();
			String url = uri.toString();
			switchTo(new AudioItem(url, url, "", "", "", "", TrackType.REMOTE, null), -1);
		}
	}

	void processPauseIfPlayingRequest() {
		processPauseRequest(false);
	}

	void processPlayIfPausedRequest(Intent intent) {
		if (mPlaybackState == PlaybackState.Paused) {
			processPlayRequest(intent);
		}
	}

	/////////////////////////////////////////////////////////////////////
	/// Playback
	/////////////////////////////////////////////////////////////////////

	private void switchTo(AudioItem item, int seekTo) {
		if (mPlaybackState == PlaybackState.Playing || mPlaybackState == PlaybackState.Paused) {
			onPlaybackStopped();
		}
		playItem(item, seekTo);
	}

	/**
	 * Sets the item as the player's source and prepares it; onPrepared starts it.
	 */
	private void playItem(AudioItem item, int seekTo) {
		// The track left behind no longer shows as playing in the list.
		if (mAudioCache != null && mCurrentItem != null && !mCurrentItem.isSameAs(item)) {
			CacheStatus left = mAudioCache.getStatus(mCurrentItem.getUri());
			if (left == CacheStatus.PLAYING || left == CacheStatus.STREAMING || left == CacheStatus.PAUSED) {
				mAudioCache.setItemStatus(mCurrentItem.getUri(), CacheStatus.STOPPED);
			}
		}
		mCurrentItem = item;
		mPendingSeek = seekTo;
		if (mPlayer.state == PlayerState.PREPARING) {
			mPlayer.recreatePlayer();
		} else {
			mPlayer.reset();
		}
		try {
			if (item.isAsset()) {
				String folder = mPlaylist != null ? mPlaylist.getFolder() : "";
				AssetFileDescriptor afd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
				try {
					mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else {
				mPlayer.setDataSource(getSourcePath(item));
			}
			mNowPlayingText = getCurrentTitle();
			setPlaybackState(PlaybackState.Preparing);
			Intent broadcast = newBroadcast(BROADCAST_TRACK_CHANGED);
			broadcast.putExtra(EXTRA_TRACK_INDEX, getCurrentIndex());
			broadcast.putExtra(EXTRA_URI, item.getUri());
			sendBroadcast(broadcast);
			updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_loading) + ")");
			mPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			failPlayback();
		}
	}

	/**
	 * A downloaded track plays from the cache's file, a local one from its path; the rest stream.
	 */
	private String getSourcePath(AudioItem item) {
		String uri = item.getUri();
		if (!item.isLocal() && mAudioCache != null && mAudioCache.isDownloaded(uri)) {
			String path = mAudioCache.getFilePath(uri);
			if (path != null && new File(path).exists()) {
				return path;
			}
		}
		return uri;
	}

	private int getResumePosition(AudioItem item) {
		return (mAudioCache != null && item != null) ? mAudioCache.getProgress(item.getUri()) : -1;
	}

	private void saveResumePosition(int position) {
		if (mAudioCache != null && mCurrentItem != null && !mCurrentItem.getTrackType().isLiveStream() && position >= 0) {
			mAudioCache.setItemProgress(mCurrentItem.getUri(), position);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		updateTrackInfo(getCurrentTitle(), mediaPlayer.getDuration());
		startPlayback();
	}

	/**
	 * Moves on under the playlist's repeat mode and order; without a next track playback stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		onPlaybackFinished();
		if (mPlaylist != null && mCurrentItem != null && mCurrentItem.isSameAs(mPlaylist.getCurrentItem())
				&& mPlaylist.moveToNext(TrackAdvanceMode.AUTOMATIC)) {
			playItem(mPlaylist.getCurrentItem(), getResumePosition(mPlaylist.getCurrentItem()));
		} else {
			stopPlayback();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		failPlayback();
		return true;
	}

	/**
	 * Starts the prepared or paused player at the pending position. Without audio focus the
	 * track waits paused until focus comes; while another app ducks us it plays quietly.
	 */
	void startPlayback() {
		if (mPendingSeek > 0 && mPlayer.canPerform(MediaAction.SEEK_TO)) {
			mPlayer.seekTo(mPendingSeek);
		}
		mPendingSeek = -1;
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			mResumeOnFocusGain = true;
			setPlaybackState(PlaybackState.Paused);
			return;
		}
		float volume = mAudioFocus == AudioFocus.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
		mPlayer.setVolume(volume, volume);
		if (!mPlayer.isPlaying()) {
			mPlayer.start();
		}
		onPlaybackStarted();
	}

	private void resume() {
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayback();
	}

	private void stopPlayback() {
		setPlaybackState(PlaybackState.Stopped);
		mNowPlayingText = getString(R.string.no_track);
		giveUpAudioFocus();
		stopForeground(true);
	}

	private void failPlayback() {
		String message = getString(R.string.audio_error_playing, getCurrentTitle());
		mHandler.removeCallbacks(mProgressTicker);
		mPlayer.reset();
		stopPlayback();
		broadcastError(message);
	}

	void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;
		if (mPlaybackState == PlaybackState.Playing) {
			mPlayer.setVolume(1.0f, 1.0f);
		} else if (mResumeOnFocusGain && mPlaybackState == PlaybackState.Paused) {
			resume();
		}
		mResumeOnFocusGain = false;
	}

	void onLostAudioFocus(boolean canDuck) {
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
		if (mPlaybackState == PlaybackState.Playing) {
			if (canDuck) {
				mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			} else {
				processPauseRequest(false);
				mResumeOnFocusGain = true;
			}
		}
	}

	private void giveUpAudioFocus() {
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper.abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}

	/**
	 * The state goes to the playlist, to the broadcast and, while a list shows it, to the
	 * cache status of the current track.
	 */
	void setPlaybackState(PlaybackState state) {
		mPlaybackState = state;
		if (mPlaylist != null) {
			mPlaylist.setPlayerState(state);
		}
		if (mReportCacheStatus && mAudioCache != null && mCurrentItem != null && state != PlaybackState.Preparing) {
			CacheStatus status = state == PlaybackState.Paused ? CacheStatus.PAUSED
					: state == PlaybackState.Stopped ? CacheStatus.STOPPED
					: isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING;
			mAudioCache.setItemStatus(mCurrentItem.getUri(), status);
		}
		broadcastState();
	}

	/**
	 * Shows the text in the service's notification, which opens the playlist's screen.
	 */
	void updateNotification(String text) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		Intent open = (mPlaylist != null && mPlaylist.getActivityName() != null)
				? new Intent().setClassName(this, mPlaylist.getActivityName())
				: getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (open != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		builder.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(text)
				.setOngoing(true);
		startForeground(getNotificationId(), builder.build());
	}

	private Intent newBroadcast(String action) {
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		return broadcast;
	}

	private void broadcastState() {
		Intent broadcast = newBroadcast(BROADCAST_STATE_CHANGED);
		broadcast.putExtra(EXTRA_STATE, mPlaybackState.name());
		broadcast.putExtra(EXTRA_PLAYER_TYPE, mPlayerType);
		sendBroadcast(broadcast);
	}

	private void broadcastError(String message) {
		Intent broadcast = newBroadcast(BROADCAST_ERROR);
		broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(broadcast);
	}

	/////////////////////////////////////////////////////////////////////
	/// Members the screens call
	/////////////////////////////////////////////////////////////////////

	public Playlist getPlaylist() {
		return mPlaylist;
	}

	public void setPlaylist(Playlist playlist) {
		mPlaylist = playlist;
	}

	/**
	 * Takes the playlist and shows this service's state in it.
	 */
	public void load(Playlist playlist) {
		setPlaylist(playlist);
		refresh();
	}

	/**
	 * Plays the playlist's current track.
	 */
	public void play() {
		processPlayRequest(new Intent(getPlayAction()));
	}

	/**
	 * Gives the playlist this service's state and sends the state and track again, so the
	 * screens showing it catch up.
	 */
	public void refresh() {
		if (mPlaylist != null) {
			mPlaylist.setPlayerState(mPlaybackState);
		}
		broadcastState();
		Intent broadcast = newBroadcast(BROADCAST_TRACK_CHANGED);
		broadcast.putExtra(EXTRA_TRACK_INDEX, getCurrentIndex());
		broadcast.putExtra(EXTRA_URI, mCurrentItem != null ? mCurrentItem.getUri() : "");
		sendBroadcast(broadcast);
	}

	/**
	 * The player state and repeat mode of this service's playlist, for Playlist.restoreState.
	 */
	public Bundle getPlaylistState() {
		Bundle state = new Bundle();
		state.putString(Playlist.STATE_PLAYER_STATE, mPlaybackState.name());
		state.putString(Playlist.STATE_REPEAT_MODE, getRepeatMode().name());
		return state;
	}

	public AudioItem getCurrentItem() {
		return mCurrentItem;
	}

	public boolean hasCurrentTrack() {
		return mCurrentItem != null;
	}

	public int getCurrentIndex() {
		return mPlaylist != null ? mPlaylist.getCurrentTrackIndex() : -1;
	}

	public String getCurrentTitle() {
		if (mCurrentItem == null) {
			return "";
		}
		return mCurrentItem.getTitle().length() > 0 ? mCurrentItem.getTitle() : mCurrentItem.getUri();
	}

	/**
	 * The current track's title, or the no_track text while stopped.
	 */
	public String getNowPlayingText() {
		return mNowPlayingText;
	}

	public RepeatMode getRepeatMode() {
		return mPlaylist != null ? mPlaylist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(repeatMode);
		}
	}

	public PlaybackOrder getPlaybackOrder() {
		return mPlaylist != null ? mPlaylist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
	}

	/**
	 * Marks the next command as the user's own.
	 */
	public void setUserInitiated(boolean userInitiated) {
		mUserInitiated = userInitiated;
	}

	/**
	 * While set, the playback state of the current track is written to the audio cache as its
	 * status (PLAYING, STREAMING, PAUSED, STOPPED), which the track list shows.
	 */
	public void setPlaying(boolean reportCacheStatus) {
		mReportCacheStatus = reportCacheStatus;
	}

	public boolean isPlaying() {
		return mPlaybackState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return mPlaybackState == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return mPlaybackState == PlaybackState.Stopped;
	}

	/**
	 * Whether the current track streams from the network rather than playing from a file.
	 */
	public boolean isStreaming() {
		return mPlayer.isNetworkSource();
	}

	/**
	 * Position in ms of a playing or paused track, else -1.
	 */
	public int getCurrentPosition() {
		return (mPlaybackState == PlaybackState.Playing || mPlaybackState == PlaybackState.Paused) ? mPlayer.getCurrentPosition() : -1;
	}

	public void seekTo(int position) {
		if (mPlayer.canPerform(MediaAction.SEEK_TO)) {
			mPlayer.seekTo(position);
			Intent broadcast = newBroadcast(BROADCAST_POSITION_CHANGED);
			broadcast.putExtra(EXTRA_SEEK_POSITION, position);
			broadcast.putExtra(EXTRA_DURATION, mDuration);
			sendBroadcast(broadcast);
		} else if (mPlaybackState == PlaybackState.Preparing) {
			mPendingSeek = position;
		}
	}

	/**
	 * Duration in ms of the track last prepared, 0 before any.
	 */
	public int getDuration() {
		return mDuration;
	}
}
