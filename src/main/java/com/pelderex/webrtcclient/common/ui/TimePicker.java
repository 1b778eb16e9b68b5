/*
 * Builds an AlertDialog with three wheels: 366 days starting today, each labelled with month, day
 * and weekday, then an hour wheel and a minute wheel. The wheels start at the given moment's day,
 * hour and minute; a moment that falls outside the listed days leaves the day wheel on today. When
 * OK is pressed, a moment is rebuilt from today's midnight plus the chosen number of days, hour
 * and minute, with seconds at zero, and reported in milliseconds; Cancel reports nothing.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.pelderex.webrtcclient.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the dialog that picks a meeting's start: a day (from today on), an hour and a minute.
 * OK hands the chosen moment to the OnTimeSetListener in milliseconds.
 */
public class TimePicker {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, long millis);
    }

    /**
     * The number of days offered, today included, so the last one is 365 days after today.
     */
    private static final int DAYS = 366;

    private final Context context;
    private final long initialMillis;
    private OnTimeSetListener listener;

    public TimePicker(Context context, long millis) {
        this.context = context;
        this.initialMillis = millis;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public AlertDialog create() {
        // Today's midnight, taken once when create runs. It is used to build the labels, and the
        // OK handler keeps it as the base of the chosen moment.
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar initial = Calendar.getInstance();
        initial.setTimeInMillis(initialMillis);

        SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd EEE", Locale.getDefault());
        String[] days = new String[DAYS];
        Calendar day = (Calendar) today.clone();
        // Stays 0 when no listed day matches, for example when the given moment is in the past.
        int initialDay = 0;
        for (int i = 0; i < DAYS; i++) {
            days[i] = dayFormat.format(day.getTime());
            // Matching on the year as well as the day of year keeps the same date a year later,
            // which can be the last entry, from being taken for it.
            if (day.get(Calendar.YEAR) == initial.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == initial.get(Calendar.DAY_OF_YEAR)) {
                initialDay = i;
            }
            // Adding to DAY_OF_YEAR carries over into the month and year, so the list runs on past
            // the end of a year.
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        final NumberPicker dayPicker = picker(0, DAYS - 1, initialDay);
        // The labels line up with indexes 0 to 365, so the wheel's value is the number of days
        // after today.
        dayPicker.setDisplayedValues(days);
        final NumberPicker hourPicker = picker(0, 23, initial.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutePicker = picker(0, 59, initial.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Weights of 2, 1 and 1 give the day wheel half the row for its longer labels.
        layout.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        layout.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(minutePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        return new AlertDialog.Builder(context)
                .setTitle(R.string.str_start_time)
                .setView(layout)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts from a copy so today stays at midnight for any later OK on the
                        // same dialog. Seconds and milliseconds stay zero.
                        Calendar chosen = (Calendar) today.clone();
                        // The add carries across month and year ends, so index 3 counted from the
                        // last day of a year gives the third day of the next year.
                        chosen.add(Calendar.DAY_OF_YEAR, dayPicker.getValue());
                        chosen.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                        chosen.set(Calendar.MINUTE, minutePicker.getValue());
                        if (listener != null) {
                            listener.onTimeSet(TimePicker.this, chosen.getTimeInMillis());
                        }
                    }
                })
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps into the range. The hour and minute come from a Calendar and the day index comes
        // from the list, so each already lies inside its wheel.
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}
