// Stand-in for Umeng push logging (com.umeng.message.common, not served by any registry): hands on to android.util.Log.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
