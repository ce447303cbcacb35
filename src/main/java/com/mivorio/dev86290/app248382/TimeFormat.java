package com.mivorio.dev86290.app248382;

import java.util.Locale;

/**
 * Formats a playback position in milliseconds as m:ss, or h:mm:ss from one hour on. For example,
 * 75000 gives "1:15" and 3725000 gives "1:02:05"; a negative position gives "0:00".
 */
final class TimeFormat {

	private TimeFormat() {
	}

	static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
