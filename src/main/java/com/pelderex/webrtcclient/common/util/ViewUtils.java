/*
 * Finds the Activity behind a view and acts on it.
 */
package com.pelderex.webrtcclient.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Helpers that act on a screen through one of its views.
 */
public class ViewUtils {

    /**
     * Shows the view's screen again in the language now set: the screen is rebuilt, so every text
     * is read anew from the resources.
     */
    public static void refreshLanguage(View view) {
        Context context = view.getContext();
        // A view's context may be a wrapper such as a theme wrapper, so base contexts are
        // unwrapped until an Activity or a plain context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // When no Activity is found, nothing happens.
        if (context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }
}
