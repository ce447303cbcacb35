package com.mivorio.dev86290.app248382;

/**
 * Whether the audio service holds audio focus, and if not whether it may play quietly ("duck").
 */
public enum AudioFocus {
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
