/*
 * A static date parser. It first rewrites ISO 8601 text into an offset form that SimpleDateFormat
 * accepts. It then tries each pattern in order and returns the first that parses.
 */
package com.mivorio.dev86290.app248382;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates feeds give: RFC 822 as in RSS pubDate (with or without the weekday and the
 * seconds, the zone as a name or an offset) and ISO 8601 dates and times (Atom, dc:date).
 */
final class RefreshDate {
	/** For parsing, "z" takes RFC 822 offsets too; ISO 8601 offsets are made "+hhmm" first. */
	private static final String[] PATTERNS = {
			"EEE, d MMM yyyy HH:mm:ss z",
			"d MMM yyyy HH:mm:ss z",
			"EEE, d MMM yyyy HH:mm z",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mmZ",
			"yyyy-MM-ddZ"
	};

	private RefreshDate() {
	}

	/**
	 * @throws IllegalArgumentException for a date in none of these forms
	 */
	static Date parse(String date) {
		String text = date.trim();
		// Only text that starts with a four-digit year, dash, month, dash, day is rewritten. RFC
		// 822 text goes straight to the patterns.
		if (text.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
			// ISO 8601: drop fractions of a second, "Z" is UTC, "+01:00" becomes "+0100",
			// no offset is UTC.
			text = text.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
					.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
			// For example, "T10:30:00.5+01:00" ends as "T10:30:00+0100", and a bare day gets
			// "+0000" appended.
			if (!text.matches(".*[+-]\\d{4}$")) {
				text = text + "+0000";
			}
		}
		for (String pattern : PATTERNS) {
			try {
				// A new formatter for each attempt keeps the method free of shared state.
				// Locale.US keeps month and weekday names in English.
				return new SimpleDateFormat(pattern, Locale.US).parse(text);
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + date);
	}
}
