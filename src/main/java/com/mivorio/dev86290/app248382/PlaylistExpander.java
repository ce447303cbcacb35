/*
 * Collects settings through chained setters that write straight into one Playlist, then build()
 * fills its items: first from the source's resource arrays, then from the addTracks entries in the
 * order they were added, reading each FEED entry over HTTP. The volatile state moves from PENDING
 * to RUNNING and then to DONE, ERROR or CANCELLED. cancel() writes the state from another thread
 * and disconnects the connection field, which is set only while a feed is being read. Each run of
 * build() appends to the same item list, so one expander builds one playlist.
 */
package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. From a source "Folder/id" it takes the screen's Folder_track_files, _titles,
 * _descriptions and _types arrays as they are. Tracks given to addTracks are expanded: a FEED entry
 * becomes one REMOTE track per RSS item with an audio enclosure, fetched over HTTP, so build() then
 * has to run off the main thread. cancel() stops a running expansion; build() then returns null.
 */
final class PlaylistExpander {

	/**
	 * Applied both to connecting and to each read of the feed, in milliseconds (20 s).
	 */
	private static final int TIMEOUT_MILLIS = 20000;

	private final Context context;
	private final Playlist playlist = new Playlist();
	private String source;
	private final List<String[]> tracksToExpand = new ArrayList<String[]>();
	/**
	 * Volatile because build() writes and reads it on a worker thread while cancel() writes it
	 * from another thread.
	 */
	private volatile TaskState state = TaskState.PENDING;
	/**
	 * Holds the feed connection only while readFeed runs, so cancel() can break off that download.
	 */
	private volatile HttpURLConnection connection;

	PlaylistExpander(Context context) {
		this.context = context;
	}

	/**
	 * Leaves context null. build() reads resources through the context when a source is set, so
	 * this constructor goes with addTracks only.
	 */
	PlaylistExpander(String id, String title) {
		this.context = null;
		playlist.id = id;
		playlist.title = title;
	}

	/**
	 * "Folder/id": the asset folder and array prefix, and the playlist id.
	 */
	PlaylistExpander setSource(String source) {
		this.source = source;
		// For example, "Podcast/abc" gives the folder "Podcast" and the id "abc". A source without
		// a slash gives the folder "" and the whole string as the id.
		int slash = source.indexOf('/');
		// This overwrites any earlier setFolder, and a setFolder call made afterwards changes the
		// array prefix that build uses.
		playlist.folder = source.substring(0, Math.max(slash, 0));
		playlist.id = source.substring(slash + 1);
		return this;
	}

	PlaylistExpander setFolder(String folder) {
		playlist.folder = folder;
		return this;
	}

	PlaylistExpander setActivity(Activity activity) {
		// Replaces any title given to the constructor with the activity's title.
		playlist.activityName = activity.getClass().getName();
		playlist.title = String.valueOf(activity.getTitle());
		return this;
	}

	PlaylistExpander setEpisodeActivity(String className) {
		playlist.episodeActivityName = className;
		return this;
	}

	PlaylistExpander setMode(PlaylistMode mode) {
		playlist.mode = mode;
		return this;
	}

	PlaylistExpander setPlaybackOrder(PlaybackOrder playbackOrder) {
		playlist.playbackOrder = playbackOrder;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		playlist.repeatMode = repeatMode;
		return this;
	}

	PlaylistExpander setDescription(String description) {
		playlist.description = description;
		return this;
	}

	PlaylistExpander setLink(String link) {
		playlist.link = link;
		return this;
	}

	PlaylistExpander setImageUrl(String imageUrl) {
		playlist.imageUrl = imageUrl;
		return this;
	}

	PlaylistExpander setCategory(String category) {
		playlist.category = category;
		return this;
	}

