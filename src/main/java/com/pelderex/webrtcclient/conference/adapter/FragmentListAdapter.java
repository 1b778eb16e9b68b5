/*
 * Serves a fixed, caller-owned list of fragments to a ViewPager, with optional tab titles held in
 * a parallel array.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager made of a fixed list of fragments, titled by setTitles in the same order.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;
    /**
     * Starts empty, so getPageTitle returns null rather than throwing before setTitles is called.
     */
    private String[] titles = new String[0];

    public FragmentListAdapter(FragmentManager manager, ArrayList<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of the titles array get no title; with three fragments and two
        // titles, page 2 is untitled.
        return position < titles.length ? titles[position] : null;
    }
}
