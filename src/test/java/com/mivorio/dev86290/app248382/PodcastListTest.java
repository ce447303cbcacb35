/*
 * Robolectric tests of the podcast list screen Podcast4135 and the services around it. A local
 * HttpServer is made the JVM's http proxy; it serves a 30-episode feed for any path and a short
 * metadata stream under /live. setUp creates one AudioCacheService and one AudioService and
 * registers their binders for the intents the screen binds with, so tests can inspect both
 * directly. Robolectric only records started services, so runManager drains that queue and runs
 * each playlist manager by hand, and service(action) drains it to find one start. The tests then
 * drive menus, buttons, context items and broadcasts and check the intents or service state that
 * result.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.view.View;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** The podcast list with its feed served on 127.0.0.1 (the feed address reaches it through the JVM http proxy). */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
	/**
	 * Prefix for actions, extras and preference names, as in P + audio.action.PLAY.
	 */
	static final String P = "com.mivorio.dev86290.app248382.";
	/**
	 * Episode i's enclosure URL is EP + i + .mp3, matching what the served feed writes.
	 */
	static final String EP = "http://podcast.example.com/ep";
	HttpServer server;
	/**
	 * Counts feed requests, which tells whether opening the screen fetched the feed again or
	 * reused the saved list.
	 */
	int feedHits;
	Application app;
	AudioCacheService cache;
	AudioService player;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			feedHits++;
			StringBuilder feed = new StringBuilder("<rss version=\"2.0\"><channel><title>P</title>");
			for (int i = 1; i <= 30; i++) {
				// Only episode 9 gets a date in a form other than the day, date and time form of
				// the rest; the share test relies on that.
				feed.append("<item><title>Episode " + i + "</title><pubDate>" + (i == 9 ? "Sunday 20 December 2026" : "Fri, 11 Dec 2026 10:00:00 GMT") + "</pubDate>"
						+ "<enclosure url=\"" + EP + i + ".mp3\" type=\"audio/mpeg\" length=\"9\"/></item>");
			}
			byte[] body = feed.append("</channel></rss>").toString().getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/live", ex -> {
			// 8 audio bytes, then a metadata block of 2 x 16 bytes.
			byte[] body = "12345678\2StreamTitle='Song';".getBytes("UTF-8");
			ex.getResponseHeaders().add("icy-name", "Station");
			// This header says metadata follows every 8 audio bytes, so the reader takes the ninth
			// byte as the metadata length.
			ex.getResponseHeaders().add("icy-metaint", "8");
			// 41 = 8 audio bytes + 1 length byte + 32 metadata bytes. copyOf pads the shorter text
			// with zero bytes to fill the block.
			ex.sendResponseHeaders(200, 41);
			ex.getResponseBody().write(java.util.Arrays.copyOf(body, 41));
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		app = RuntimeEnvironment.getApplication();
		// Registering each service's binder makes the screen's binds connect to these very
		// instances.
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		bind(AudioCacheService.class, "AudioCache.action.START", cache.onBind(null));
		player = Robolectric.buildService(AudioService.class).create().get();
		bind(AudioService.class, "audio.action.START", player.onBind(null));
		// The player is registered under both actions, so a bind with either intent reaches the
		// same instance.
		bind(AudioService.class, "audio.action.PLAY", player.onBind(null));
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void bind(Class<?> service, String action, IBinder binder) {
		// Robolectric matches a bind by the intent, so this one must equal the screen's: same
		// action, no data and the same component.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action, null, app, service),
				new ComponentName(app, service), binder);
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for up to 10 s, idling the main looper each round so posted work runs.
		// The final idle flushes whatever the last check's state change posted.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	Intent nextService() {
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	/** Runs the playlist manager intents the screen started, as Android delivers them. */
	void runManager() throws Exception {
		// Other started services are taken off the queue and dropped. Each manager intent gets a
		// fresh service, which runs to its stopSelf before the loop goes on.
		for (Intent i; (i = nextService()) != null; ) {
			if (i.getComponent().getClassName().endsWith("PlaylistManager")) {
				Podcast4135_PlaylistManager manager = Robolectric.buildService(Podcast4135_PlaylistManager.class, i).create().get();
				manager.onStartCommand(i, 0, 1);
				await(() -> shadowOf(manager).isStoppedBySelf());
			}
		}
	}

	/** The next started service with this action (null: a download), skipping other starts and binds; or null. */
	Intent service(String action) {
		for (Intent i; (i = nextService()) != null; ) {
			// A null action picks the first start aimed at a FileDownloader component, because
			// download intents are told apart by component.
			if (action == null ? i.getComponent().getClassName().endsWith("FileDownloader") : action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	Podcast4135 open() throws Exception {
		Podcast4135 screen = Robolectric.buildActivity(Podcast4135.class).setup().get();
		// Building the screen only queues the manager intents; running them fills the list.
		runManager();
		return screen;
	}

	static String title(Podcast4135 s, int i) {
		return ((AudioItem) s.getListAdapter().getItem(i)).getTitle();
	}

	static ContextMenuBuilder menu(Podcast4135 s, int pos) {
		// Builds a row's context menu as a long press would, with an AdapterContextMenuInfo whose
		// position and id both equal pos.
		ContextMenuBuilder menu = new ContextMenuBuilder(s);
		s.onCreateContextMenu(menu, s.getListView(), new AdapterView.AdapterContextMenuInfo(null, pos, pos));
		return menu;
	}

	static String groups(Podcast4135 s, int pos) {
		ContextMenuBuilder menu = menu(s, pos);
		StringBuilder groups = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			// The space-joined group ids in menu order show which actions are offered, for example
			// 11 12 14 6 4 for a plain remote episode.
			groups.append(" ").append(menu.getItem(i).getGroupId());
		}
		return groups.toString().trim();
	}

	static void select(Podcast4135 s, int group, int pos) {
		// Only the group id and item id matter. The item id carries the row position, so select(s,
		// 14, 3) applies group 14's action to row 3.
		MenuItem item = new ContextMenuBuilder(s).add(group, pos, 0, "");
		assertTrue(s.onContextItemSelected(item));
	}

	@Test
	public void launcherShowsTheFeedsEpisodesCachedForADayAndRefreshExpandsAgain() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.getListView().layout(0, 0, 480, 1600);
		// Row 0 of the home list opens the podcast screen, and the intent it starts is used to
		// build that screen.
		shadowOf(home.getListView()).performItemClick(0);
		Podcast4135 s = Robolectric.buildActivity(Podcast4135.class, shadowOf(home).getNextStartedActivity()).setup().get();
		runManager();
		// 31 rows: the bundled Welcome track and then the 30 feed episodes.
		assertEquals(31, s.getListAdapter().getCount());
		assertEquals("Welcome", title(s, 0));
		assertEquals("Episode 30", title(s, 30));
		assertEquals(1, feedHits);

		// A second open within the day reuses the saved list, so the feed count stays at 1.
		Podcast4135 again = open();
		assertEquals(31, again.getListAdapter().getCount());
		assertEquals(1, feedHits);

		MenuBuilder menu = new MenuBuilder(again);
		again.onCreateOptionsMenu(menu);
		assertTrue(shadowOf(again).clickMenuItem(R.id.refresh));
		// The refresh item carries an action view while the manager runs; it is cleared once the
		// refresh finishes.
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		runManager();
		assertEquals(2, feedHits);
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertEquals("Episode 1", title(again, 1));
	}

	@Test
	public void tappingAnEpisodeOpensItAndTheListPositionSurvivesARestart() throws Exception {
		ActivityController<Podcast4135> c = Robolectric.buildActivity(Podcast4135.class).setup();
		runManager();
		Podcast4135 s = c.get();
		ListView list = s.getListView();
		shadowOf(list).performItemClick(2);
		Intent episode = shadowOf(s).getNextStartedActivity();
		assertEquals(Podcast4135_Episode.class.getName(), episode.getComponent().getClassName());
		assertEquals(2, episode.getIntExtra("TRACK_INDEX", -1));
		// The screen shows the manager's current playlist object itself.
		assertSame(s.playlist, Podcast4135_PlaylistManager.getCurrentPlaylist());

		// Position 20 must survive a full pause, stop and destroy and come back in a newly opened
		// screen.
		list.setSelection(20);
		ShadowLooper.idleMainLooper();
		assertEquals(20, list.getFirstVisiblePosition());
		c.pause().stop().destroy();
		Podcast4135 restarted = open();
		assertEquals(20, restarted.getListView().getFirstVisiblePosition());
	}

	void assertPlays(int track) {
		assertEquals(track, service(P + "audio.action.PLAY").getIntExtra(P + "extra.TRACK_INDEX", -1));
	}

	@Test
	public void buttonsDriveTheServiceOrMoveTheListAndSetRepeat() throws Exception {
		Podcast4135 s = open();
		// Binding hands the screen's list to the player, so the buttons act through the service.
		assertSame(s.playlist, player.getPlaylist());
		s.findViewById(R.id.next).performClick();
		assertNotNull(service(P + "audio.action.NEXT"));
		s.findViewById(R.id.prev).performClick();
		assertNotNull(service(P + "audio.action.PREV"));
		// Play sends the current track's index, here 3, with the PLAY action.
		s.playlist.setCurrentTrack(3);
		s.findViewById(R.id.play).performClick();
		assertPlays(3);
		s.findViewById(R.id.pause).performClick();
		assertNotNull(service(P + "audio.action.PAUSE"));
		s.findViewById(R.id.stop).performClick();
		assertNotNull(service(P + "audio.action.STOP"));

		// While the service plays another list, prev and next only move this list's current track.
		Playlist other = new Playlist();
		other.id = "other";
		player.setPlaylist(other);
		s.findViewById(R.id.next).performClick();
		// Next moves the screen's own current track from 3 to 4.
		assertEquals(4, s.playlist.getCurrentTrackIndex());
		assertNull(service(P + "audio.action.NEXT"));

		// The repeat box steps OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast on each
		// step checked here.
		s.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(s.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ONE_TRACK, s.playlist.getRepeatMode());
		s.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ALL_TRACKS, s.playlist.getRepeatMode());
		s.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(s.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.OFF, s.playlist.getRepeatMode());
	}

	@Test
	public void contextMenuEntriesDoTheirJobs() throws Exception {
		Podcast4135 s = open();
		// Group 12 downloads without autoplay, group 11 downloads with autoplay, and group 13
		// cancels a running download.
		select(s, 12, 1);
		Intent download = service(null);
		assertEquals(EP + "1.mp3", download.getStringExtra(P + "extra.FROM_URI"));
		assertFalse(download.getBooleanExtra(P + "extra.AUTOPLAY", true));
		select(s, 11, 2);
		assertTrue(service(null).getBooleanExtra(P + "extra.AUTOPLAY", false));
		// With the cache reporting the item as downloading, group 13 sends a FileDownloader
		// cancel.
		cache.setItemStatus(EP + "1.mp3", CacheStatus.DOWNLOADING);
		select(s, 13, 1);
		assertNotNull(service(P + "FileDownloader.action.CANCEL"));

		// Groups 14 and 15 both start playback of the chosen row; group 16 pauses and group 17
		// stops.
		select(s, 14, 3);
		assertPlays(3);
		select(s, 15, 4);
		assertPlays(4);
		select(s, 16, 4);
		assertNotNull(service(P + "audio.action.PAUSE"));
		select(s, 17, 4);
		assertNotNull(service(P + "audio.action.STOP"));

		// Group 18 resets a stream's stored progress, here 5000, to 0.
		cache.setItemProgress(EP + "5.mp3", 5000);
		select(s, 18, 5);
		assertEquals(0, cache.getProgress(EP + "5.mp3"));

		// Group 19 deletes the downloaded file asynchronously, so the wait needs both the file
		// gone and a toast shown.
		File file = new File(app.getFilesDir(), "ep6.mp3");
		assertTrue(file.createNewFile());
		cache.setItemPath(EP + "6.mp3", file.getPath());
		cache.setItemCached(EP + "6.mp3", true);
		select(s, 19, 6);
		await(() -> !file.exists() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(s.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());

		// Group 4 shares a text of the title, the channel in brackets with the date it could read,
		// and the URL.
		select(s, 4, 7);
		Intent share = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Episode 7 (P, Dec 11, 2026) " + EP + "7.mp3", share.getStringExtra(Intent.EXTRA_TEXT));
		// A date in a form the list does not read is left out.
		select(s, 4, 9);
		assertEquals("Listening to Episode 9 (P) " + EP + "9.mp3", shadowOf(s).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// Group 6 shows the track info dialog, number 2, and the screen raises showingTrackInfo
		// once the dialog is up.
		select(s, 6, 8);
		await(() -> s.showingTrackInfo);
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
		assertEquals("Episode 8", title.getText().toString());

		// Removing the dialog and clearing the flag lets the next info request show again.
		s.removeDialog(2);
		s.showingTrackInfo = false;
		select(s, 6, 0);
		await(() -> s.showingTrackInfo);
		assertEquals("Welcome", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
		// A live stream's track info is its station name and title.
		s.removeDialog(2);
		s.showingTrackInfo = false;
		// The appended item is row 31, after the feed's 31 rows, and points at the /live handler.
		// Its header and metadata give Station and Song joined by a newline.
		s.playlist.items.add(new AudioItem("Radio", "http://127.0.0.1:" + server.getAddress().getPort() + "/live", "", "", "", "", TrackType.LIVE_STREAM, null));
		select(s, 6, 31);
		await(() -> s.showingTrackInfo);
		TextView station = ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
		assertEquals("Station\nSong", station.getText().toString());
	}

	@Test
	public void optionsMenuItemsWork() throws Exception {
		Podcast4135 s = open();
		MenuBuilder menu = new MenuBuilder(s);
		s.onCreateOptionsMenu(menu);
		// The options menu has no share item. goto_current_track exists but stays hidden while no
		// track is current.
		assertNull(menu.findItem(R.id.share));
		s.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.goto_current_track).isVisible());
		// Clicking the hidden item still runs its handler, which toasts that no track is current.
		assertTrue(shadowOf(s).clickMenuItem(R.id.goto_current_track));
		assertEquals(s.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		s.playlist.setCurrentTrack(2);
		s.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.goto_current_track).isVisible());
		assertTrue(shadowOf(s).clickMenuItem(R.id.goto_current_track));
		assertEquals(2, shadowOf(s).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));

		assertTrue(shadowOf(s).clickMenuItem(R.id.stop));
		assertNotNull(service(P + "audio.action.STOP"));
		assertTrue(shadowOf(s).clickMenuItem(R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, s.playlist.getRepeatMode());
		// The repeat choice persists as the enum name under REPEAT_MODE in the SoundBoardActivity
		// preferences.
		assertEquals("ALL_TRACKS", s.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));

		assertTrue(shadowOf(s).clickMenuItem(R.id.preferences));
		Intent prefs = shadowOf(s).getNextStartedActivity();
		PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, prefs).setup().get();
		((android.preference.ListPreference) screen.findPreference("playback_mode")).setValue("DOWNLOAD_AND_PLAY");
		// The value set on the list preference is persisted, and getPlaybackMode reads it back as
		// the enum.
		assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlaybackMode(s));
		assertTrue(screen.findPreference("analytics").getOnPreferenceChangeListener() instanceof AnalyticsPrefChangeListener);
	}

	@Test
	public void contextMenuOffersWhatTheCacheStateAllows() throws Exception {
		Podcast4135 s = open();
		String uri = EP + "1.mp3";
		// An uncached remote episode offers 11, 12 and 14, then 6 and 4, which every row shown
		// here gets.
		assertEquals("11 12 14 6 4", groups(s, 1));
		cache.setItemStatus(uri, CacheStatus.QUEUED);
		// While queued, only 14 remains of the cache actions. While downloading, 13 takes its
		// place and the row shows its progress bar.
		assertEquals("14 6 4", groups(s, 1));
		cache.setItemStatus(uri, CacheStatus.DOWNLOADING);
		assertEquals("13 6 4", groups(s, 1));
		View row = s.getListAdapter().getView(1, null, s.getListView());
		assertEquals("Downloading", ((TextView) row.findViewById(R.id.row_status)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.row_progress).getVisibility());
		cache.setItemStatus(uri, CacheStatus.STREAMING);
		cache.setItemProgress(uri, 5000);
		// Streaming with stored progress offers 12 and 18, and cached offers 15, 18 and 19. Row 0,
		// the asset, offers 15. With no cache service, only 6 and 4 remain.
		assertEquals("12 18 6 4", groups(s, 1));
		cache.setItemCached(uri, true);
		assertEquals("15 18 19 6 4", groups(s, 1));
		assertEquals("15 6 4", groups(s, 0));
		s.audioCacheService = null;
		assertEquals("6 4", groups(s, 1));
	}

	static String status(Podcast4135 s, int i) {
		// Builds the row afresh from the adapter, so the text reflects the current cache and
		// player state.
		return ((TextView) s.getListAdapter().getView(i, null, s.getListView()).findViewById(R.id.row_status)).getText().toString();
	}

	@Test
	public void rowsShowThePlayersStatusFromAFirstOpenAndLeaveIt() throws Exception {
		// Every source reports a 10000 ms duration, so the shadow player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		Podcast4135 s = open();
		select(s, 14, 1);
		// The PLAY intent from the context item runs on the bound player by hand, and the row then
		// reads Streaming.
		player.onStartCommand(service(P + "audio.action.PLAY"), 0, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("Streaming", status(s, 1));
		select(s, 14, 2);
		player.onStartCommand(service(P + "audio.action.PLAY"), 0, 2);
		ShadowLooper.idleMainLooper();
		assertEquals("Streaming", status(s, 2));
		// The status follows the player: row 1's text is cleared once row 2 plays.
		assertEquals("", status(s, 1));
	}

	/** A service whose current track the test sets. */
	public static class Player extends AudioService {
		/**
		 * Returned by getCurrentItem, so the test chooses which track the service reports as
		 * current.
		 */
		AudioItem current;

		@Override
		public AudioItem getCurrentItem() {
			return current;
		}
	}

	static Playlist list(String id, String... uris) {
		Playlist list = new Playlist();
		list.id = id;
		for (String uri : uris) {
			// The URI and title are both the given string, so tracks are told apart by URI.
			list.items.add(new AudioItem(uri, uri, "", "", "", "", TrackType.REMOTE, null));
		}
		return list;
	}

	@Test
	public void syncKeepsTheServicesTrackInTheNewList() {
		Player service = Robolectric.buildService(Player.class).create().get();
		// The screen is instantiated directly with no lifecycle and is given the service through
		// its field.
		Podcast4135 screen = new Podcast4135();
		screen.audioService = service;
		Playlist old = list("x", "a", "b", "c");
		old.setCurrentTrack(1);
		old.setRepeatMode(RepeatMode.ALL_TRACKS);
		service.setPlaylist(old);
		service.current = old.getItem(1);
		// The same track at the same index keeps its index; the service's state is restored.
		Playlist fresh = screen.playlist = list("x", "a", "b", "c");
		// Same id x, so the service adopts the fresh list at the old index 1 with the old repeat
		// mode.
		Podcast4135.syncPlaylistFromService(screen, fresh);
		assertEquals(1, fresh.getCurrentTrackIndex());
		assertEquals(RepeatMode.ALL_TRACKS, fresh.getRepeatMode());
		assertSame(fresh, service.getPlaylist());
		// Moved: found by identity, else by URI.
		service.setPlaylist(old);
		Playlist moved = screen.playlist = list("x", "c", "d");
		// The very AudioItem object sits at index 2, where the identity match finds it.
		moved.items.add(service.current);
		Podcast4135.syncPlaylistFromService(screen, moved);
		assertEquals(2, moved.getCurrentTrackIndex());
		service.setPlaylist(old);
		Playlist byUri = screen.playlist = list("x", "b", "c");
		// No identical object is present, so b, found by the current item's URI, gives index 0.
		Podcast4135.syncPlaylistFromService(screen, byUri);
		assertEquals(0, byUri.getCurrentTrackIndex());
		// Another list keeps playing; an empty service takes the new list as it is.
		service.setPlaylist(old);
		// Id y differs, so the service keeps old and the new list has no current track, -1. With
		// no list in the service, the new list is adopted as it is.
		Playlist foreign = screen.playlist = list("y", "b");
		Podcast4135.syncPlaylistFromService(screen, foreign);
		assertSame(old, service.getPlaylist());
		assertEquals(-1, foreign.getCurrentTrackIndex());
		service.setPlaylist(null);
		Podcast4135.syncPlaylistFromService(screen, foreign);
		assertSame(foreign, service.getPlaylist());
	}

	/** Broadcasts the action with String extras (name, value, ...) and AUTOPLAY set. */
	void send(String action, String... extras) {
		// Every broadcast sets AUTOPLAY, which the DOWNLOADED case needs in order to start
		// playback.
		Intent intent = new Intent(P + action).putExtra(P + "extra.AUTOPLAY", true);
		for (int i = 0; i < extras.length; i += 2) {
			// Extras come in name and value pairs under the extra prefix, so (ERROR_MESSAGE,
			// failed) becomes P + extra.ERROR_MESSAGE = failed.
			intent.putExtra(P + "extra." + extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void receiversIgnoreWhatIsNotTheirs() throws Exception {
		Podcast4135 s = open();
		TextView title = (TextView) s.findViewById(R.id.track_title);
		send("broadcast.ERROR", "ERROR_MESSAGE", "failed");
		assertEquals("failed", title.getText().toString());
		// Once the player holds another list, error broadcasts no longer change this screen's
		// title.
		player.setPlaylist(list("other"));
		send("broadcast.ERROR", "ERROR_MESSAGE", "ignored");
		assertEquals("failed", title.getText().toString());

		// Deleting a URI outside this list shows no toast.
		send("AudioCache.broadcast.DELETED", "FROM_URI", "http://elsewhere/x.mp3");
		assertNull(ShadowToast.getTextOfLatestToast());
		// Only the cache file named for this screen, Podcast4135_cache.dat, starts a cache load
		// task.
		send("AudioCache.broadcast.LOADED", "FILENAME", "Other_cache.dat");
		assertNull(s.cacheLoadTask);
		// The cache update marks a downloaded file that is gone as not cached.
		cache.setItemPath(EP + "3.mp3", "/no/such/file.mp3");
		cache.setItemCached(EP + "3.mp3", true);
		send("AudioCache.broadcast.LOADED", "FILENAME", "Podcast4135_cache.dat");
		assertNotNull(s.cacheLoadTask);
		// The load task finds the stored path missing and clears the downloaded state.
		await(() -> !cache.isDownloaded(EP + "3.mp3"));

		send("AudioCache.broadcast.DOWNLOADED", "FROM_URI", "http://elsewhere/x.mp3");
		// A finished download outside this list plays nothing, while episode 2's download
		// autoplays index 2.
		assertNull(service(P + "audio.action.PLAY"));
		send("AudioCache.broadcast.DOWNLOADED", "FROM_URI", EP + "2.mp3");
		assertPlays(2);
	}

	@Test
	public void ringtoneServiceCopiesTheTrackAndSetsIt() throws Exception {
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(P + "SetRingtoneService.AUDIO_ITEM", new AudioItem("Welcome", "welcome.wav", "", "", "", "", TrackType.ASSET, null))
				.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "Podcast4135")
				.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
		// The service works in the background and broadcasts RINGTONE_SET when done, which the
		// wait below detects.
		Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
		await(() -> shadowOf(app).getBroadcastIntents().size() > 0);
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", shadowOf(app).getBroadcastIntents().get(0).getAction());
		android.net.Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		byte[] copy = new byte[4096];
		// The default alarm URI now opens onto the copied data, and its first read must return the
		// expected byte count.
		assertEquals(2044, app.getContentResolver().openInputStream(alarm).read(copy));
	}
}
