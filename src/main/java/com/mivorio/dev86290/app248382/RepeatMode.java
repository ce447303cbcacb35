/*
 * Declaration order gives OFF, ONE_TRACK and ALL_TRACKS the ordinals 0, 1 and 2.
 */
package com.mivorio.dev86290.app248382;

/**
 * OFF stops after the last track, ONE_TRACK replays the current track when it completes, and
 * ALL_TRACKS wraps from the last track to the first.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
