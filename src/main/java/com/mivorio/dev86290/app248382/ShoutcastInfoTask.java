/*
 * Connects to the URI passed as the first argument with Icy-MetaData requested and ten-second
 * timeouts, and reads the name header. When icy-metaint is given, it skips that many audio bytes
 * and reads the length-prefixed block that follows. The joined text reaches the callback on the
 * main thread unless the task was cancelled, and cancelling also clears the callback.
 */
package com.mivorio.dev86290.app248382;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks a live stream for its ICY metadata: the station name from the icy-name header and the
 * current title from the first in-stream metadata block. The result is the name and the title on
 * separate lines, either one left out when the stream sends none; null when the stream could not
 * be read.
 */
public final class ShoutcastInfoTask extends AsyncTask implements TrackInfoTask {

	/**
	 * The non-greedy group takes the title only up to the first closing quote and semicolon.
	 */
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	private ShoutcastInfoCallback callback;

	public ShoutcastInfoTask(ShoutcastInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] uris) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL((String) uris[0]).openConnection();
			connection.setRequestProperty("Icy-MetaData", "1");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			String name = connection.getHeaderField("icy-name");
			String title = null;
			// A missing or non-numeric header gives 0, which skips the in-stream read and leaves
			// only the name.
			int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
			if (metaInterval > 0) {
				DataInputStream in = new DataInputStream(connection.getInputStream());
				// The audio bytes before the first metadata block are skipped in chunks, so a
				// cancel stops the read between them.
				byte[] buffer = new byte[4096];
				// With metaint 5000 this reads 4096 bytes and then 904. The next subtraction makes
				// left negative, so the loop ends exactly at the block's length byte.
				for (int left = metaInterval; left > 0 && !isCancelled(); left -= buffer.length) {
					in.readFully(buffer, 0, Math.min(left, buffer.length));
				}
				// The length byte counts 16-byte units: 3 means a 48-byte block. A 0 gives an
				// empty block and so no title.
				byte[] meta = new byte[in.readUnsignedByte() * 16];
				in.readFully(meta);
				Matcher matcher = STREAM_TITLE.matcher(new String(meta, "UTF-8"));
				if (matcher.find()) {
					title = matcher.group(1);
				}
			}
			StringBuilder info = new StringBuilder();
			// The name comes before the title. Kept parts are trimmed and blank ones left out, so
			// a stream that sends neither gives an empty string, not null.
			for (String part : new String[]{name, title}) {
				if (part != null && part.trim().length() > 0) {
					info.append(info.length() > 0 ? "\n" : "").append(part.trim());
				}
			}
			return info.toString();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (!isCancelled() && (callback != null)) {
			callback.onShoutcastInfo((String) result);
		}
	}

	@Override
	protected final void onCancelled() {
		callback = null;
	}
}
