/*
 * Formats a count of seconds as a zero-padded clock text for showing how long a meeting has run.
 */
package com.pelderex.webrtcclient.common.util;

import java.util.Locale;

/**
 * Formats for the running time of a meeting.
 */
public class DateUtils {

    /** Seconds as hours, minutes and seconds: 3725 gives "01:02:05". */
    public static String formatDuration(int seconds) {
        // Hours are not capped or wrapped: 360000 seconds gives "100:00:00", with the hours field
        // simply growing wider than two digits.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
