/*
 * Holds the process-wide state that screens reach through getInstance: the request queue, the
 * media SDK, the signed-in user, the contacts and the call flags. onCreate sets the instance and
 * applies the saved environment and language. It also counts started activities, so it can post
 * AppEvent APP_BACKGROUND on EventBus when the app leaves the foreground. The queue and the SDK
 * are made on first request and kept for the life of the process. API addresses are built from the
 * server setting, read afresh on every call, and web-socket addresses are derived from the same
 * text.
 */
package com.pelderex.webrtcclient;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The application: one request queue and the server address for every API call.
 */
public class MyApplication extends Application {

    /** Preference file and key of the server address setting; the default is R.string.default_server. */
    public static final String PREF_SETTINGS = "settings";
    public static final String PREF_SERVER = "server";

    /**
     * Set in onCreate and never cleared; it is null only before the application is created, which
     * callers such as LoadingHelper check for.
     */
    private static MyApplication instance;

    /**
     * Created and started by getRequestQueue on first use.
     */
    private RequestQueue requestQueue;

    /**
     * Returned by getContactManager; every caller shares this one object for the life of the
     * process.
     */
    private final ContactRecord currentUser = new ContactRecord();

    /** The contact list shared by the contact screens. */
    private final ArrayList<Contact> contacts = new ArrayList<>();

    /**
     * Made by getSdk on its first call.
     */
    private CCIWebRTCSdk sdk;

    /** Whether a user is signed in. */
    public boolean loggedIn = false;

    /** True while a point-to-point call runs; joining a meeting is refused then. */
    public boolean inCall = false;

    /**
     * Whether leaving the last started activity posts AppEvent APP_BACKGROUND: set when an activity
     * starts, cleared by the video screen before another app's picker takes the foreground.
     */
    public boolean notifyBackground = false;

    /**
     * The chosen server environment (0 production, 1 test, 2 development, 3 campus); cachedEnvironment
     * is the one saved under "EnvironmentModel", to which a screen that only tried another one goes back.
     */
    public int environment = 0;
    public int cachedEnvironment = 0;

    /** The number of the meeting being joined or held. */
    private String currentSubject = "";

    /**
     * Read and written only through isDataVideoActive and setDataVideoActive; it stays false until
     * a caller sets it.
     */
    private boolean dataVideoActive = false;

    /** Started activities; none means the app is in the background. */
    private int startedActivities = 0;

    /** The user's own participant in the running call, handed on by the call screen's presenter. */
    private ConferenceMember selfParticipant = new ConferenceMember();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code run from here on, and any later getInstance call,
        // finds the application.
        instance = this;
        // Both fields start equal to the saved value, or 0 when nothing was saved.
        environment = cachedEnvironment = getSharedPreferences(getString(R.string.PREF_NAME), MODE_PRIVATE)
                .getInt("EnvironmentModel", 0);
        // The language chosen on LanguageActivity, saved as Locale.toString() ("zh_CN", "en").
        String language = getSharedPreferences(getString(R.string.PREF_NAME), MODE_PRIVATE)
                .getString(getString(R.string.PREF_LANGUAGE), null);
        // With no saved language, the device locale stays in force.
        if (language != null) {
            Configuration configuration = getResources().getConfiguration();
            // Locale.forLanguageTag takes hyphenated tags, so "zh_CN" becomes "zh-CN"; "en" passes
            // through unchanged.
            configuration.locale = Locale.forLanguageTag(language.replace('_', '-'));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Each start raises the count and sets notifyBackground again, so clearing that
                // flag lasts only until the next activity starts.
                startedActivities++;
                notifyBackground = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The event fires only when the last started activity stops and notifyBackground
                // is set. For example, with two screens started the first stop leaves 1 and posts
                // nothing.
                if (--startedActivities == 0 && notifyBackground) {
                    AppEvent event = new AppEvent();
                    event.setType(AppEvent.AppEventType.APP_BACKGROUND);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The media SDK, made on first use.
     */
    public CCIWebRTCSdk getSdk() {
        if (sdk == null) {
            // Made with the application context the first time a caller needs it, so startup does
            // not build it.
            sdk = new CCIWebRTCSdk(this);
        }
        return sdk;
    }

    /** True once the application has been created. */
    public boolean isReady() {
        // Always true once this object exists and onCreate has run.
        return instance != null;
    }

    public boolean isInBackground() {
        // Zero started activities means none is on screen; a count below zero also reads as
        // background.
        return startedActivities <= 0;
    }

    public boolean getLoginStatus() {
        return loggedIn;
    }

    public void setLoginStatus(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * A signed-in user joins as host; the in-call screens correct this from the member list.
     */
    public boolean isHost() {
        // Only the login flag is looked at, so a user who is not signed in is never host here.
        return loggedIn;
    }

    /**
     * Whether the user chairs the running call: the server's participant list marks the user's own
     * participant, once it is in the call, as no guest.
     */
    public boolean isChair() {
        // Until setSelfParticipant is called, this asks the empty ConferenceMember made with the
        // field.
        return selfParticipant.isOnline() && !selfParticipant.isGuest();
    }

    public void setSelfParticipant(ConferenceMember selfParticipant) {
        this.selfParticipant = selfParticipant;
    }

    public String getCurrentSubject() {
        return currentSubject;
    }

    public void setCurrentSubject(String currentSubject) {
        this.currentSubject = currentSubject;
    }

    public boolean isDataVideoActive() {
        return dataVideoActive;
    }

    public void setDataVideoActive(boolean dataVideoActive) {
        this.dataVideoActive = dataVideoActive;
    }

    public ArrayList<Contact> getContacts() {
        // Returns the live list, not a copy, so a change made by one screen is seen by all.
        return contacts;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The cache lives in a "volley" folder under the app's cache directory, and requests
            // go over HttpURLConnection through HurlStack.
            requestQueue = new RequestQueue(new DiskBasedCache(new java.io.File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // A queue does nothing until it is started; start() launches its cache and network
            // dispatcher threads.
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * The server address, read each time so that a changed setting takes effect at once.
     */
    public String getServer() {
        SharedPreferences prefs = getSharedPreferences(PREF_SETTINGS, MODE_PRIVATE);
        // Falls back to the built-in default when the user never saved a server.
        return prefs.getString(PREF_SERVER, getString(R.string.default_server));
    }

    /**
     * The signed-in user's record.
     */
    public ContactRecord getContactManager() {
        return currentUser;
    }

    /**
     * The full address of an API path resource; the path may hold format arguments for the caller.
     */
    public String getPortalServer(int resId) {
        // This is plain concatenation, so any slash between server and path must come from one of
        // the two strings.
        return getServer() + getString(resId);
    }

    /**
     * A web-socket address on the server: http becomes ws, https becomes wss.
     */
    public String getWebSocketUrl(int resId) {
        // The anchored pattern replaces only the leading "http", so a following "s" stays and
        // https becomes wss. An address that does not start with http is returned unchanged.
        return getPortalServer(resId).replaceFirst("^http", "ws");
    }
}
