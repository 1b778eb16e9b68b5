/*
 * Version history screen: seven clickable views all forward to VersionPresenter, which is built
 * with this activity and can call back close, openFeature, openVersion240Feature or
 * openOtherVersions. Feature pages open NewFeatherActivity with the chosen version number in
 * EXTRA_FEATURE_VERSION.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.loginhomepage.presenter.OnViewClickListener;
import com.pelderex.webrtcclient.loginhomepage.presenter.VersionPresenter;

/**
 * 版本历史页面
 */

public class VersionHistoryActivity extends Activity implements View.OnClickListener,VersionHistoryView{


    /**
     * Typed as OnViewClickListener, so this activity reaches the presenter only through
     * onViewClick.
     */
    private OnViewClickListener presenter;


    @Override
    public void onClick(View v) {
        presenter.onViewClick(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.initWindow(this);

        //设置屏幕显示内容
        setContentView(R.layout.activity_version_history);

        // Created after setContentView and before bindViews, so it exists before any click can
        // reach onClick.
        presenter = new VersionPresenter(this);

        bindViews();
    }

    /**
     * Sets the title to the other-versions string and routes both back controls and all five
     * version rows to onClick.
     */
    private void bindViews() {
        findViewById(R.id.back_text).setOnClickListener(this);
        findViewById(R.id.back_image).setOnClickListener(this);
        TextView titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(getResources().getString(R.string.str_other_version));
        findViewById(R.id.last_version_relative).setOnClickListener(this);
        findViewById(R.id.other_version_relative).setOnClickListener(this);
        findViewById(R.id.version_250_relative).setOnClickListener(this);
        findViewById(R.id.version_252_relative).setOnClickListener(this);
        findViewById(R.id.version_253_relative).setOnClickListener(this);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void openFeature(int version) {
        Intent it = new Intent(VersionHistoryActivity.this, NewFeatherActivity.class);
        it.putExtra(Constants.EXTRA_FEATURE_VERSION, version);
        startActivity(it);
    }
    /**
     * Same as openFeature with the version fixed at 240.
     */
    @Override
    public void openVersion240Feature() {
        Intent it = new Intent(VersionHistoryActivity.this, NewFeatherActivity.class);
        it.putExtra(Constants.EXTRA_FEATURE_VERSION, 240);
        startActivity(it);
    }

    /**
     * Starts this same activity class again, on top of the current screen.
     */
    @Override
    public void openOtherVersions() {
        startActivity(new Intent(this, VersionHistoryActivity.class));
    }
}
