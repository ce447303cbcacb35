/*
 * Turns feed dates into one stored text form in UTC and gives the current time in that form. Dates
 * in this form sort as strings in time order.
 */
package com.mivorio.dev86290.app248382;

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

    private DateParser() {
    }

    private static SimpleDateFormat format(String pattern) {
        // SimpleDateFormat is not thread-safe, so each call builds its own format. Locale.US keeps
        // the digits and text the same on every device.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Without UTC, each device's time zone would shift stored times, and strings written in
        // different zones would no longer compare in time order.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String now() {
        return format(STORED_FORM).format(new Date());
    }

    /** A feed date in the stored form, or null when RefreshDate does not read it. */
    static String parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return format(STORED_FORM).format(RefreshDate.parse(text));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
