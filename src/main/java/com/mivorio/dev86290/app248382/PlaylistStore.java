/*
 * write stamps the current time and writes one UTF-8 JSON object, holding that timestamp and
 * Playlist.toJson, to a stream the caller owns. load reads a whole file into memory, parses it,
 * and leaves the timestamp and the playlist's JSON in timestamp and data for the
 * Playlist(PlaylistStore, Context) constructor. The volatile state is shared with whoever cancels:
 * load checks it before starting, after each read and before parsing, and returns quietly when
 * cancelled, leaving data unset. A store made without a playlist can only load, since write calls
 * toJson on the playlist.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a playlist with the time of writing to a JSON file in app storage, and reads one back.
 * The manager marks a store CANCELLED to stop a load between reading and parsing.
 */
final class PlaylistStore {

	/**
	 * Volatile because the manager marks it CANCELLED from another thread while load runs.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the playlist was written, in ms since the epoch. */
	long timestamp;
	/** The loaded playlist as JSON, read by Playlist(PlaylistStore, Context). */
	JSONObject data;
	/**
	 * Null for a store made only to load.
	 */
	private final Playlist playlist;

	PlaylistStore() {
		this(null);
	}

	PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Neither flushes nor closes the stream; that is left to the caller.
	 */
	void write(DataOutputStream out) throws IOException {
		// Set before serializing, so it holds the attempted time even when the JSON step fails.
		timestamp = System.currentTimeMillis();
		try {
			JSONObject json = new JSONObject().put("timestamp", timestamp).put("playlist", playlist.toJson());
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			// JSON errors are turned into IOException so callers catch a single type.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Reads the named file; a missing file throws FileNotFoundException. Leaves the state DONE, or
	 * CANCELLED when cancelled meanwhile.
	 */
	void load(Context context, String filename) throws IOException {
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A missing file throws here, before the state leaves RUNNING.
		InputStream in = context.openFileInput(filename);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Cancellation is checked after each read of up to 8192 bytes, so a large file stops
			// early.
			while ((n = in.read(buffer)) != -1 && !isCancelled()) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Returns before parsing, so a cancelled store keeps data null and the state CANCELLED.
		if (isCancelled()) {
			return;
		}
		try {
			JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			// The timestamp is required; a file without it ends in ERROR like any other JSON
			// error.
			timestamp = json.getLong("timestamp");
			data = json.getJSONObject("playlist");
			state = TaskState.DONE;
		} catch (JSONException e) {
			// ERROR is set before throwing, so the store's state agrees with the exception.
			state = TaskState.ERROR;
			throw new IOException(filename + ": " + e.getMessage());
		}
	}
}
