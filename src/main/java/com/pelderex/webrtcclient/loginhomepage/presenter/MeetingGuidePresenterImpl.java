/*
 * Drives the start screen through MessageView. It shows the current environment as a toast and
 * cycles the environment index shared on MyApplication. It closes the view when the remember-me
 * flag is set, and logs the login tap as an Umeng analytics event.
 */
package com.pelderex.webrtcclient.loginhomepage.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.loginhomepage.view.MessageView;
import com.umeng.analytics.MobclickAgent;

public class MeetingGuidePresenterImpl implements MeetingGuidePresenter {
    /** Environment names, by MyApplication.environment. */
    private static final int[] ENVIRONMENT_NAMES = {R.string.str_env_production, R.string.str_env_test,
            R.string.str_env_development, R.string.str_env_campus};

    private final Context context;
    private final MessageView view;

    public MeetingGuidePresenterImpl(Context context, MessageView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        showEnvironment();
    }

    @Override
    public void onPrivacyAlreadyAccepted() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        // A missing flag reads as false, so the screen stays open.
        if (prefs.getBoolean(context.getString(R.string.PREF_WEBRTC_REMEMBER_ME), false)) {
            view.close();
        }
    }

    @Override
    public void recordLoginClicked() {
        MobclickAgent.onEvent(context, "guide_login");
    }

    @Override
    public void switchEnvironment() {
        MyApplication app = MyApplication.getInstance();
        // Wraps round the four names: 0, 1, 2, 3, then 0 again. The index lives on the application
        // object, so every part of the app sees the change.
        app.environment = (app.environment + 1) % ENVIRONMENT_NAMES.length;
        showEnvironment();
    }

    private void showEnvironment() {
        int environment = MyApplication.getInstance().environment;
        // An index outside the array shows no toast instead of throwing.
        if (environment >= 0 && environment < ENVIRONMENT_NAMES.length) {
            view.showToast(context.getString(ENVIRONMENT_NAMES[environment]));
        }
    }
}
