/*
 * Tables that map PlaylistStatus and RepeatMode ordinals to case numbers starting at 1, for
 * switching on those enums. Any constant not listed maps to 0.
 */
package com.mivorio.dev86290.app248382;

final class SwitchMaps {
	static final int[] PLAYLIST_STATUS_CASES = new int[PlaylistStatus.values().length];
	static final int[] REPEAT_MODE_CASES;
	static {
		// Each entry is guarded, so a constant missing from the enum at run time leaves its slot
		// at 0 instead of failing class initialisation.
		try {
			PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		try {
			PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		try {
			PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		REPEAT_MODE_CASES = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		try {
			REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		try {
			REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
	}
}
