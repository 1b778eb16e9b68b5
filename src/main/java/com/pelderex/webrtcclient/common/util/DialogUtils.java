/*
 * Shows and closes a modal loading spinner; the caller keeps the returned Dialog and later passes
 * it to dismissDialog.
 */
package com.pelderex.webrtcclient.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The waiting dialog shown while a request runs.
 */
public class DialogUtils {

    /** Shows a spinning wheel over the screen that the user can't dismiss, and returns it. */
    public static Dialog showLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Neither the back key nor a tap outside closes it, so it stays up until code dismisses
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // getWindow can be null, hence the check; the transparent background leaves only the wheel
        // visible instead of a dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        return dialog;
    }

    /** Closes the dialog if it is showing; null is allowed. */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
