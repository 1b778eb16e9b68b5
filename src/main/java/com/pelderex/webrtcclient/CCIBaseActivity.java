package com.pelderex.webrtcclient;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.pelderex.webrtcclient.common.event.EventMessage;

import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the app's screens: hooks that subclasses override for the broadcasts and events they take.
 */
public class CCIBaseActivity extends AppCompatActivity {

    protected void handleBroadcast(Intent intent) {
    }

    protected void handleLoginBroadcast(Intent intent) {
    }

    protected void handleContactBroadcast(Intent intent) {
    }

    @Subscribe
    public void onEvent(EventMessage message) {
    }
}
