/*
 * Presenter calls for a media picker: clicks, pick start and cancel, and the chosen LocalMedia
 * items with a selection type.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public interface MediaPickerContract {
    void onViewClick(View clickedView);

    void onPickCancel();

    void onMediaSelected(ArrayList<LocalMedia> medias, int selectionType);

    void onPickStart();
}
