/*
 * A table of MediaPlayer calls and the player states each one is legal in, so a controller can
 * test a call before making it. record tells whether the call counts as the last action.
 */
package com.mivorio.dev86290.app248382;

import java.util.EnumSet;

import static com.mivorio.dev86290.app248382.PlayerState.*;

/**
 * MediaPlayer calls, each with the states MediaPlayer accepts it in (its "Valid and invalid
 * states" table). Queries are not recorded as the controller's last action.
 */
public enum MediaAction {
	/**
	 * NONE is allowed in no state and is never recorded.
	 */
	NONE(false, EnumSet.noneOf(PlayerState.class)),
	SET_DATA_SOURCE(true, EnumSet.of(IDLE)),
	/**
	 * START does not list STOPPED, so after STOP the player must pass PREPARE again before START
	 * is allowed.
	 */
	PREPARE(true, EnumSet.of(INITIALIZED, STOPPED)),
	START(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
	PAUSE(true, EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
	STOP(true, EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED)),
	SEEK_TO(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
	SET_VOLUME(true, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
	SET_LOOPING(true, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
	RESET(true, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR)),
	RELEASE(true, EnumSet.allOf(PlayerState.class)),
	/**
	 * Neither query lists ERROR, so both are refused after an error.
	 */
	IS_PLAYING(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
	GET_CURRENT_POSITION(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED));

	private final boolean record;
	private final EnumSet<PlayerState> allowed;

	MediaAction(boolean record, EnumSet<PlayerState> allowed) {
		this.record = record;
		this.allowed = allowed;
	}

	public final boolean isAllowedIn(PlayerState state) {
		// A null state gives false for every action, RELEASE included.
		return state != null && allowed.contains(state);
	}

	public final boolean shouldRecord() {
		return record;
	}
}
