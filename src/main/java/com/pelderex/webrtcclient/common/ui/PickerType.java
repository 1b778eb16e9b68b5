package com.pelderex.webrtcclient.common.ui;

/**
 * What a DurationPicker asks for.
 */
public enum PickerType {
    /** How long a meeting lasts, in hours and minutes. */
    DURATION
}
