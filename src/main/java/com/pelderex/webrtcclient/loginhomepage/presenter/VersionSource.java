/*
 * Supplies the feature screen's version number and the features listed for that version.
 */
package com.pelderex.webrtcclient.loginhomepage.presenter;

import android.content.Context;

import com.pelderex.webrtcclient.loginhomepage.bean.VersionItem;

import java.util.Collection;

/**
 * The version a feature screen shows, and that version's new features.
 */
public interface VersionSource {
    int getCurrentVersion();

    Collection<VersionItem> loadVersionItems(Context context);
}
