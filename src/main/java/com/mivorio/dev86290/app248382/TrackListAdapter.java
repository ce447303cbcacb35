/*
 * Backs the playlist's list view. The count and items come from the current Playlist, and each row
 * is built by reusing or inflating audio_list_row and filling it from the AudioItem and the
 * AudioCache. setPlaylist and setCache swap a source and ask the list to redraw, so either can
 * arrive after construction; a null playlist simply gives no rows.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row a playlist track: its title, a mark on the current track, and the track's cache or
 * playback status from the cache, with a progress bar while it downloads. Without a cache only
 * the titles and the mark show.
 */
final class TrackListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private Playlist playlist;
	private AudioCache cache;

	TrackListAdapter(Context context, Playlist playlist, AudioCache cache) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.cache = cache;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	void setCache(AudioCache cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when tracks move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = (convertView != null) ? convertView : inflater.inflate(R.layout.audio_list_row, parent, false);
		AudioItem item = (AudioItem) getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText((item != null) ? item.getTitle() : "");
		row.findViewById(R.id.row_current).setVisibility(playlist.isCurrentTrack(position) ? View.VISIBLE : View.INVISIBLE);

		// Tracks the cache does not know, and every row when there is no cache, show the NONE
		// entry.
		CacheStatus status = CacheStatus.NONE;
		if (cache != null && item != null && cache.containsItem(item.getUri())) {
			status = cache.getStatus(item.getUri());
			// A finished download that is not playing shows as downloaded whatever its last status.
			if (cache.isDownloaded(item.getUri()) && (status == CacheStatus.NONE || status == CacheStatus.READY || status == CacheStatus.STOPPED)) {
				status = CacheStatus.DOWNLOADED;
			}
		}
		// Status names are looked up by enum ordinal, so track_list_status must hold one entry per
		// CacheStatus, in declaration order.
		String[] statusNames = row.getResources().getStringArray(R.array.track_list_status);
		((TextView) row.findViewById(R.id.row_status)).setText(statusNames[status.ordinal()]);
		// The progress bar shows only while queued or downloading; GONE frees its space otherwise.
		row.findViewById(R.id.row_progress).setVisibility(
				(status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) ? View.VISIBLE : View.GONE);
		return row;
	}
}
