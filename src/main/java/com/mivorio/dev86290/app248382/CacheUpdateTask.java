/*
 * Reconciles the podcast screen's playlist with the audio cache off the UI thread. For each item
 * it clears the cached flag when the stored file can no longer be read, starts downloads for
 * queued items while online, and syncs playing, streaming and paused statuses with the player.
 * Without a bound player, only the cached-file check runs. onPostExecute refreshes the list
 * adapter when something changed and the task was not cancelled.
 */
package com.mivorio.dev86290.app248382;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {
	final Podcast4135 podcast;

	public CacheUpdateTask(Podcast4135 parent) {
		podcast = parent;
	}

	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		// If the playlist or the cache service is missing, nothing is checked and false is
		// returned.
		if (podcast.playlist != null && podcast.audioCacheService != null) {
			String state = Environment.getExternalStorageState();
			boolean mounted = (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
			boolean onlineState = NetworkUtils.isConnected(podcast);

			if (podcast.audioService != null) {
				boolean match = podcast.playlist.matches(podcast.audioService.getPlaylist());
				// If the player holds another playlist, match is false, so both status checks
				// below treat every item as not current, whatever same returns.
				AudioItem currentItem = match ? podcast.audioService.getCurrentItem() : AudioItem.empty();

				int count = podcast.playlist.size();
				// Cancelling stops the loop early, but changes already written stay.
				for (int i = 0; i < count && isCancelled() == false; ++i) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean same = item.isSameAs(currentItem);
						if (podcast.audioCacheService.containsItem(url)) {
							CacheItem entry = podcast.audioCacheService.getItem(url);
							boolean status = entry.isDownloaded();
							// A cached file that can no longer be read is marked as not cached
							if (status) {
								if (mounted == false || podcast.isCachedFileAvailable(url) == false) {
									podcast.audioCacheService.setItemCached(url, false);
									changed = true;
								}
							}
							CacheStatus cstat = entry.getStatus();
							if (onlineState && cstat == CacheStatus.QUEUED) {
								if (item.isDownloadable() && !item.getDownloadInfo().isComplete()) {
									// Only queued items that still lack a complete download start
									// downloading, and only while connected.
									podcast.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if (cstat == CacheStatus.PLAYING || cstat == CacheStatus.STREAMING) {
								if (match == false || same == false) {
									podcast.audioCacheService.setItemStatus(url, CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						// Runs even when the item has no cache entry. A player that is neither
						// playing nor paused leaves the item's status as it was.
						if (match && same) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCacheService.setItemStatus(url, CacheStatus.STREAMING);
								}
								else {
									podcast.audioCacheService.setItemStatus(url, CacheStatus.PLAYING);
								}
								changed = true;
							}
							else if (podcast.audioService.isPaused()) {
								podcast.audioCacheService.setItemStatus(url, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else {
				int count = podcast.playlist.size();
				for (int i = 0; i < count && isCancelled() == false; ++i) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						if (podcast.audioCacheService.containsItem(url)) {
							CacheItem entry = podcast.audioCacheService.getItem(url);
							if (entry.isDownloaded()) {
								if (mounted == false || podcast.isCachedFileAvailable(url) == false) {
									podcast.audioCacheService.setItemCached(url, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		// Autoboxed to a Boolean, which onPostExecute casts back.
		return changed;
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		if (isCancelled() == false && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
