/*
 * Builds the swipe menu used by the app's lists: one right-side item whose width is given in dp
 * and converted to pixels.
 */
package com.pelderex.webrtcclient.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.pelderex.webrtcclient.R;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;

/**
 * The slide menu of the app's lists: a row slid left shows a red Delete button.
 */
public class MenuHelper {
    /**
     * Width in dp used when the caller gives none.
     */
    private static final int DEFAULT_WIDTH_DP = 70;

    public static Menu createMenu(Context context) {
        return createMenu(context, DEFAULT_WIDTH_DP);
    }

    /** The menu with a Delete button of the given width in dp. */
    public static Menu createMenu(Context context, int widthDp) {
        // dp are multiplied by the screen density and truncated, so 70 dp at density 2.75 gives
        // 192 px.
        int width = (int) (widthDp * context.getResources().getDisplayMetrics().density);
        Menu menu = new Menu();
        // White text on a fixed red background; DIRECTION_RIGHT places the button on the row's
        // right side.
        menu.addItem(new MenuItem(width, context.getString(R.string.str_delete), Color.WHITE,
                new ColorDrawable(Color.rgb(0xE5, 0x39, 0x35)), MenuItem.DIRECTION_RIGHT));
        return menu;
    }
}
