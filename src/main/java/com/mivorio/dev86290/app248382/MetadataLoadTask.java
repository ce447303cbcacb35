/*
 * Reads tags from an asset file on a background thread with MediaMetadataRetriever and hands the
 * result to a MetadataCallback in onPostExecute. Any failure yields MediaMetadata.empty(). After
 * cancellation the callback is dropped, so no result is delivered.
 */
package com.mivorio.dev86290.app248382;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements TrackInfoTask {

	private MetadataCallback callback;

	public MetadataLoadTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] descriptors) {
		return readMetadata((AssetFileDescriptor[]) descriptors);
	}

	private static MediaMetadata readMetadata(AssetFileDescriptor... descriptors) {
		// Only the first descriptor is read; a null first entry gives the empty metadata.
		if (descriptors[0] != null) {
			MediaMetadataRetriever mr = new MediaMetadataRetriever();
			try {
				AssetFileDescriptor fd = descriptors[0];
				// Offset and length limit reading to the asset's slice of the file descriptor.
				mr.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				return new MetadataBuilder().setTitle(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.setArtist(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.setAlbum(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.setYear(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.setDuration(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.setGenre(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();

			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final RuntimeException e) {
				e.printStackTrace();
			} finally {
				// The retriever is released on every path, including the successful return.
				try { mr.release(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return MediaMetadata.empty();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (!isCancelled() && (callback != null)) {
			callback.onMetadataLoaded((MediaMetadata) result);
		}
	}

	@Override
	protected final void onCancelled() {
		// Clearing the callback here, together with the isCancelled check in onPostExecute, keeps
		// a cancelled task from calling back.
		this.callback = null;
	}
}
