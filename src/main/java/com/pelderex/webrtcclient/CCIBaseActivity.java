/*
 * Registers each screen on the default EventBus from onCreate until onDestroy, so event methods in
 * subclasses are called while the screen exists. The three handle methods are empty hooks for
 * subclasses; nothing in this class calls them.
 */
package com.pelderex.webrtcclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelderex.webrtcclient.common.event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the app's screens: hooks that subclasses override for the broadcasts and events they take.
 * Each screen is registered with EventBus while it exists, so its @Subscribe methods receive events.
 */
public class CCIBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when the same object registers twice, so this check keeps a subclass
        // that registered itself first from failing here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching a screen that is being
        // torn down, and stops the bus from holding on to the activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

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
