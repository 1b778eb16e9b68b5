/*
 * Checks and requests the permission to draw over other apps. Requesting only opens the settings
 * screen, so the caller has to check again when the user comes back.
 */
package com.pelderex.webrtcclient.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw the floating video window over other apps.
 */
public class PermissionUtils {

    public static boolean hasFloatPermission(Activity activity) {
        // Before Android 6 (M) the permission comes with the install, so the runtime check only
        // applies from M on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    /** Opens the system setting where the user grants it to this app. */
    public static void requestFloatPermission(Activity activity) {
        // The package: Uri opens this app's own settings page rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
