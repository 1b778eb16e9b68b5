/*
 * Runs a callback once runtime permissions are held. requestPermissions checks each permission and
 * calls back at once if none is missing. Otherwise it stores the callback in a static field and
 * starts this activity with only the missing ones. onCreate puts up the system dialog.
 * onRequestPermissionsResult runs the stored callback if every permission was granted, or else
 * shows the rationale as a toast, and then closes the screen.
 */
package com.pelderex.webrtcclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: a callback runs at once when all are held, else this see-through
 * screen asks the user and runs it once they are granted; a refusal shows the rationale.
 */
public class PermissionActivity extends Activity {

    public interface PermissionCallback {
        void onGranted(String... permissions);
    }

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_RATIONALE = "rationale";
    private static final int REQUEST_CODE = 1;

    /**
     * Only one request can wait at a time: a second request made before the first ends replaces
     * this callback. The field is cleared once it is read.
     */
    private static PermissionCallback pendingCallback;

    public static void requestPermission(Context context, String rationale, String permission,
                                         PermissionCallback callback) {
        requestPermissions(context, rationale, new String[]{permission}, callback);
    }

    public static void requestPermissions(Context context, String rationale, String[] permissions,
                                          PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // On this path the callback gets every permission asked for; through the screen it
            // gets only those that were missing.
            callback.onGranted(permissions);
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        intent.putExtra(EXTRA_RATIONALE, rationale);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the system's request is already under way, so it is not asked for
        // again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        // A grant with no stored callback just closes the screen and runs nothing.
        if (granted && callback != null) {
            callback.onGranted(permissions);
        } else if (!granted) {
            Toast.makeText(this, getIntent().getStringExtra(EXTRA_RATIONALE), Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
