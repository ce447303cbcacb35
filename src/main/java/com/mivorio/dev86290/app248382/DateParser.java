package com.mivorio.dev86290.app248382;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Feed dates to one stored form, "yyyy-MM-dd HH:mm:ss.SSS" in UTC, so that stored dates compare
 * as strings in time order (pub_date ordering, last_update < ?).
 */
final class DateParser {

    private static final String STORED_FORM = "yyyy-MM-dd HH:mm:ss.SSS";

    /** RFC 822 (RSS pubDate) and ISO 8601 (Atom, dc:date) after offsets are made "+hhmm". */
    private static final String[] FEED_FORMS = {
        "EEE, d MMM yyyy HH:mm:ss z",
        "d MMM yyyy HH:mm:ss z",
        "EEE, d MMM yyyy HH:mm z",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mmZ",
        "yyyy-MM-ddZ",
    };

    private DateParser() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String now() {
        return format(STORED_FORM).format(new Date());
    }

    /** A feed date in the stored form, or null when it is in none of the known forms. */
    static String parse(String text) {
        if (text == null) {
            return null;
        }
        String date = text.trim();
        if (date.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
            // ISO 8601: drop fractions of a second, "Z" is UTC, "+01:00" becomes "+0100",
            // no offset is UTC.
            date = date.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
                    .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            if (!date.matches(".*[+-]\\d{4}$")) {
                date = date + "+0000";
            }
        }
        for (String pattern : FEED_FORMS) {
            try {
                return format(STORED_FORM).format(format(pattern).parse(date));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
