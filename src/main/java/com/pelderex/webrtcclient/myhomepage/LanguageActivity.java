/*
 * Lets the user switch the app between simplified Chinese and English. A button tap updates the
 * current Resources configuration, stores the choice in private shared preferences, sends a system
 * broadcast and posts an EventBus message. The message handler then re-applies text to this
 * screen's content view, and the preference is written before any listener is told.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MessageEvent;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.ViewUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanguageActivity extends CCIBaseActivity implements View.OnClickListener {
    public void setAppLocale(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Writes into the configuration held by these Resources and pushes it back, so strings
        // loaded through them afterwards use the new locale; views already inflated keep their old
        // text until refreshed.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics) ;
    }

    private void saveLanguagePreference(Locale locale) {
        SharedPreferences pref = getSharedPreferences(getString(R.string.PREF_NAME), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stored as Locale.toString, so the value is "zh_CN" for Chinese and "en" for English.
        editor.putString(getString(R.string.PREF_LANGUAGE), locale.toString());
        // commit writes synchronously, so the value is saved before the broadcast and the event
        // below go out.
        editor.commit();
    }

    private void sendLanguageBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.ACTION_LANGUAGE_CHANGED);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onClick(View v) {
        Locale locale;
        // Any clicked view other than btn_chinese selects English.
        if (v.getId() == R.id.btn_chinese) {
            locale = Locale.SIMPLIFIED_CHINESE;
            setAppLocale(Locale.SIMPLIFIED_CHINESE);
        }
        else {
            locale = Locale.ENGLISH;
            setAppLocale(Locale.ENGLISH);
        }
        saveLanguagePreference(locale);
        sendLanguageBroadcast();
        MessageEvent msg = new MessageEvent();
        msg.message = "language changed";
        EventBus.getDefault().post(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        findViewById(R.id.btn_english).setOnClickListener(this);
        findViewById(R.id.btn_chinese).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the main thread for each posted MessageEvent, including the one posted by onClick,
     * as long as this instance is registered with the default EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(MessageEvent msg) {
        // 记录日志
        Log.d("test", "LanguageActivity got message:" + msg);
        ViewUtils.refreshLanguage(findViewById(android.R.id.content));
    }
}
