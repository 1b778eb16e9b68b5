/*
 * Stand-in for the yydcdut SlideAndDragListView library (com.yydcdut.sdlv, not served by the
 * registries the build uses): one button of a row's slide menu. Only the members the app uses.
 */
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
    /** The button sits under the left edge of the row and shows when the row slides right. */
    public static final int DIRECTION_LEFT = 1;
    /** The button sits under the right edge of the row and shows when the row slides left. */
    public static final int DIRECTION_RIGHT = -1;

    public final int width;
    public final String text;
    public final int textColor;
    public final Drawable background;
    public final int direction;

    public MenuItem(int width, String text, int textColor, Drawable background, int direction) {
        this.width = width;
        this.text = text;
        this.textColor = textColor;
        this.background = background;
        this.direction = direction;
    }
}
