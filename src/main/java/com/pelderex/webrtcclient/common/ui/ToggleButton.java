/*
 * Draws a pill-shaped track and a white round knob whose place is set by the knob field. setState
 * records the new on value at once, then either moves the knob straight there or slides it over
 * 150 milliseconds, cancelling any slide already running. The track colour follows the knob's
 * position rather than the state, so it changes halfway through a slide. The view's own click
 * listener is what turns a tap into a flip and a report.
 */
package com.pelderex.webrtcclient.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track, green when on and grey when off, with a white knob that
 * slides across. A tap flips it and tells the OnToggleChangedListener. toggleOn, toggleOff and
 * setToggleOn set the state from code and tell nobody. A click listener set on it takes over the
 * tap, so the switch then moves only from code.
 */
public class ToggleButton extends View {

    public interface OnToggleChangedListener {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int OFF_COLOR = Color.rgb(0xD5, 0xD5, 0xD5);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnToggleChangedListener listener;
    /**
     * Changes at once in setState, even while the knob is still sliding toward its new place.
     */
    private boolean on;
    /** Knob position: 0 at the left (off) to 1 at the right (on). */
    private float knob;
    private ValueAnimator animator;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener is told, so onToggle receives the new value.
                setState(!on, true);
                if (listener != null) {
                    listener.onToggle(on);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    /** Slides the switch on. */
    public void toggleOn() {
        setState(true, true);
    }

    /** Slides the switch off. */
    public void toggleOff() {
        setState(false, true);
    }

    /** Puts the switch on at once. */
    public void setToggleOn() {
        setState(true, false);
    }

    private void setState(boolean newState, boolean animate) {
        on = newState;
        // Cancelling stops an earlier slide from writing old knob values after this call.
        if (animator != null) {
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        // A view with no window has nothing to show, so the knob is placed directly. A switch set
        // before it is shown therefore starts at its end position.
        if (!animate || !isAttachedToWindow()) {
            knob = target;
            invalidate();
            return;
        }
        // The slide starts from where the knob is now, so a second tap partway through a slide
        // sends it back from that point without a jump.
        animator = ValueAnimator.ofFloat(knob, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knob = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp. resolveSize keeps an exact size given by the parent and caps the
        // request at an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter side, which makes the track a pill; for 100 by 60 pixels
        // of content it is 30.
        float radius = Math.min(width, height) / 2;
        float left = getPaddingLeft();
        // Centres the track vertically when the content area is taller than it is wide.
        float top = getPaddingTop() + height / 2 - radius;
        track.set(left, top, left + width, top + radius * 2);
        paint.setColor(knob >= 0.5f ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The knob is inset by 12 percent of the radius so a ring of track shows around it; for a
        // radius of 30 the knob's radius is 26.4.
        float border = radius * 0.12f;
        // The knob's centre runs from left plus radius to right minus radius. With a width of 100
        // and a radius of 30, it moves from 30 to 70 past the left edge and sits at 50 when knob
        // is 0.5.
        float cx = left + radius + (width - 2 * radius) * knob;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - border, paint);
    }
}
