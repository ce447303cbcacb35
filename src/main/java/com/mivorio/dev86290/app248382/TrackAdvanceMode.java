/*
 * A two-value enum passed with a next-track request; it holds no logic.
 */
package com.mivorio.dev86290.app248382;

/**
 * MANUAL is a user's next request, AUTOMATIC the advance after a track completes. Only AUTOMATIC
 * stays on the track under RepeatMode.ONE_TRACK.
 */
public enum TrackAdvanceMode {
	MANUAL,
	AUTOMATIC
}
