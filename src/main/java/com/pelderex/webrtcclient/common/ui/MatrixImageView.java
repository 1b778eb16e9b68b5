/*
 * Passes every touch to a GestureDetector and reports only a confirmed single tap and a long
 * press, each to its listener if one is set. The detector waits until it is sure no second tap
 * follows before confirming a single tap, so that report comes a short time after the finger
 * lifts.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view that reports a single tap and a long tap to its listeners.
 */
public class MatrixImageView extends ImageView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnLongTapListener {
        void onLongTap();
    }

    private OnSingleTapListener singleTapListener;
    private OnLongTapListener longTapListener;
    private final GestureDetector detector;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longTapListener != null) {
                    longTapListener.onLongTap();
                }
            }
        });
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setOnLongTapListener(OnLongTapListener listener) {
        longTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go only to the detector, so ImageView's own touch handling, and with it any
        // click listener, never runs.
        return detector.onTouchEvent(event);
    }
}
