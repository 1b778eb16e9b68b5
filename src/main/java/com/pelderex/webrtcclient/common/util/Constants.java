package com.pelderex.webrtcclient.common.util;

/**
 * Names shared between screens: broadcast actions, intent extras, request codes and image tags.
 */
public class Constants {
    // broadcast actions
    public static final String ACTION_USER_INFO_CHANGED = "com.pelderex.webrtcclient.USER_INFO_CHANGED";

    // intent extras
    public static final String EXTRA_FEATURE_VERSION = "featureVersion";
    public static final String EXTRA_HEAD_URL = "headUrl";
    public static final String EXTRA_CAN_CHANGE_HEAD = "canChangeHead";
    public static final String DOCUMENT_ITEM = "documentItem";

    // request codes
    public static final int REQUEST_CODE_HEAD_IMAGE = 101;

    // image-load tags
    public static final String HEAD_IMAGE_TYPE = "headImage";
}
