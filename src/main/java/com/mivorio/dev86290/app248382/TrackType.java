/*
 * An enum of track sources with a live-stream test and a lenient parser for configured names.
 */
package com.mivorio.dev86290.app248382;

import java.util.Locale;

/**
 * Where a track's audio comes from. The names are the values of a screen's *_track_types array:
 * ASSET (a file in the screen's asset folder), LOCAL (a file on the device), REMOTE (an audio file
 * on a server), LIVE_STREAM (a radio stream) and FEED (a podcast feed, expanded into its episodes).
 */
public enum TrackType {
	ASSET,
	LOCAL,
	REMOTE,
	LIVE_STREAM,
	FEED;

	public final boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	/**
	 * Unknown or missing names count as REMOTE.
	 */
	static TrackType parse(String name) {
		try {
			// Trims and upper-cases with Locale.US, so " live_stream " gives LIVE_STREAM whatever
			// the device language. A null name throws here and also falls back.
			return valueOf(name.trim().toUpperCase(Locale.US));
		} catch (RuntimeException e) {
			return REMOTE;
		}
	}
}
