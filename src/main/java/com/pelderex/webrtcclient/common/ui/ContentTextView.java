/*
 * Builds a horizontal row in code. First comes a white 15sp label read from the layout's
 * android:text attribute, then a hidden white 11sp count on a red rounded badge. setContent and
 * setContentTextColor change the label, and setNumText and setNumVisibility drive the badge. The
 * badge's text and visibility are set separately, so showing the badge before setting a count
 * shows an empty pill.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu entry: its text (android:text in the layout, or setContent) and, after it, a small round
 * count that can be shown or hidden, as for the number of people asking to speak.
 */
public class ContentTextView extends LinearLayout {
    private final TextView contentText;
    private final TextView numText;

    public ContentTextView(Context context) {
        this(context, null);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Density converts the dp sizes below into pixels; at density 2 the badge is 36 pixels
        // tall.
        float density = getResources().getDisplayMetrics().density;

        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Reads only android:text. If the layout gives none, getText returns null and the label
        // starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        contentText.setText(a.getText(0));
        // The TypedArray has to be recycled once it has been read.
        a.recycle();
        addView(contentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        numText = new TextView(context);
        numText.setTextColor(Color.WHITE);
        numText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        numText.setGravity(Gravity.CENTER);
        // A minimum width equal to the badge's height keeps a one-digit count round rather than a
        // narrow oval.
        numText.setMinWidth((int) (18 * density));
        numText.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.rgb(0xE5, 0x39, 0x35));
        // A corner radius of half the 18dp height makes both ends of the badge fully round.
        badge.setCornerRadius(9 * density);
        numText.setBackground(badge);
        // The badge uses GONE rather than INVISIBLE, so while hidden it takes no room and its left
        // margin does not widen the row.
        numText.setVisibility(GONE);
        LayoutParams numParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (18 * density));
        numParams.leftMargin = (int) (6 * density);
        addView(numText, numParams);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setContentTextColor(int color) {
        contentText.setTextColor(color);
    }

    public void setNumText(String num) {
        numText.setText(num);
    }

    public void setNumVisibility(boolean visible) {
        numText.setVisibility(visible ? VISIBLE : GONE);
    }
}
