/*
 * Measures the list against a very large AT_MOST height, so it reports the full height of all its
 * rows and an outer ScrollView does the scrolling.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.yydcdut.sdlv.SlideAndDragListView;

/**
 * A SlideAndDragListView as tall as all its rows, for slide-to-delete lists inside a ScrollView.
 */
public class MySlideAndDragListView extends SlideAndDragListView {

    public MySlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by two so the size stays clear of the two bits a measure spec uses for its
        // mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
