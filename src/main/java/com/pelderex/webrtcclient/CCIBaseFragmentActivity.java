package com.pelderex.webrtcclient;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that host fragments through the support fragment manager.
 */
public class CCIBaseFragmentActivity extends AppCompatActivity {
}
