/*
 * Playlists store this by name in JSON and parcels and read it back with valueOf.
 */
package com.mivorio.dev86290.app248382;

/**
 * How a playlist was made: MANUAL from the screen's own track arrays, EXPANDED with a feed's
 * episodes in place of the feed entry.
 */
public enum PlaylistMode {
	MANUAL,
	EXPANDED
}
