/*
 * Gives the guide pager an endless run of positions over a fixed list of page views. Each view is
 * reused for every position that maps to it.
 */
package com.pelderex.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The quick-start guide's pages, repeated without end so that the pager can scroll round: position
 * p shows page p % size.
 */
public class GraspPagerAdapter extends PagerAdapter {
    private final ArrayList<View> pages;

    public GraspPagerAdapter(Context context, ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // An empty list reports 0 pages, so instantiateItem never runs and the modulo never
        // divides by zero.
        return pages.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position % pages.size());
        // The same view serves positions 1 and 4 of a 3-page list. A view may have only one
        // parent, so it is detached before it is added again.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
