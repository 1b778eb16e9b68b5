/*
 * Shows the installed version name, read from the package manager, in a format string under the
 * About title. Either back control finishes the screen.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;

/**
 * The app's name and version.
 */
public class AboutActivity extends CCIBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_about);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
        // Stays empty if the lookup throws, so the format string is still filled and the screen
        // still opens.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.version_text)).setText(getString(R.string.str_version_format, version));
    }

    @Override
    public void onClick(View v) {
        // Both back_image and back_text end up here.
        finish();
    }
}
