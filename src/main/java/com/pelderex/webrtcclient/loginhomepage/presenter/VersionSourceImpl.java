/*
 * Maps the version from the intent to a string array resource looked up by name, and splits each
 * entry into a VersionItem.
 */
package com.pelderex.webrtcclient.loginhomepage.presenter;

import android.content.Context;
import android.content.res.Resources;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.loginhomepage.bean.VersionItem;
import com.pelderex.webrtcclient.loginhomepage.view.IntentProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads the version from the screen's intent and its features from the string array
 * "features_VERSION", whose items are "title|description".
 */
public class VersionSourceImpl implements VersionSource {
    private final IntentProvider intentProvider;

    public VersionSourceImpl(IntentProvider intentProvider) {
        this.intentProvider = intentProvider;
    }

    @Override
    public int getCurrentVersion() {
        // Returns 0 when the intent has no version extra.
        return intentProvider.createIntent().getIntExtra(Constants.EXTRA_FEATURE_VERSION, 0);
    }

    @Override
    public Collection<VersionItem> loadVersionItems(Context context) {
        ArrayList<VersionItem> items = new ArrayList<>();
        Resources res = context.getResources();
        // Version 12 looks up features_12. getIdentifier returns 0 when no such array exists,
        // which gives an empty list.
        int arrayId = res.getIdentifier("features_" + getCurrentVersion(), "array", context.getPackageName());
        if (arrayId == 0) {
            return items;
        }
        for (String feature : res.getStringArray(arrayId)) {
            // The bar is escaped because split takes a regex, and a limit of 2 keeps any later
            // bars. "A|B|C" gives title A and description B|C; "A" gives an empty description.
            String[] parts = feature.split("\\|", 2);
            items.add(new VersionItem(parts[0], parts.length > 1 ? parts[1] : ""));
        }
        return items;
    }
}
