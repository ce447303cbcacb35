/*
 * Tests cover the Podcast4135_Episode screen against a real AudioService and AudioCacheService,
 * wired through shadow bindService. A local HTTP server serves a 4096-byte audio body for the
 * one-episode playlist. Start intents the screen sends are only queued. deliver hands the
 * AudioService ones to the player, and runDownload runs the FileDownloader that the cache started,
 * then waits for the file. open publishes the playlist through Podcast4135_PlaylistManager before
 * building the activity, so each test controls which playlist the screen and the service end up
 * holding.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
	final Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	String url;
	AudioCacheService cache;
	AudioService player;
	Playlist playlist;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port; the URL is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ep.mp3", ex -> {
			ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// The declared length of 4096 is the file size the download test expects.
			ex.sendResponseHeaders(200, 4096);
			ex.getResponseBody().write(new byte[4096]);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ep.mp3";
		// A 60000 ms duration shows as "1:00" and sets the seek bar maximum.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// A binding is registered per intent, so a bindService call resolves only with the
		// matching action and component.
		bind("AudioCache.action.START", AudioCacheService.class, cache.onBind(null));
		player = Robolectric.buildService(AudioService.class).create().get();
		bind("audio.action.START", AudioService.class, player.onBind(null));
		playlist = list("pod");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	void bind(String action, Class<?> type, IBinder binder) {
		Intent intent = new Intent("com.mivorio.dev86290.app248382." + action, null, app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
	}

	Playlist list(String id) {
		Playlist p = new Playlist();
		p.id = id;
		// The description holds markup, which the screen shows as plain "All about it".
		p.items.add(new AudioItem("Episode one", url, "<b>All</b> about it", "Mon, 14 Dec 2026", "", "", TrackType.REMOTE, null));
		return p;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	Podcast4135_Episode open(Playlist list, int index) {
		// The current playlist is set statically. Passing null tests a screen opened with no
		// playlist.
		Podcast4135_PlaylistManager.setCurrentPlaylist(list);
		Intent intent = new Intent(app, Podcast4135_Episode.class).putExtra("TRACK_INDEX", index);
		Podcast4135_Episode e = Robolectric.buildActivity(Podcast4135_Episode.class, intent).setup().get();
		idle(0);
		return e;
	}

	/** Hands the started intents of a service class to it, as Android would. */
	Intent started(Class<?> type) {
		Intent i;
		// The loop removes intents for other classes from the queue and drops them. It returns the
		// first intent for the given class, or null once the queue is empty.
		while ((i = shadowOf(app).getNextStartedService()) != null && !i.getComponent().getClassName().equals(type.getName())) {
		}
		return i;
	}

	void click(Podcast4135_Episode e, int id) {
		e.findViewById(id).performClick();
		deliver();
	}

	void deliver() {
		// Every queued AudioService start is delivered in order, and then the looper runs what
		// they posted.
		for (Intent i; (i = started(AudioService.class)) != null; ) {
			player.onStartCommand(i, 0, 1);
		}
		idle(0);
	}

	/** Runs the download the cache service started, until the cache has it. */
	void runDownload() throws InterruptedException {
		// The download runs on another thread. The loop sleeps in real time and idles the looper
		// for at most about 10 s (100 × 100 ms). It does not fail on timeout, so a missing file
		// shows up in the later asserts.
		Robolectric.buildService(FileDownloader.class, started(FileDownloader.class)).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !cache.isDownloaded(url); i++) {
			Thread.sleep(100);
			idle(0);
		}
	}

	/** The options menu, made as the window makes it. */
	static Menu menu(Podcast4135_Episode e) {
		Menu menu = new RoboMenu(e);
		e.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static String text(Podcast4135_Episode e, int id) {
		return ((TextView) e.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTitleDateAndDescription() {
		Podcast4135_Episode e = open(playlist, 0);
		assertEquals("Episode one", text(e, R.id.episode_title));
		assertEquals("Mon, 14 Dec 2026", text(e, R.id.episode_date));
		assertEquals("All about it", text(e, R.id.episode_description));
	}

	@Test
	public void playStartsItAndSeekBarFollows() {
		player.setPlaylist(playlist);
		Podcast4135_Episode e = open(playlist, 0);
		assertFalse(player.isPlaying());
		click(e, R.id.play);
		assertTrue(player.isPlaying());
		assertEquals(url, player.getCurrentItem().getUri());
		assertEquals(60000, e.seekBar.getMax());
		assertEquals("1:00", text(e, R.id.time_total));
		assertEquals(app.getString(R.string.episode_status_playing), text(e, R.id.episode_status));
		idle(3000);
		// Progress is only checked to within 50 ms of the 3000 ms of idling.
		assertEquals(3000, e.seekBar.getProgress(), 50);
		assertEquals("0:03", text(e, R.id.time_current));
		// A drag seeks the player and stores the resume position.
		shadowOf(e.seekBar).getOnSeekBarChangeListener().onProgressChanged(e.seekBar, 30000, true);
		idle(0);
		assertEquals(30000, player.getCurrentPosition());
		assertEquals(30000, cache.getProgress(url));
		assertEquals("0:30", text(e, R.id.time_current));
	}

	@Test
	public void pausePausesAndTimeBlinks() {
		player.setPlaylist(playlist);
		Podcast4135_Episode e = open(playlist, 0);
		click(e, R.id.play);
		idle(2000);
		click(e, R.id.pause);
		assertTrue(player.isPaused());
		assertEquals(app.getString(R.string.episode_status_paused), text(e, R.id.episode_status));
		// While paused the current time blinks every 500 ms: hidden at once, shown after 500 ms,
		// hidden again after 1000 ms.
		assertEquals(View.INVISIBLE, e.currentTimeText.getVisibility());
		idle(500);
		assertEquals(View.VISIBLE, e.currentTimeText.getVisibility());
		idle(500);
		assertEquals(View.INVISIBLE, e.currentTimeText.getVisibility());
		// The timer stopped with the player.
		int paused = e.seekBar.getProgress();
		idle(3000);
		assertEquals(paused, e.seekBar.getProgress());
		click(e, R.id.play);
		assertEquals(View.VISIBLE, e.currentTimeText.getVisibility());
	}

	@Test
	public void downloadStoresItAndMenuThenOffersDelete() throws Exception {
		player.setPlaylist(playlist);
		Podcast4135_Episode e = open(playlist, 0);
		Menu menu = menu(e);
		assertTrue(menu.findItem(R.id.download).isVisible());
		assertFalse(menu.findItem(R.id.delete).isVisible());
		shadowOf(e).clickMenuItem(R.id.download);
		runDownload();
		assertEquals(4096, new File(cache.getFilePath(url)).length());
		assertTrue(menu.findItem(R.id.delete).isVisible());
		assertFalse(menu.findItem(R.id.download).isVisible());
		assertEquals(app.getString(R.string.episode_status_downloaded), text(e, R.id.episode_status));
	}

	@Test
	public void downloadAndPlayModeDownloadsThenPlaysTheFile() throws Exception {
		// In this mode, pressing play downloads first. The start that follows the download plays
		// the local file, which is why isStreaming is false.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("playback_mode", "DOWNLOAD_AND_PLAY").commit();
		player.setPlaylist(playlist);
		Podcast4135_Episode e = open(playlist, 0);
		e.findViewById(R.id.play).performClick();
		runDownload();
		deliver();
		assertTrue(player.isPlaying());
		assertFalse(player.isStreaming());
	}

	@Test
	public void indexPastTheListShowsNoEpisode() {
		player.setPlaylist(playlist);
		// Index 5 is past the one-item list. The title shows "not found", play does nothing and
		// download stays hidden.
		Podcast4135_Episode e = open(playlist, 5);
		assertEquals(app.getString(R.string.episode_not_found), text(e, R.id.episode_title));
		click(e, R.id.play);
		assertFalse(player.isPlaying());
		assertFalse(menu(e).findItem(R.id.download).isVisible());
	}

	/** Opens the screen on a player that holds the given playlist, playing it or not. */
	Podcast4135_Episode openOn(Playlist held, boolean playing) {
		// The service holds the given playlist, but the screen always opens on the test's own
		// playlist at index 0. When playing, the player runs 2000 ms before the screen opens.
		player.setPlaylist(held);
		if (playing) {
			player.play();
			idle(2000);
		}
		return open(playlist, 0);
	}

	@Test
	public void emptyPlayerGetsThePlaylistAndPlays() {
		// The service holds no playlist, so opening the screen gives it this one and starts
		// playback.
		open(playlist, 0);
		assertSame(playlist, player.getPlaylist());
		assertTrue(player.isPlaying());
	}

	@Test
	public void equivalentPlaylistIsSwappedForTheService() {
		// Same id "pod" but a different object: the screen takes the service's instance and does
		// not start playback.
		Playlist held = list("pod");
		assertSame(held, openOn(held, false).playlist);
		assertFalse(player.isPlaying());
	}

	@Test
	public void anotherPlaylistIsReplacedOnlyWhenInactive() {
		// A playlist with another id that is playing is left in the service. Once STOP leaves it
		// inactive, opening the screen replaces it and plays.
		Playlist other = list("other");
		assertSame(playlist, openOn(other, true).playlist);
		assertSame(other, player.getPlaylist());
		player.onStartCommand(new Intent(AudioService.ACTION_STOP), 0, 1);
		open(playlist, 0);
		assertSame(playlist, player.getPlaylist());
		assertTrue(player.isPlaying());
	}

	@Test
	public void playerPausedOnTheEpisodeShowsItsPosition() {
		player.setPlaylist(playlist);
		player.play();
		idle(4000);
		player.onStartCommand(new Intent(AudioService.ACTION_PAUSE), 0, 1);
		Podcast4135_Episode e = open(playlist, 0);
		assertEquals("0:04", text(e, R.id.time_current));
		assertEquals(app.getString(R.string.episode_status_paused), text(e, R.id.episode_status));
	}

	@Test
	public void withoutPlaylistAdoptsTheServicesOnlyWhenItRepeatsAll() {
		// With no playlist passed in, the screen leaves its playlist null at first. It adopts the
		// service's playlist once that repeats all tracks. With index -1 it then shows track 0,
		// the one set current.
		playlist.episodeActivityName = Podcast4135_Episode.class.getName();
		playlist.setCurrentTrack(0);
		player.setPlaylist(playlist);
		assertNull(open(null, 0).playlist);
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		Podcast4135_Episode e = open(null, -1);
		assertSame(playlist, e.playlist);
		assertEquals("Episode one", text(e, R.id.episode_title));
	}

	@Test
	public void anotherEpisodesPlayerLeavesTheSeekBarAlone() {
		// The 3000 ms duration is shorter than the stored progress, and the "?2" query makes a
		// second cache key that the same server path answers.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		String other = url + "?2";
		playlist.items.add(new AudioItem("Episode two", other, "", "", "", "", TrackType.REMOTE, null));
		cache.setItemProgress(other, 2000);
		player.setPlaylist(playlist);
		player.play();
		idle(1000);
		player.onStartCommand(new Intent(AudioService.ACTION_PAUSE), 0, 1);
		Podcast4135_Episode e = open(playlist, 1);
		// The player is paused on track 0 at 1000 ms. The screen for track 1 keeps its bar at 0,
		// shows the cached 2000 as "0:02", and a drag changes neither the cache nor the player.
		assertEquals(0, e.seekBar.getProgress());
		assertEquals("0:02", text(e, R.id.time_current));
		shadowOf(e.seekBar).getOnSeekBarChangeListener().onProgressChanged(e.seekBar, 50, true);
		assertEquals(2000, cache.getProgress(other));
		assertEquals("0:02", text(e, R.id.time_current));
		assertEquals(1000, player.getCurrentPosition());
	}

	@Test
	public void cacheGivesStatusAndResumePositionUnlessThePlayerHoldsTheEpisode() {
		// The service holds the playlist with no current track, so the time and status come from
		// the cache: 9000 ms shows as "0:09". Once track 0 is current, the player's own position
		// of 0 is shown instead.
		cache.setItemProgressStatus(url, 9000, CacheStatus.DOWNLOADED);
		Podcast4135_Episode e = openOn(playlist, false);
		assertEquals("0:09", text(e, R.id.time_current));
		assertEquals(app.getString(R.string.episode_status_downloaded), text(e, R.id.episode_status));
		// The player holding the episode reports its progress itself.
		playlist.setCurrentTrack(0);
		assertEquals("0:00", text(openOn(playlist, false), R.id.time_current));
		e = openOn(playlist, true);
		assertEquals(app.getString(R.string.episode_status_playing), text(e, R.id.episode_status));
	}
}
