package com.pelderex.webrtcclient.conference.presenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Callbacks a list owner raises for measuring items, refresh, lifecycle, selection, clicks and
 * touches.
 */
public interface ListEventListener {
    int measureItem(View item, int index, int visibleCnt, int state);

    void onRefresh();

    void onReset();

    void onStart();

    void onStop();

    void onDismiss();

    void onSelectionChanged(int index);

    void onItemSelected(AdapterView<?> parent, View view,
                        int index, long id);

    void onViewClicked(View view);

    void onViewTouched(View view);

}
