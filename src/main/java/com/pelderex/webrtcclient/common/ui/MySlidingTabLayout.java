/*
 * Builds one equal-width tab for each page of a ViewPager, each holding a title and a hidden red
 * count badge, and keeps the titles and badges in two lists indexed by page. setViewPager has to
 * come first, because rebuilding reads the pager's adapter; it also listens for page changes so
 * the current title is restyled whether the page changed by a tap or a swipe. Tapping another tab
 * moves the pager and then tells the listener, while tapping the current tab only reports a
 * reselect. The badge methods take a page index into the lists built by the last rebuild.
 */
package com.pelderex.webrtcclient.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.pelderex.webrtcclient.R;

import java.util.ArrayList;

/**
 * A row of tabs, one per page of a ViewPager, titled by the pager's page titles. The current tab's
 * title is in the primary colour; each tab can carry a number badge beside its title.
 */
public class MySlidingTabLayout extends LinearLayout {
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    /**
     * titles and badges run in parallel: index i in each belongs to page i, and
     * notifyDataSetChanged refills both together.
     */
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<TextView> badges = new ArrayList<>();

    public MySlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        notifyDataSetChanged();
        // This listener restyles the titles on every page change, including swipes that never
        // involve a tab tap.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCurrent(position);
            }
        });
    }

    /** Builds the tabs again from the pager's pages and titles; badges start hidden. */
    public void notifyDataSetChanged() {
        // Old tabs are removed before the rebuild, so any counts shown before are lost and every
        // badge starts hidden again.
        removeAllViews();
        titles.clear();
        badges.clear();
        // The adapter is read here, so the pager must already have one. With zero pages the row
        // stays empty.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            addTab(i, viewPager.getAdapter().getPageTitle(i));
        }
        // Styles the tab of the page already on screen, since no page-change event fires for that
        // page.
        showCurrent(viewPager.getCurrentItem());
    }

    /** Told when the user taps a tab. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void addTab(final int position, CharSequence title) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setGravity(Gravity.CENTER);
        TextView titleText = new TextView(getContext());
        titleText.setText(title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tab.addView(titleText);
        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xE5, 0x39, 0x35));
        background.setCornerRadius(dp(8));
        badge.setBackground(background);
        badge.setVisibility(GONE);
        // The badge has a fixed height of 16dp and a corner radius of 8dp, half that height, so
        // short counts draw as a round dot.
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16));
        // Top gravity lifts the badge to the top of the tab instead of centring it beside the
        // title.
        badgeParams.gravity = Gravity.TOP;
        tab.addView(badge, badgeParams);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the tab's index, fixed when the tab was built.
                if (viewPager.getCurrentItem() == position) {
                    if (listener != null) {
                        listener.onTabReselect(position);
                    }
                    return;
                }
                // Changing the page fires the page-change listener added in setViewPager, which
                // restyles the titles.
                viewPager.setCurrentItem(position);
                if (listener != null) {
                    listener.onTabSelect(position);
                }
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        titles.add(titleText);
        badges.add(badge);
    }

    private void showCurrent(int position) {
        for (int i = 0; i < titles.size(); i++) {
            // Every title is set on each call, so the tab that was current before goes back to
            // grey and normal weight.
            titles.get(i).setTextColor(getResources().getColor(i == position ? R.color.colorPrimary : R.color.color_text_gray));
            titles.get(i).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void showMsg(int position, int num) {
        // The number is shown as given, with no cap, so 0 shows a badge reading 0. The index must
        // be within the built tabs, or the list lookup throws.
        badges.get(position).setText(String.valueOf(num));
        badges.get(position).setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        badges.get(position).setVisibility(GONE);
    }

    /** Places the badge leftPadding dp right of its title and topPadding dp below the tab's top. */
    public void setMsgMargin(int position, float leftPadding, float topPadding) {
        // The cast holds because addTab gave the badge LinearLayout params. The margins are
        // converted from dp: 4.5 at density 2 gives 9 pixels.
        LayoutParams params = (LayoutParams) badges.get(position).getLayoutParams();
        params.leftMargin = dp(leftPadding);
        params.topMargin = dp(topPadding);
        badges.get(position).setLayoutParams(params);
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates the result; 8dp at density 1.5 gives 12 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
