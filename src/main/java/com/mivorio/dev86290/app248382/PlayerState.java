/*
 * Lifecycle states PlayerController tracks and checks before player calls.
 */
package com.mivorio.dev86290.app248382;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
