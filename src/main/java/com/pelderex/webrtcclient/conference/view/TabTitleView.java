/*
 * Receives the tab titles to show, as one string array.
 */
package com.pelderex.webrtcclient.conference.view;

public interface TabTitleView {
    void setTabTitles(final String[] titles);
}
