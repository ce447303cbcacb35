package com.mivorio.dev86290.app248382;

public enum AdPosition {
	NONE
}
