/*
 * Playlist restores this by name with valueOf, so renaming a constant breaks parcelled and saved
 * state.
 */
package com.mivorio.dev86290.app248382;

/**
 * The audio service's state as the screens show it.
 */
public enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
