package com.pelderex.webrtcclient.common.ui;

/**
 * The look of an ExtendTimeDialogBuilder's dialog.
 */
public enum TimeDialogStyle {
    /** The app's usual dialog theme. */
    DEFAULT
}