	/**
	 * Parallel arrays, one entry a track; titles and descriptions may be shorter than files.
	 */
	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			// Each entry holds the file, title, description and type, in the slots build() reads
			// as track[0] to track[3].
			tracksToExpand.add(new String[] {files[i], entry(titles, i), entry(descriptions, i), entry(types, i)});
		}
		return this;
	}

	private static String entry(String[] array, int i) {
		// A missing or short array gives "" for that track.
		return array != null && i < array.length ? array[i] : "";
	}

	/**
	 * The playlist, or null when the source's arrays are missing, a feed could not be read or the
	 * expansion was cancelled.
	 */
	Playlist build() {
		// A cancel that comes before build starts returns null without touching resources or the
		// network.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		try {
			// Source tracks keep the type their array names and are not expanded, even when that
			// type is FEED.
			if (source != null) {
				Resources resources = context.getResources();
				String prefix = playlist.folder + "_track_";
				String pkg = context.getPackageName();
				int filesId = resources.getIdentifier(prefix + "files", "array", pkg);
				// The files array is required, and the titles, descriptions and types arrays are
				// optional.
				if (filesId == 0) {
					state = TaskState.ERROR;
					return null;
				}
				String[] files = resources.getStringArray(filesId);
				String[] titles = arrayOrNull(resources, prefix + "titles", pkg);
				String[] descriptions = arrayOrNull(resources, prefix + "descriptions", pkg);
				String[] types = arrayOrNull(resources, prefix + "types", pkg);
				for (int i = 0; i < files.length; i++) {
					// Source tracks get no date, artist or album, and no download info.
					playlist.items.add(new AudioItem(entry(titles, i), files[i], entry(descriptions, i), "", "", "",
							TrackType.parse(entry(types, i)), null));
				}
			}
			for (String[] track : tracksToExpand) {
				TrackType type = TrackType.parse(track[3]);
				if (type == TrackType.FEED) {
					// Feed episodes take the feed entry's place in the list, in the order the feed
					// lists them.
					readFeed(track[0]);
					// Reading one feed is enough to mark the whole playlist EXPANDED.
					playlist.mode = PlaylistMode.EXPANDED;
				} else {
					playlist.items.add(new AudioItem(track[1], track[0], track[2], "", "", "", type, null));
				}
				// Checked after each entry, so a cancel during one feed skips the entries after
				// it; items added so far are dropped along with the null result.
				if (state == TaskState.CANCELLED) {
					return null;
				}
			}
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			// cancel() disconnects from another thread, which can make a running getResponseCode throw a RuntimeException.
			e.printStackTrace();
			// Keeps CANCELLED when the exception came from cancel()'s disconnect, so isCancelled
			// stays true.
			if (state != TaskState.CANCELLED) {
				state = TaskState.ERROR;
			}
			return null;
		}
		state = TaskState.DONE;
		return playlist;
	}

	private static String[] arrayOrNull(Resources resources, String name, String pkg) {
		int id = resources.getIdentifier(name, "array", pkg);
		return id != 0 ? resources.getStringArray(id) : null;
	}

	/**
	 * Adds the feed's audio episodes. The channel title becomes their album and the channel author
	 * their artist unless an item names its own.
	 */
	private void readFeed(String feedUrl) throws IOException, XmlPullParserException {
		// openConnection does not connect yet; the request goes out at getResponseCode.
		HttpURLConnection conn = (HttpURLConnection) new URL(feedUrl).openConnection();
		// Published before the request so that a cancel() from another thread can disconnect it
		// while it waits.
		connection = conn;
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		try {
			// Any status other than 200 fails the whole build, not just this feed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(feedUrl + ": HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding leaves the parser to take the encoding from the document.
			parser.setInput(in, null);
			String album = "";
			String channelArtist = "";
			// Per-item fields, reset at each item start so that values from one item never carry
			// into the next.
			String title = "", description = "", date = "", artist = "", url = null, type = "", length = "";
			boolean inItem = false;
			// The first start tag's name, checked after the loop to tell a feed from some other
			// page.
			String root = null;
			// The loop also stops once the expansion is cancelled.
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && state != TaskState.CANCELLED; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (root == null) {
						root = name;
					}
					// Starts a new item, and url goes back to null so that an item without an
					// enclosure is skipped.
					if ("item".equals(name)) {
						inItem = true;
						title = description = date = artist = type = length = "";
						url = null;
					} else if ("enclosure".equals(name) && inItem) {
						// String.valueOf turns a missing attribute into "null", so a missing type
						// fails the audio check and a missing length fails the number parse.
						url = parser.getAttributeValue(null, "url");
						type = String.valueOf(parser.getAttributeValue(null, "type"));
						length = String.valueOf(parser.getAttributeValue(null, "length"));
					} else if ("title".equals(name)) {
						// Outside an item only the first title is kept as the album, normally the
						// channel's own; nextText reads up to the element's end tag.
						if (inItem) title = parser.nextText().trim(); else if (album.length() == 0) album = parser.nextText().trim();
					} else if ("description".equals(name) && inItem) {
						description = parser.nextText().trim();
					} else if ("pubDate".equals(name) && inItem) {
						date = parser.nextText().trim();
					} else if ("itunes:author".equals(name) || "author".equals(name)) {
						// Tag names are compared with their prefixes, as in "itunes:author" and
						// "rdf:RDF".
						if (inItem) artist = parser.nextText().trim(); else channelArtist = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
					// Only item elements with an audio enclosure become tracks.
					inItem = false;
					// For example, an enclosure typed "video/mp4", or one without a url, adds no
					// track.
					if (url != null && type.startsWith("audio/")) {
						long bytes = 0L;
						try {
							// For example, a length of " 12345 " gives 12345 bytes, while "null"
							// or "" leaves 0.
							bytes = Long.parseLong(length.trim());
						} catch (NumberFormatException e) {
							// the feed gives no usable length
						}
						// The list shows and shares only dates that RefreshDate reads.
						try {
							// RefreshDate.parse signals a date it cannot read by throwing
							// IllegalArgumentException; only the parse check matters here, and its
							// result is not kept.
							RefreshDate.parse(date);
						} catch (IllegalArgumentException e) {
							date = "";
						}
						// The item's own author wins, and the channel author fills in for items
						// without one.
						playlist.items.add(new AudioItem(title, url, description, date,
								artist.length() > 0 ? artist : channelArtist, album, TrackType.REMOTE,
								new DownloadInfo(type, bytes, 0L)));
					}
				}
			}
			// An empty answer or a page that is no RSS or Atom feed is an error, not a feed without episodes.
			if (state != TaskState.CANCELLED && !"rss".equals(root) && !"feed".equals(root) && !"rdf:RDF".equals(root)) {
				// When cancelled, the loop may have stopped before the root was seen, so the check
				// is skipped in that case.
				throw new IOException(feedUrl + ": not an RSS or Atom feed");
			}
		} finally {
			// Cleared before disconnecting so that a later cancel() finds no connection to
			// disconnect again.
			connection = null;
			conn.disconnect();
		}
	}

	/**
	 * Marks the expansion cancelled and breaks off a running download of a feed.
	 */
	void cancel() {
		// The state is set before the disconnect, so build() sees CANCELLED when the disconnect
		// makes its read throw.
		state = TaskState.CANCELLED;
		// Read once into a local, because readFeed can clear the field between the null check and
		// the call.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}
}
