/*
 * Shows the loading note as a short toast on the application context; before the application
 * exists it shows nothing.
 */
package com.pelderex.webrtcclient;

import android.widget.Toast;

/**
 * Tells the user that a request to the server has started. It needs no screen and nothing to
 * close: a short note that goes away by itself.
 */
public class LoadingHelper {

    public static void show() {
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            Toast.makeText(app, app.getString(R.string.str_loading), Toast.LENGTH_SHORT).show();
        }
    }
}
