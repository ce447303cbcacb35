package com.mivorio.dev86290.app248382;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates feeds give: RFC 822 as in RSS pubDate (with or without the weekday and the
 * seconds, the zone as a name or an offset) and ISO 8601 dates and times.
 */
final class RefreshDate {
	private static final String[] PATTERNS = {
			"EEE, d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm:ss z",
			"EEE, d MMM yyyy HH:mm Z",
			"EEE, d MMM yyyy HH:mm z",
			"d MMM yyyy HH:mm:ss Z",
			"d MMM yyyy HH:mm:ss z",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd"
	};

	private RefreshDate() {
	}

	/**
	 * @throws IllegalArgumentException for a date in none of these forms
	 */
	static Date parse(String date) {
		// ISO 8601 zones ("Z", "+01:00") are turned into the RFC 822 form SimpleDateFormat reads.
		String text = date.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : PATTERNS) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(text);
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + date);
	}
}
