/*
 * Time helpers for scheduling meetings: the current time, a rounded default start, and two text
 * forms, one for the screen and one in the server's format. All of them use the device's default
 * time zone.
 */
package com.pelderex.webrtcclient.common.util;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of meetings: now, the default start, and how they are shown and sent.
 */
public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    /** The next whole half hour from now: 10:07 gives 10:30, 10:30 gives 11:00. */
    public static long defaultStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are cleared first so the result lands exactly on the half or
        // full hour.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, 0);
        // Minutes are reset to zero and then 30 or 60 are added. add carries into the hour and the
        // day, so 23:45 gives 00:00 of the next day.
        calendar.add(Calendar.MINUTE, minute < 30 ? 30 : 60);
        return calendar.getTimeInMillis();
    }

    /** For the screen: "2024-05-01 14:30". */
    public static String formatDateTime(long millis) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. Locale.US keeps the digits Latin.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /** For the screen: 90 gives "1 h 30 min", 45 gives "45 min". */
    public static String formatDuration(int minutes) {
        MyApplication app = MyApplication.getInstance();
        if (minutes < 60) {
            return app.getString(R.string.str_minutes_count, minutes);
        }
        // Splits the count into whole hours and remaining minutes: 125 passes 2 and 5 to
        // str_hours_minutes.
        return app.getString(R.string.str_hours_minutes, minutes / 60, minutes % 60);
    }

    /** For the server: "2024-05-01 14:30:00". */
    public static String formatStartTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
