/*
 * Stand-in for the yydcdut SlideAndDragListView library (com.yydcdut.sdlv, not served by the
 * registries the build uses): the buttons a row shows when it is slid open. Only the members the
 * app uses.
 */
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    /** Return values of OnMenuItemClickListener: leave the row open, or slide it shut. */
    public static final int ITEM_NOTHING = 0;
    public static final int ITEM_SCROLL_BACK = 1;

    private final List<MenuItem> items = new ArrayList<>();

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public List<MenuItem> getItems() {
        return items;
    }

    /** Total width in pixels of the buttons on one side. */
    int getWidth(int direction) {
        int width = 0;
        for (MenuItem item : items) {
            if (item.direction == direction) {
                width += item.width;
            }
        }
        return width;
    }
}
