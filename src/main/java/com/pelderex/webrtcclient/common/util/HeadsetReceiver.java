/*
 * Turns two kinds of system broadcast into one boolean callback, so callers can react to whether a
 * headset is present without parsing intents themselves.
 */
package com.pelderex.webrtcclient.common.util;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears wired headsets being plugged in or out (Intent.ACTION_HEADSET_PLUG) and Bluetooth headsets
 * connecting or disconnecting (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED), and tells the
 * listener whether a headset is now there. Register it for those two actions.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    public interface HeadsetListener {
        void onHeadsetChanged(boolean pluggedIn);
    }

    /**
     * Set once at construction; every recognised broadcast is reported to it.
     */
    private final HeadsetListener listener;

    public HeadsetReceiver(HeadsetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A wired-plug intent without "state" is ignored. State 1 means plugged in, and any other
        // value means unplugged.
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
            listener.onHeadsetChanged(intent.getIntExtra("state", 0) == 1);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra counts as disconnected. The connecting and disconnecting states
            // match neither branch, so the listener hears only the final connected or disconnected
            // state.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                listener.onHeadsetChanged(true);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                listener.onHeadsetChanged(false);
            }
        }
    }
}
