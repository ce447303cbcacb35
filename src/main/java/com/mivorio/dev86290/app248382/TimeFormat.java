/*
 * A stateless formatter for playback positions.
 */
package com.mivorio.dev86290.app248382;

/**
 * Formats a play position in milliseconds as m:ss, or h:mm:ss from one hour on.
 */
public final class TimeFormat {
	public static String format(int millis) {
		// Negative input counts as 0 and fractions of a second are dropped: 3723500 gives 3723
		// seconds, printed as 1:02:03.
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
		}
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
