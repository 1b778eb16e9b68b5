/*
 * Shows a titled screen for binding a WeChat account that has only back controls, and either
 * control closes it without binding anything.
 */
package com.pelderex.webrtcclient.loginhomepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;

/**
 * Binding a WeChat account. It is done through the WeChat app, which this build has no link to, so
 * the screen says so.
 */
public class BindWechatActivity extends CCIBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_bind_wechat);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
