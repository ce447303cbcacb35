/*
 * Tests drive AudioService and SoundboardService through start intents. They check the player's
 * state and data source, the broadcasts sent, and the resume positions in the cache. setUp creates
 * an AudioCacheService and registers its binder for bindService, so the service under test and the
 * test read and write the same cache. It also prepares a three-item playlist: item 0 as the
 * expander builds it, item 1 the streamed EP and item 2 CACHED. start must run before send, and
 * every send idles the main looper so posted work has run before the asserts.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Both addresses are on the loopback host. EP always streams. CACHED plays from a temp file
	 * only after the cache marks it cached.
	 */
	static final String EP = "http://127.0.0.1/ep1.mp3", CACHED = "http://127.0.0.1/ep2.mp3";
	/**
	 * A is ACTION_PLAY with "PLAY" removed, so A + "PAUSE", A + "NEXT" and so on build the sibling
	 * actions. This only rebuilds ACTION_PLAY while "PLAY" occurs once in it, at the end.
	 */
	static final String A = AudioService.ACTION_PLAY.replace("PLAY", ""), SB = "com.mivorio.dev86290.app248382.soundboard.action.";
	final Application app = RuntimeEnvironment.getApplication();
	AudioCacheService cache;
	Playlist playlist;
	ServiceController<? extends AudioService> controller;
	AudioService s;

	@Before
	public void setUp() {
		// Every source reports a 10000 ms duration and no preparation delay, so idle(10000) plays
		// a track to completion.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// bindService for the AudioCacheService component now returns this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		playlist = new PlaylistExpander(app).setSource("Podcast4135/test").build();
		// Replacing index 1 needs the expanded playlist to hold at least two items, or set throws.
		// Item 0 is left as built and is played from a file descriptor.
		playlist.items.set(1, new AudioItem("Ep 1", EP, "", "", "", "", TrackType.REMOTE, null));
		playlist.items.add(new AudioItem("Ep 2", CACHED, "", "", "", "", TrackType.REMOTE, null));
	}

	void start(Class<? extends AudioService> type) {
		// Idling after create lets work posted in onCreate run before the playlist is handed over.
		controller = Robolectric.buildService(type).create();
		idle(0);
		s = controller.get();
		s.setPlaylist(playlist);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void send(String action, int track) {
		// Actions that take no track are sent with -1.
		controller.withIntent(new Intent(action).putExtra(AudioService.EXTRA_TRACK_INDEX, track)).startCommand(0, 1);
		idle(0);
	}

	DataSource source() {
		return shadowOf(s.mPlayer.mediaPlayer).getDataSource();
	}

	Intent last(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The scan runs from the newest broadcast back, so the latest match wins. Matching on the
		// suffix ignores the action's prefix. Returns null when nothing matches.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).getAction().endsWith(action)) return sent.get(i);
		}
		return null;
	}

	@Test
	public void playPlaysAssetCachedFileOrStream() throws IOException {
		start(AudioService.class);
		send(A + "PLAY", 0);
		assertEquals(PlayerState.STARTED, s.mPlayer.state);
		assertEquals(DataSourceType.FILE_DESCRIPTOR, s.mPlayer.dataSourceType);
		assertEquals("Playing", last("STATE_CHANGED").getStringExtra(AudioService.EXTRA_STATE));
		// Track 1 is not cached, so it is streamed by its URL.
		send(A + "PLAY", 1);
		assertEquals(DataSource.toDataSource(EP), source());
		assertTrue(s.isStreaming());
		File file = File.createTempFile("ep2", ".mp3");
		// Once the entry has a path and is flagged cached, track 2 plays from the local file
		// instead of the URL.
		cache.setItemPath(CACHED, file.getPath());
		cache.setItemCached(CACHED, true);
		send(A + "PLAY", 2);
		assertEquals(DataSource.toDataSource(file.getPath()), source());
		assertEquals(2, s.getCurrentIndex());
		assertEquals(2, last("TRACK_CHANGED").getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
	}

	@Test
	public void pauseResumeNextPrevStopAndPositions() {
		start(AudioService.class);
		send(A + "PLAY", 1);
		// Position broadcasts follow the looper clock, so 2000 ms of idling reports 2000.
		idle(2000);
		assertEquals(2000, last("POSITION_CHANGED").getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1));
		send(A + "PAUSE", -1);
		assertTrue(s.isPaused());
		assertEquals(PlayerState.PAUSED, s.mPlayer.state);
		// The resume position goes to the cache.
		assertEquals(2000, cache.getProgress(EP));
		send(A + "PLAY", 1);
		assertTrue(s.isPlaying());
		assertEquals(2000, s.getCurrentPosition());
		// NEXT from track 1 reaches track 2. It is not cached in this test, so it streams CACHED.
		send(A + "NEXT", -1);
		assertEquals(DataSource.toDataSource(CACHED), source());
		send(A + "PREV", -1);
		assertEquals(1, s.getCurrentIndex());
		// A track played before resumes where it was left.
		idle(0);
		assertEquals(2000, s.getCurrentPosition());
		send(A + "STOP", -1);
		assertTrue(s.isStopped());
		assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(AudioService.EXTRA_STATE));
	}

	@Test
	public void completionAdvancesUnderRepeatMode() {
		start(AudioService.class);
		send(A + "PLAY", 1);
		// One full duration completes track 1 and starts track 2. The next completes track 2, the
		// last, which stops and resets its stored progress to 0.
		idle(10000);
		assertEquals(2, s.getCurrentIndex());
		assertTrue(s.isPlaying());
		// No track after the last one.
		idle(10000);
		assertTrue(s.isStopped());
		assertEquals(0, cache.getProgress(CACHED));
		// With ALL_TRACKS, completing track 2 wraps to track 0.
		s.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(A + "PLAY", 2);
		idle(10000);
		assertEquals(0, s.getCurrentIndex());
		assertTrue(s.isPlaying());
	}

	@Test
	public void focusLossPausesUntilFocusReturns() {
		start(AudioService.class);
		send(A + "PLAY", 1);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The focus request's listener is the helper, so calling its callback directly simulates
		// the system's focus changes.
		assertSame(s.mAudioFocusHelper, shadowOf(audio).getLastAudioFocusRequest().listener);
		s.mAudioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(s.isPlaying());
		s.mAudioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(s.isPaused());
		s.mAudioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(s.isPlaying());
		// After the user's own pause, focus coming back does not resume.
		s.mAudioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		s.setUserInitiated(true);
		send(A + "PAUSE", -1);
		s.mAudioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(s.isPaused());
	}

	@Test
	public void failingSourceBroadcastsError() {
		// Setting EP as a data source now throws, and the error text is formatted with the track's
		// title.
		ShadowMediaPlayer.addException(DataSource.toDataSource(EP), new IOException("gone"));
		start(AudioService.class);
		send(A + "PLAY", 1);
		assertTrue(s.isStopped());
		assertEquals(app.getString(R.string.audio_error_playing, "Ep 1"),
				last("broadcast.ERROR").getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
	}

	@Test
	public void soundboardActions() {
		start(SoundboardService.class);
		// The asset: a stream's position would be estimated from the wall clock.
		send(SB + "PLAY", 0);
		// The sound has played 3000 ms before PLAY arrives again.
		idle(3000);
		// PLAY while playing restarts the sound.
		send(SB + "PLAY", 0);
		assertEquals(0, s.getCurrentPosition());
		assertTrue(s.isPlaying());
		send(SB + "PAUSE", -1);
		assertTrue(s.isPaused());
		// A second PAUSE toggles back to playing. Of the two PAUSE_IF_PLAYING intents, only the
		// first has an effect.
		send(SB + "PAUSE", -1);
		assertTrue(s.isPlaying());
		send(SB + "PAUSE_IF_PLAYING", -1);
		send(SB + "PAUSE_IF_PLAYING", -1);
		assertTrue(s.isPaused());
		send(SB + "PLAY_IF_PAUSED", -1);
		assertTrue(s.isPlaying());
		send(SB + "SKIP", -1);
		assertEquals(1, s.getCurrentIndex());
		idle(3000);
		// After 3000 ms on track 1, REWIND brings the position back under 100 ms.
		send(SB + "REWIND", -1);
		assertTrue(s.getCurrentPosition() < 100);
		// The URL action carries its address as the intent's data rather than as an extra.
		controller.withIntent(new Intent(SB + "URL", Uri.parse("http://127.0.0.1/live"))).startCommand(0, 2);
		idle(0);
		assertEquals(DataSource.toDataSource("http://127.0.0.1/live"), source());
		send(SB + "STOP", -1);
		assertTrue(s.isStopped());
	}
}
