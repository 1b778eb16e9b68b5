/*
 * Draws the 27 labels in equal slots down the view and maps a touch to a slot by its height.
 * onTouchEvent tells the listener and the letter view only when the slot changes, and clears
 * everything on lift or cancel. onDraw repaints with the chosen slot highlighted.
 */
package com.pelderex.webrtcclient.common.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside a contact list: A to Z and "#" from top to bottom. Touching or sliding over
 * it tells the listener the letter under the finger, and shows that letter big in the text view
 * given by setTextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    private TextView letterView;
    /**
     * The index into LETTERS of the letter under the finger, or -1 when nothing is touched.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slot; on a 540-pixel bar each slot is 20 pixels.
        float slot = (float) getHeight() / LETTERS.length;
        // The text fills up to 80% of a slot but never goes over 12sp, so letters stay small on a
        // tall bar and shrink to fit on a short one.
        paint.setTextSize(Math.min(slot * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x66, 0x66, 0x66));
            paint.setFakeBoldText(i == chosen);
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down and centres each glyph in its slot.
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the finger's height to a slot: on a 540-pixel bar, y = 100 gives 100 / 540 × 27 =
        // 5, which is "F". A finger dragged above or below the bar gives an index outside 0–26.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (letterView != null) {
                    letterView.setVisibility(INVISIBLE);
                }
                invalidate();
                return true;
            default:
                // Repeats of the same letter while sliding, and indexes outside the bar, are
                // ignored, so the listener hears each letter once each time the finger enters it.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                    if (letterView != null) {
                        letterView.setText(LETTERS[index]);
                        letterView.setVisibility(VISIBLE);
                    }
                    invalidate();
                }
                // Returning true claims the gesture, so move and up events keep arriving here.
                return true;
        }
    }
}
