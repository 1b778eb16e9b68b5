/*
 * Holds the room list's RecyclerView, found once at bind time, and in setHandler connects the back
 * button to the given VmrListActions; it sets no adapter or layout manager itself.
 */
package com.pelderex.webrtcclient.databinding;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.view.VmrListActivity;

/**
 * Binding of layout activity_vmr_list (written by hand as data binding would generate it): the
 * room list, and the title bar's back button calling the handler's close.
 */
public class VmrListActivityBinding {
    public final View root;
    public final RecyclerView recyclerView;

    private VmrListActivityBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public static VmrListActivityBinding bind(View root) {
        return new VmrListActivityBinding(root);
    }

    /**
     * Only the back button is wired; a second call replaces its listener with the new handler.
     */
    public void setHandler(final VmrListActivity.VmrListActions handler) {
        root.findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.close();
            }
        });
    }
}
