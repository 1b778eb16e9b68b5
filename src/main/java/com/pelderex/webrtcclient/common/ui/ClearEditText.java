/*
 * Puts a clear mark in the right compound-drawable slot and shows it only while the field holds
 * text. A text watcher shows or hides the mark after every change. The touch handler treats a
 * finger lifted over the mark's area as a request to empty the field.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear mark at its right end while it holds text; tapping the mark empties it.
 */
public class ClearEditText extends EditText {
    private final Drawable clearMark;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearMark = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The mark is sized at one and a half times the text size, so 16-pixel text gives a
        // 24-pixel square.
        int size = (int) (getTextSize() * 1.5f);
        clearMark.setBounds(0, 0, size, size);
        showClearMark(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearMark(s.length() > 0);
            }
        });
    }

    private void showClearMark(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables the view already has and replaces only the
        // right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearMark : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when a touch is lifted, only while the mark is shown, and only when x lies
        // within the mark's width of the right padding edge. For a width of 400, right padding of
        // 10 and a 24-pixel mark, x must be at least 366.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearMark.getBounds().width()) {
            // Clearing the text fires the watcher, which hides the mark. Returning true keeps the
            // EditText from handling that lift as well.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
