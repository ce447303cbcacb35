/*
 * Runs a MediaMetadataRetriever on a background thread against the URI passed as the first
 * argument. The MediaMetadata it builds goes to the MetadataCallback on the main thread.
 * Cancelling clears the callback, and onPostExecute checks both the cancel flag and the callback,
 * so a cancelled lookup never reaches the screen.
 */
package com.mivorio.dev86290.app248382;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a remote track by its URI. The result is null when the server or the file
 * could not be read, so the callback shows the track without tags.
 */
public final class ServerInfoTask extends AsyncTask implements TrackInfoTask {

	private MetadataCallback callback;

	public ServerInfoTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] uris) {
		MediaMetadataRetriever mr = new MediaMetadataRetriever();
		try {
			mr.setDataSource((String) uris[0], new HashMap<String, String>());
			return new MetadataBuilder()
					.setTitle(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Release runs whether or not reading succeeded. A failure there is only logged, so it
			// never replaces the result already being returned.
			try {
				mr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (!isCancelled() && (callback != null)) {
			callback.onMetadataLoaded((MediaMetadata) result);
		}
	}

	@Override
	protected final void onCancelled() {
		callback = null;
	}
}
