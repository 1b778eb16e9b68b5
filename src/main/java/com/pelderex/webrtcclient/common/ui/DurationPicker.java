/*
 * Builds an AlertDialog with an hour wheel running 0 to 23 and a minute wheel running 0 to 59,
 * each followed by a unit label, and starts both wheels from the given total in minutes. When OK
 * is pressed, the dialog reads both wheels and reports hours times 60 plus minutes to the
 * listener; Cancel reports nothing. Each call to create builds new wheels from the same start
 * value.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;

/**
 * Builds the dialog that picks a meeting's length in hours and minutes. OK hands the total in
 * minutes to the OnDurationSetListener; zero can be picked, and the caller says what it allows.
 */
public class DurationPicker {

    public interface OnDurationSetListener {
        void onDurationSet(DurationPicker view, int minutes);
    }

    private final Context context;
    private final int initialMinutes;
    /**
     * Read only when OK is pressed, so it may also be set after create.
     */
    private OnDurationSetListener listener;

    /** The type says what is picked; DURATION, the only one, is a length in hours and minutes. */
    public DurationPicker(Context context, int minutes, PickerType type) {
        this.context = context;
        this.initialMinutes = minutes;
    }

    public void setOnDurationSetListener(OnDurationSetListener listener) {
        this.listener = listener;
    }

    public AlertDialog create() {
        // The start value is split across the two wheels: 135 minutes gives hour 2 and minute 15.
        // 1500 minutes would give hour 25, which picker clamps to 23.
        final NumberPicker hourPicker = picker(0, 23, initialMinutes / 60);
        final NumberPicker minutePicker = picker(0, 59, initialMinutes % 60);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(hourPicker);
        layout.addView(unit(R.string.str_unit_hour));
        layout.addView(minutePicker);
        layout.addView(unit(R.string.str_unit_minute));

        return new AlertDialog.Builder(context)
                .setTitle(R.string.str_duration)
                .setView(layout)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The largest total is 23 times 60 plus 59, which is 1439 minutes.
                            // Picking 0 hours and 0 minutes reports 0.
                            listener.onDurationSet(DurationPicker.this, hourPicker.getValue() * 60 + minutePicker.getValue());
                        }
                    }
                })
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps the start into the wheel's range, because NumberPicker needs a value between its
        // minimum and maximum. A start of -30 gives -30 for the minutes wheel, which becomes 0.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Blocking focus for descendants stops the wheel's inner text field from taking focus and
        // bringing up the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private TextView unit(int resId) {
        TextView text = new TextView(context);
        text.setText(resId);
        // This padding is in raw pixels, not dp.
        text.setPadding(8, 0, 16, 0);
        return text;
    }
}
