/*
 * Single-method contract for objects that build and return an Android Intent on request.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.content.Intent;

public interface IntentProvider {
    Intent createIntent();
}
