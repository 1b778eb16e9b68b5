/*
 * Creates and removes device calendar events for meetings through the CalendarContract provider,
 * and maps each meeting id to its event id in the private preferences file "calendar_events". The
 * helper's eventId is the state its calls share: loadEvent and addEvent set it, and getEventId
 * reads it. Replacing a meeting's event takes loadEvent, deleteEvent on a non-zero id, addEvent,
 * and then saveEventRecord with the new getEventId().
 */
package com.pelderex.webrtcclient.conference;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Keeps one device-calendar event per meeting. Which event belongs to which meeting is remembered
 * in the app's preferences (saveEventRecord), so an edited meeting replaces its old event.
 */
public class CalendarHelper {
    private static final String PREFS = "calendar_events";

    private final Context context;
    /**
     * 0 stands for no event, both when nothing was saved and when an insert failed.
     */
    private long eventId = 0;

    public CalendarHelper(Context context) {
        this.context = context;
    }

    /**
     * Looks up the event saved for the meeting; getEventId() is 0 when there is none.
     */
    public void loadEvent(String conferenceId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The meeting id is the preference key, so a meeting that was never saved gives the
        // default 0.
        eventId = prefs.getLong(conferenceId, 0);
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * The first calendar of the device, or -1 when there is none or it may not be read.
     */
    public int getCalendarId() {
        try {
            // Without calendar read permission the query throws SecurityException, which the catch
            // below turns into -1.
            Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor == null) {
                return -1;
            }
            try {
                // No sort order is given, so "first" is whichever row the provider returns first.
                return cursor.moveToFirst() ? cursor.getInt(0) : -1;
            } finally {
                cursor.close();
            }
        } catch (SecurityException e) {
            return -1;
        }
    }

    public void deleteEvent(long id) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
        // Deleting an id that no longer exists removes nothing and does not throw here.
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Adds an event from start to end (milliseconds) at the location; getEventId() then gives its id.
     */
    public void addEvent(String title, int calendarId, long start, long end, String location) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        // The provider requires a time zone for new events, and the device's current zone is used.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        // parseId reads the id from the end of the returned Uri. A null Uri means the insert
        // failed, which leaves 0.
        eventId = uri == null ? 0 : ContentUris.parseId(uri);
    }

    /**
     * Remembers the event as the one of the meeting (the calendar is always the first one).
     */
    public void saveEventRecord(long id, int calendarId, String conferenceId) {
        // apply writes in the background. Saving again for the same meeting overwrites the earlier
        // id, which keeps one record per meeting.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(conferenceId, id).apply();
    }
}
