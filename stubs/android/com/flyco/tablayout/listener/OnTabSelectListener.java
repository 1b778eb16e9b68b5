/*
 * Stand-in for the flyco FlycoTabLayout library's tab listener (no registry the build uses serves
 * it): the tab strip calls it when the user taps a tab.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was tapped. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
