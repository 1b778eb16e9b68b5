/*
 * Adds no behaviour to TextView. Both constructors pass straight through, and the one-argument
 * form passes no attributes, so the view can be built from code or named in layouts.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's own TextView, as the "mine" page's layout names it.
 */
public class AppTextView extends TextView {

    public AppTextView(Context context) {
        this(context, null);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
