/*
 * Read by Playlist.moveToNext and moveToPrevious, and stored by name in the playlist's JSON and
 * parcel.
 */
package com.mivorio.dev86290.app248382;

/**
 * SEQUENTIAL plays tracks in list order, SHUFFLE picks another track at random.
 */
public enum PlaybackOrder {
	SEQUENTIAL,
	SHUFFLE
}
