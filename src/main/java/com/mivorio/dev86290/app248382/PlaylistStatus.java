/*
 * The constants group by operation, loading, saving and expanding, each with values for in
 * progress, done, failed and, for loading and expanding, cancelled.
 */
package com.mivorio.dev86290.app248382;

/**
 * Status of the playlist manager's last operation, stored by name in its preferences and sent as
 * the STATUS extra of its broadcasts.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	SAVING,
	SAVED,
	ERROR_SAVING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING
}
