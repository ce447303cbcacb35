/*
 * Tests Podcast4135_PlaylistManager as a started service. Each test sends intents through one
 * ServiceController and reads the manager's broadcasts in order with next(). A local HttpServer is
 * made the JVM's http proxy, so every feed request the manager makes lands in its handler. The
 * handler records the path, signals requested, waits on block and answers with the feed field.
 * Each test starts with a current playlist from a PlaylistExpander for source Podcast4135/pl, and
 * tearDown releases the block, stops the server and clears the proxy properties.
 */
package com.mivorio.dev86290.app248382;

import static com.mivorio.dev86290.app248382.Podcast4135_PlaylistManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Three items: two audio enclosures under a channel author, one of which sets its own author,
	 * and a video enclosure that expansion must skip.
	 */
	static final String FEED = "<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Show</title>"
			+ "<itunes:author>Host</itunes:author><item><title>One</title><enclosure url=\"http://podcast.example.com/1.mp3\" type=\"audio/mpeg\" length=\"9\"/></item>"
			+ "<item><title>Clip</title><enclosure url=\"http://podcast.example.com/v.mp4\" type=\"video/mp4\"/></item>"
			+ "<item><title>Two</title><itunes:author>Guest</itunes:author><enclosure url=\"http://podcast.example.com/2.mp3\" type=\"audio/mpeg\"/></item></channel></rss>";
	/**
	 * One hour in milliseconds, used for file ages around the one-day limit.
	 */
	static final long HOUR = 3600000L;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Released by the first request, so a test can wait until the manager is mid-fetch.
	 */
	final CountDownLatch requested = new CountDownLatch(1);
	/**
	 * A count of zero lets answers go out at once; a test swaps in a count of 1 to hold the
	 * response. Volatile because the server's handler thread reads it.
	 */
	volatile CountDownLatch block = new CountDownLatch(0);
	volatile String feed = FEED;
	String path;
	HttpServer server;
	ServiceController<Podcast4135_PlaylistManager> controller;
	/**
	 * seen is how many broadcasts next() has already returned. startId grows by one per send, so
	 * each start command gets its own id.
	 */
	int seen, startId;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			path = exchange.getRequestURI().getPath();
			requested.countDown();
			try {
				// The wait is capped at 10 s, so an unreleased block still yields an answer; on
				// interrupt the exchange gets no response.
				block.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
			byte[] body = feed.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// With the proxy pointed here, any plain http URL, whatever its host, is fetched from this
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		setCurrentPlaylist(new PlaylistExpander(app).setSource("Podcast4135/pl").setEpisodeActivity("E").build());
	}

	@After
	public void tearDown() {
		block.countDown();
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void send(Intent intent) {
		// The first intent creates the service and later ones reuse it, so state such as the
		// cancel flag carries across sends.
		controller = controller == null ? Robolectric.buildService(Podcast4135_PlaylistManager.class, intent).create() : controller.withIntent(intent);
		controller.startCommand(0, ++startId);
	}

	Intent load(String file) {
		return new Intent(ACTION_LOAD).putExtra(EXTRA_FILENAME, file);
	}

	Intent expand() {
		// The resource arrays supply the built-in tracks. The expanded list is then saved to
		// pl.json, the file the load intents read back.
		return new Intent(ACTION_EXPAND).putExtra(EXTRA_FILES_RES_ID, R.array.Podcast4135_track_files)
				.putExtra(EXTRA_TITLES_RES_ID, R.array.Podcast4135_track_titles)
				.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Podcast4135_track_descriptions)
				.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Podcast4135_track_types)
				.putExtra(EXTRA_FILENAME, "pl.json").putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
	}

	/** The next broadcast of the manager, waiting up to 10 s. */
	Intent next() throws InterruptedException {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Polls 200 times at 50 ms, about 10 s. Each round idles the main looper so pending
		// broadcasts get recorded.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (sent.size() > seen) return sent.get(seen++);
			Thread.sleep(50);
		}
		throw new AssertionError("no broadcast");
	}

	void write(String file, long age) throws Exception {
		try (OutputStream out = app.openFileOutput(file, 0)) {
			// The timestamp is now minus age, so a negative age writes a time ahead of now; the
			// stored playlist has no tracks.
			out.write(("{\"timestamp\":" + (System.currentTimeMillis() - age) + ",\"playlist\":{\"id\":\"pl\",\"tracks\":[]}}").getBytes());
		}
	}

	@Test
	public void expandTakesFeedEpisodesThenSavesAndLoads() throws Exception {
		send(expand());
		assertEquals(ACTION_PLAYLIST_EXPANDED, next().getAction());
		assertEquals(ACTION_PLAYLIST_SAVED, next().getAction());
		assertEquals(PlaylistStatus.SAVED, readStatus(app));
		assertEquals("/podcast4135/feed.xml", path);
		Playlist p = getCurrentPlaylist();
		// The asset stays; the feed gives one remote track per audio enclosure.
		assertEquals(3, p.size());
		assertTrue(p.getItem(0).isAsset());
		assertEquals("http://podcast.example.com/2.mp3", p.getItemUri(2));
		assertEquals("Guest", p.getItem(2).getArtist());
		// One has no author of its own, so it takes the channel author, with the channel title as
		// its album.
		assertEquals("Host", p.getItem(1).getArtist());
		assertEquals("Show", p.getItem(1).getAlbum());
		assertTrue(p.getItem(1).isDownloadable());
		// Clearing the current list shows that the load below rebuilds it from the file.
		setCurrentPlaylist(null);
		send(load("pl.json"));
		assertEquals(ACTION_PLAYLIST_LOADED, next().getAction());
		Playlist loaded = getCurrentPlaylist();
		assertTrue(loaded.matches(p));
		assertEquals("Podcast4135", loaded.getFolder());
		assertEquals("Guest", loaded.getItem(2).getArtist());
		// Status reads SAVED after the save and FRESH after loading a recent file.
		assertEquals(PlaylistStatus.FRESH, readStatus(app));
	}

	@Test
	public void anAnswerThatIsNoFeedKeepsTheSavedList() throws Exception {
		send(expand());
		assertEquals(ACTION_PLAYLIST_EXPANDED, next().getAction());
		assertEquals(ACTION_PLAYLIST_SAVED, next().getAction());
		// An empty body and an HTML page both fail with ERROR_EXPANDING. Neither overwrites
		// pl.json, which still loads with its three tracks.
		for (String page : new String[] {"", "<html><body>Moved</body></html>"}) {
			feed = page;
			send(expand());
			Intent error = next();
			assertEquals(ACTION_ERROR, error.getAction());
			assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA_STATUS));
		}
		send(load("pl.json"));
		assertEquals(ACTION_PLAYLIST_LOADED, next().getAction());
		assertEquals(3, getCurrentPlaylist().size());
	}

	@Test
	public void loadKeepsOneDayFreshness() throws Exception {
		// The ages straddle the 24 h limit. 23 h loads, while 25 h and a timestamp one hour ahead
		// both count as STALE.
		write("fresh", 23 * HOUR);
		write("stale", 25 * HOUR);
		write("future", -HOUR);
		send(load("fresh"));
		assertEquals(ACTION_PLAYLIST_LOADED, next().getAction());
		for (String file : new String[] {"stale", "future"}) {
			send(load(file));
			Intent notLoaded = next();
			assertEquals(ACTION_PLAYLIST_NOT_LOADED, notLoaded.getAction());
			assertEquals("STALE", notLoaded.getStringExtra(EXTRA_STATUS));
		}
		// A max age of 0 turns expiry off.
		send(load("stale").putExtra(EXTRA_MAX_AGE_MILLISECS, 0L));
		assertEquals(ACTION_PLAYLIST_LOADED, next().getAction());
		// A missing file gives NOT_FOUND, while an empty file name gives ERROR_LOADING through
		// ACTION_ERROR.
		send(load("none"));
		assertEquals("NOT_FOUND", next().getStringExtra(EXTRA_STATUS));
		send(load(""));
		Intent error = next();
		assertEquals(ACTION_ERROR, error.getAction());
		assertEquals("ERROR_LOADING", error.getStringExtra(EXTRA_STATUS));
	}

	@Test
	public void cancelStopsExpansionAndLaterLoads() throws Exception {
		// Holding the response keeps the expansion in flight while the cancel intent arrives.
		block = new CountDownLatch(1);
		send(expand());
		assertTrue(requested.await(10, TimeUnit.SECONDS));
		assertTrue(isExpanding(app));
		send(new Intent(ACTION_CANCEL));
		// The response goes out only after the cancel, so the manager must report
		// CANCELLED_EXPANDING even though the fetch succeeds.
		block.countDown();
		Intent error = next();
		assertEquals(ACTION_ERROR, error.getAction());
		assertEquals("CANCELLED_EXPANDING", error.getStringExtra(EXTRA_STATUS));
		// The flag stays for intents after it.
		write("fresh", 0);
		send(load("fresh"));
		// A file written with age 0 would load otherwise, so the cancelled status can only come
		// from the kept flag.
		assertEquals("CANCELLED_LOADING", next().getStringExtra(EXTRA_STATUS));
	}
}
