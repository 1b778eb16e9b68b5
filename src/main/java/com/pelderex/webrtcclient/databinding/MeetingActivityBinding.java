/*
 * Keeps the meeting screen's root and, in setHandler, wires two clicks to the given
 * MeetingActions; no view is held as a field, so views are looked up each time setHandler runs.
 */
package com.pelderex.webrtcclient.databinding;

import android.view.View;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.view.MeetingActivity;

/**
 * Binding of layout activity_meeting (written by hand as data binding would generate it): the
 * header's back button calls the handler's close, its search box openSearch.
 */
public class MeetingActivityBinding {
    public final View root;

    private MeetingActivityBinding(View root) {
        this.root = root;
    }

    public static MeetingActivityBinding bind(View root) {
        return new MeetingActivityBinding(root);
    }

    /**
     * Calling this again replaces both listeners, so only the last handler receives clicks.
     */
    public void setHandler(final MeetingActivity.MeetingActions handler) {
        root.findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.close();
            }
        });
        root.findViewById(R.id.search_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.openSearch();
            }
        });
    }
}
