/*
 * Turns an SDK error code into display text by placing the number into one of the app's string
 * resources.
 */
package com.pelderex.webrtcclient.common.util;

import android.content.Context;

import com.pelderex.webrtcclient.R;

/**
 * Words for the error codes the media SDK reports.
 */
public class ErrorCodeUtil {

    /** The code as it is shown after a failure message, e.g. "(error 403)". */
    public static String getErrorMessage(Context context, int errorCode) {
        // The code is the format argument of str_error_code, and the context's current locale
        // picks which language of that resource is used.
        return context.getString(R.string.str_error_code, errorCode);
    }
}
