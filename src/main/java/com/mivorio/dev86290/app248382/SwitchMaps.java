package com.mivorio.dev86290.app248382;

/**
 * Maps each enum constant's ordinal to a fixed case number (1, 2, 3). Switches then depend on
 * these numbers, not on ordinals. Constants not listed keep 0.
 */
final class SwitchMaps {
	static final int[] $SwitchMap$com$mivorio$dev86290$app248382$ErrorType = new int[CacheError.values().length];
	static final int[] $SwitchMap$com$mivorio$dev86290$app248382$RepeatMode;
	static {
		// NoSuchFieldError is caught so that a constant absent from the enum at run time leaves
		// its slot at 0. Class initialization does not fail.
		try {
			$SwitchMap$com$mivorio$dev86290$app248382$ErrorType[CacheError.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		try {
			$SwitchMap$com$mivorio$dev86290$app248382$ErrorType[CacheError.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		try {
			$SwitchMap$com$mivorio$dev86290$app248382$ErrorType[CacheError.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		$SwitchMap$com$mivorio$dev86290$app248382$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev86290$app248382$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		try {
			$SwitchMap$com$mivorio$dev86290$app248382$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
		try {
			$SwitchMap$com$mivorio$dev86290$app248382$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError noSuchFieldError) { }
	}
}
