package com.pelderex.webrtcclient.common.util;

import android.Manifest;

/**
 * Groups of runtime permissions that features ask for together.
 */
public class PermissionConstants {
    /** A video call: the camera and the microphone. */
    public static final String[] CAMERA_AND_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
