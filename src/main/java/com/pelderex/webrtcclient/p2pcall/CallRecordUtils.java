/*
 * Applies history deletions for the signed-in user, taking the user id from the contact manager
 * and using a fresh CallRecordManager for each call.
 */
package com.pelderex.webrtcclient.p2pcall;

import android.content.Context;

import com.pelderex.webrtcclient.MyApplication;

/**
 * Changes to the signed-in user's call history.
 */
public class CallRecordUtils {

    public static void deleteRecord(Context context, CallParams record) {
        new CallRecordManager(context).deleteRecord(MyApplication.getInstance().getContactManager().getUserId(), record);
    }

    public static void clearAll(Context context) {
        new CallRecordManager(context).clearAll(MyApplication.getInstance().getContactManager().getUserId());
    }
}
