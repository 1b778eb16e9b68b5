package com.pelderex.webrtcclient.conference.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;

/**
 * A hardware terminal found by its address (extra Constants.EXTRA_TERMINAL_ADDRESS), such as a
 * scanned code.
 */
public class HardwareTerminalInfoActivity extends CCIBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_terminal_info);
        ((TextView) findViewById(R.id.terminal_address_text)).setText(getIntent().getStringExtra(Constants.EXTRA_TERMINAL_ADDRESS));
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
