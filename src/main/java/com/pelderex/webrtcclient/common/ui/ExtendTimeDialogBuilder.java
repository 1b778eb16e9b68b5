/*
 * Builds an AlertDialog with one wheel of sixteen choices labelled 15, 30 and so on up to 240
 * minutes. The wheel holds the indexes 0 to 15 and shows the labels over them, and the given
 * minutes choose the starting index. When OK is pressed, the index is turned back into minutes for
 * the listener; Cancel reports nothing.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

import com.pelderex.webrtcclient.R;

/**
 * Builds the dialog that picks how many minutes to add to a running meeting, in steps of 15
 * minutes up to four hours, starting at the given number. OK hands the minutes to the
 * OnTimeSelectedListener.
 */
public class ExtendTimeDialogBuilder {

    public interface OnTimeSelectedListener {
        void onTimeSelected(ExtendTimeDialogBuilder dialog, int minutes);
    }

    private static final int STEP = 15;
    /**
     * STEP times STEPS gives the largest choice, 240 minutes.
     */
    private static final int STEPS = 16;

    private final Context context;
    private final int initialMinutes;
    private OnTimeSelectedListener listener;

    /** The style is the look of the dialog; DEFAULT, the only one, is the app's dialog theme. */
    public ExtendTimeDialogBuilder(Context context, int minutes, TimeDialogStyle style) {
        this.context = context;
        this.initialMinutes = minutes;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public AlertDialog create() {
        String[] labels = new String[STEPS];
        for (int i = 0; i < STEPS; i++) {
            // Index i stands for (i + 1) times 15 minutes, so index 0 is 15 and index 15 is 240.
            // The string resource formats that number.
            labels[i] = context.getString(R.string.str_minutes_count, (i + 1) * STEP);
        }
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(STEPS - 1);
        picker.setDisplayedValues(labels);
        // Turns minutes into an index by whole steps, rounding down. 45 and 50 both give index 2
        // (45 minutes), anything under 30, 0 included, gives index 0, and 300 is clamped to index
        // 15.
        picker.setValue(Math.max(0, Math.min(STEPS - 1, initialMinutes / STEP - 1)));
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.str_extend_meeting)
                .setView(picker)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Reverses the label formula, so the listener gets exactly the value
                            // shown on the chosen label.
                            listener.onTimeSelected(ExtendTimeDialogBuilder.this, (picker.getValue() + 1) * STEP);
                        }
                    }
                })
                .create();
    }
}
