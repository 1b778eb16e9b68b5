package com.pelderex.webrtcclient;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

/**
 * The application: one request queue and the server address for every API call.
 */
public class MyApplication extends Application {

    /** Preference file and key of the server address setting; the default is R.string.default_server. */
    public static final String PREF_SETTINGS = "settings";
    public static final String PREF_SERVER = "server";

    private static MyApplication instance;

    private RequestQueue requestQueue;

    private final ContactRecord currentUser = new ContactRecord();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The server address, read each time so that a changed setting takes effect at once.
     */
    public String getServer() {
        SharedPreferences prefs = getSharedPreferences(PREF_SETTINGS, MODE_PRIVATE);
        return prefs.getString(PREF_SERVER, getString(R.string.default_server));
    }

    /**
     * The signed-in user's record.
     */
    public ContactRecord getContactManager() {
        return currentUser;
    }

    public String getResourceString(int resId) {
        return getString(resId);
    }

    /**
     * The full address of an API path resource; the path may hold format arguments for the caller.
     */
    public String getPortalServer(int resId) {
        return getServer() + getString(resId);
    }
}
