/*
 * Turns two-finger pinches over the frame into a zoom factor between 1 and 4 and passes it, with
 * the point between the fingers, to the listener. The detector built in the constructor keeps a
 * running factor in scale. onInterceptTouchEvent takes multi-touch events from the children so
 * that they reach onTouchEvent. onTouchEvent feeds every event to the detector and keeps pinch
 * events, so only single-finger events reach the frame's own click handling.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * A frame that watches for two-finger pinches over it and tells the ZoomListener the zoom they ask
 * for (from 1, no zoom, to MAX_SCALE) and the point between the fingers; the listener does the
 * zooming. Single taps go on to the frame's click listener.
 */
public class ZoomLayout extends FrameLayout {

    public interface ZoomListener {
        void onZoom(float scale, float originX, float originY);
    }

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector detector;
    private ZoomListener listener;
    /**
     * The factor carries over between pinches and is never reset here: a 2x pinch followed by a
     * 1.5x pinch gives 3.
     */
    private float scale = 1f;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Multiplies by this step's factor and then clamps. From 3, a step of 1.5 gives
                // 4.5, which is cut to 4. From 1, a step of 0.8 gives 0.8, which is raised to 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                if (listener != null) {
                    listener.onZoom(scale, d.getFocusX(), d.getFocusY());
                }
                return true;
            }
        });
    }

    /** The listener that zooms the remote video. */
    public void setZoomListener(ZoomListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a second finger is down, this takes the gesture away from the children, so a child
        // such as a video view cannot use up the pinch.
        return event.getPointerCount() > 1 || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, including the first finger's down, because the
        // detector cannot follow a pinch whose start it missed.
        detector.onTouchEvent(event);
        // The event is also kept while the detector is still mid-pinch, so lifting one finger does
        // not turn the rest of the gesture into a click.
        if (event.getPointerCount() > 1 || detector.isInProgress()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
