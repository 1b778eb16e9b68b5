/*
 * Stand-in for the yydcdut SlideAndDragListView library (com.yydcdut.sdlv, not served by the
 * registries the build uses): a ListView whose rows slide sideways to show the buttons of a Menu.
 * Swiping a row left shows the right-hand buttons (swiping right the left-hand ones); tapping a
 * button tells the OnMenuItemClickListener. One row is open at a time. Only the members the app
 * calls; dragging rows to reorder them is not part of it.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SlideAndDragListView extends ListView {

    /** Told when a menu button is tapped; the answer says whether the row stays open. */
    public interface OnMenuItemClickListener {
        /**
         * @return Menu.ITEM_NOTHING to leave the row as it is, Menu.ITEM_SCROLL_BACK to slide it shut
         */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    private Menu menu;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;

    private int openPosition = -1;
    private int openDirection = 0;
    private float downX;
    private float downY;
    private int touchPosition = -1;
    private boolean sliding;
    private boolean swallowing;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
        closeSlidedItem();
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = -1;
        super.setAdapter(adapter == null ? null : new SlideAdapter(adapter));
    }

    /** Slides the open row shut, if one is open. */
    public void closeSlidedItem() {
        RowLayout row = rowAt(openPosition);
        openPosition = -1;
        if (row != null) {
            row.slideTo(0, true);
        }
    }

    /**
     * Slides the row at the position open.
     *
     * @param left true to show the buttons on the left of the row, false those on the right
     */
    public void openSlideItem(int position, boolean left) {
        int direction = left ? MenuItem.DIRECTION_LEFT : MenuItem.DIRECTION_RIGHT;
        if (menu == null || menu.getWidth(direction) == 0) {
            return;
        }
        if (openPosition != position) {
            closeSlidedItem();
        }
        RowLayout row = rowAt(position);
        if (row != null) {
            openPosition = position;
            openDirection = direction;
            row.slideTo(left ? menu.getWidth(direction) : -menu.getWidth(direction), true);
        }
    }

    /** Rows with a menu take sideways swipes, so a pager around the list leaves them to it. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return menu != null || super.canScrollHorizontally(direction);
    }

    private RowLayout rowAt(int position) {
        if (position < 0) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                sliding = false;
                swallowing = false;
                touchPosition = pointToPosition((int) downX, (int) downY);
                if (openPosition != -1) {
                    RowLayout open = rowAt(openPosition);
                    // A touch anywhere but on the open row's buttons shuts it and goes no further.
                    if (touchPosition != openPosition || open == null || !open.isOnButtons(downX)) {
                        closeSlidedItem();
                        swallowing = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (menu != null && touchPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(dy) * 2 && rowAt(touchPosition) != null) {
                    sliding = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swallowing) {
            return true;
        }
        if (!sliding) {
            return super.onTouchEvent(event);
        }
        RowLayout row = rowAt(touchPosition);
        if (row == null) {
            sliding = false;
            return true;
        }
        int rightWidth = menu.getWidth(MenuItem.DIRECTION_RIGHT);
        int leftWidth = menu.getWidth(MenuItem.DIRECTION_LEFT);
        float offset = Math.max(-rightWidth, Math.min(leftWidth, event.getX() - downX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                row.slideTo(offset, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                if (offset < 0 && -offset > rightWidth / 2f) {
                    openPosition = touchPosition;
                    openDirection = MenuItem.DIRECTION_RIGHT;
                    row.slideTo(-rightWidth, true);
                } else if (offset > 0 && offset > leftWidth / 2f) {
                    openPosition = touchPosition;
                    openDirection = MenuItem.DIRECTION_LEFT;
                    row.slideTo(leftWidth, true);
                } else {
                    row.slideTo(0, true);
                }
                return true;
            default:
                return true;
        }
    }

    private void onButtonClick(View button, int position, int buttonPosition, int direction) {
        if (menuItemClickListener == null) {
            return;
        }
        int result = menuItemClickListener.onMenuItemClick(button, position, buttonPosition, direction);
        // Any answer other than ITEM_NOTHING just slides the row shut here, while the real list
        // also knows ITEM_DELETE_FROM_BOTTOM_TO_TOP, which animates the row away.
        if (result != Menu.ITEM_NOTHING && openPosition == position) {
            closeSlidedItem();
        }
    }

    /** A row: the app's own row view over the menu buttons of both sides. */
    private class RowLayout extends FrameLayout {
        private final LinearLayout leftButtons;
        private final LinearLayout rightButtons;
        private View content;
        private int position;

        RowLayout(Context context) {
            super(context);
            leftButtons = new LinearLayout(context);
            rightButtons = new LinearLayout(context);
            addView(leftButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
            addView(rightButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(View newContent, int newPosition) {
            position = newPosition;
            if (content != newContent) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                ViewGroup.LayoutParams params = content.getLayoutParams();
                int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            leftButtons.removeAllViews();
            rightButtons.removeAllViews();
            if (menu != null) {
                int index = 0;
                for (MenuItem item : menu.getItems()) {
                    addButton(item, index++);
                }
            }
            float offset = 0;
            if (position == openPosition && menu != null) {
                int width = menu.getWidth(openDirection);
                offset = openDirection == MenuItem.DIRECTION_LEFT ? width : -width;
            }
            slideTo(offset, false);
        }

        private void addButton(final MenuItem item, final int buttonPosition) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.text);
            button.setTextColor(item.textColor);
            button.setBackground(item.background);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(v, position, buttonPosition, item.direction);
                }
            });
            LinearLayout side = item.direction == MenuItem.DIRECTION_LEFT ? leftButtons : rightButtons;
            side.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        boolean isOnButtons(float x) {
            if (content == null) {
                return false;
            }
            float offset = content.getTranslationX();
            return offset < 0 ? x >= getWidth() + offset : x <= offset;
        }

        void slideTo(float offset, boolean animate) {
            if (content == null) {
                return;
            }
            leftButtons.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            rightButtons.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            if (animate) {
                content.animate().translationX(offset).setDuration(150).start();
            } else {
                content.animate().cancel();
                content.setTranslationX(offset);
            }
        }
    }

    /** Puts each row of the app's adapter into a RowLayout; positions and ids pass through. */
    private class SlideAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        SlideAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    openPosition = -1;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    openPosition = -1;
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(parent.getContext());
            View content = adapter.getView(position, row.content, row);
            row.bind(content, position);
            return row;
        }
    }
}
