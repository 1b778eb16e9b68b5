/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by the registries
 * the build uses): a container around one scrolling child. Pulling the child down past its top
 * refreshes, pulling it up past its end loads more; a line of text above or below the child says
 * what is going on. Only the members the app calls.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean manualLoadMore = false;
    private boolean enableAutoLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private final int touchSlop;
    private final int triggerDistance;
    private final TextView header;
    private final TextView footer;
    private View content;
    private int state = IDLE;
    private float downY;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Auto load-more: the list was scrolled to its very end by the user.
            if (enableAutoLoadMore && canLoadMore() && state == IDLE
                    && scrolledToEnd(content)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = makeIndicator(Gravity.TOP);
        footer = makeIndicator(Gravity.BOTTOM);
    }

    private TextView makeIndicator(int gravity) {
        TextView indicator = new TextView(getContext());
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.DKGRAY);
        indicator.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, gravity);
        addView(indicator, params);
        return indicator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The last child other than the two indicators becomes the content and any earlier ones
        // stay plain children, unlike the real layout, which reads three XML children as header,
        // content and footer.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                content = child;
                break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    /** Whether pulling down refreshes. */
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** Whether pulling up at the end loads more. */
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    /** Whether reaching the end of the list by scrolling loads more without a pull. */
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** One listener for both pulls; load-more turns on unless it was set by hand. */
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        if (!manualLoadMore) {
            enableLoadMore = true;
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING || state == PULL_DOWN) {
            settle(success ? "Refreshed" : "Refresh failed");
        }
        return this;
    }

    /** Ends the running load-more, saying whether it succeeded. */
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == LOADING || state == PULL_UP) {
            settle(success ? "Loaded" : "Load failed");
        }
        return this;
    }

    private boolean canRefresh() {
        return enableRefresh && refreshListener != null && content != null;
    }

    private boolean canLoadMore() {
        return enableLoadMore && loadMoreListener != null && content != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (state == REFRESHING || state == LOADING || content == null) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                state = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && canRefresh() && !canScroll(content, -1, event.getX(), event.getY())) {
                    state = PULL_DOWN;
                    return true;
                }
                if (dy < -touchSlop && canLoadMore() && !canScroll(content, 1, event.getX(), event.getY())) {
                    state = PULL_UP;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /** Whether the content, or the first shown list inside it, has been scrolled down to its end. */
    private boolean scrolledToEnd(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1) || view.canScrollVertically(1)) {
            return view.canScrollVertically(-1) && !view.canScrollVertically(1);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrolledToEnd(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the view, or a shown view inside it under the point (in this layout's coordinates),
     * can still scroll that way (-1 up, 1 down); then the pull belongs to it.
     */
    private boolean canScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int[] origin = new int[2];
            int[] mine = new int[2];
            getLocationInWindow(mine);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.getLocationInWindow(origin);
                float left = origin[0] - mine[0];
                float top = origin[1] - mine[1];
                if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()
                        && canScroll(child, direction, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state != PULL_DOWN && state != PULL_UP) {
            return super.onTouchEvent(event);
        }
        float offset = (event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state == PULL_DOWN) {
                    offset = Math.max(0, Math.min(offset, triggerDistance * 1.5f));
                    showIndicator(header, offset >= triggerDistance ? "Release to refresh" : "Pull down to refresh");
                } else {
                    offset = Math.min(0, Math.max(offset, -triggerDistance * 1.5f));
                    showIndicator(footer, -offset >= triggerDistance ? "Release to load more" : "Pull up to load more");
                }
                content.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(content.getTranslationY()) >= triggerDistance
                        && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (state == PULL_DOWN) {
                        startRefresh();
                    } else {
                        startLoadMore();
                    }
                } else {
                    settle(null);
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        showIndicator(header, "Refreshing...");
        content.animate().translationY(triggerDistance).setDuration(150).start();
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = LOADING;
        showIndicator(footer, "Loading...");
        content.animate().translationY(-triggerDistance).setDuration(150).start();
        loadMoreListener.onLoadMore(this);
    }

    private void showIndicator(TextView indicator, String text) {
        indicator.setText(text);
        indicator.setVisibility(VISIBLE);
    }

    /** Moves the content back into place and hides the indicators, after a last word if any. */
    private void settle(String lastWord) {
        state = IDLE;
        if (lastWord != null) {
            (header.getVisibility() == VISIBLE ? header : footer).setText(lastWord);
        }
        if (content == null) {
            return;
        }
        content.animate().translationY(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                header.setVisibility(GONE);
                footer.setVisibility(GONE);
            }
        }).start();
    }
}
