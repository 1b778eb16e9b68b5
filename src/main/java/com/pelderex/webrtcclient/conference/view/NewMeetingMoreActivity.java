/*
 * onCreate fills two fields from the passed meeting. On OK the trimmed entries are written back
 * into that same Conference object, which is then returned with a validity flag; back closes
 * without a result.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.conference.model.Conference;

/**
 * More settings of a meeting being set up (extra Constants.MEETING_KEY): the host and guest PINs.
 * OK returns the meeting and whether the PINs are valid (empty or four digits, and not equal).
 */
public class NewMeetingMoreActivity extends CCIBaseActivity implements View.OnClickListener {
    public static final int RESULT_CODE = 45;

    private Conference meeting;
    private EditText pinEdit;
    private EditText guestPinEdit;

    private static boolean isValidPin(String pin) {
        // Length rule only: an empty PIN means none, otherwise exactly four characters, so "123"
        // fails.
        return pin.length() == 0 || pin.length() == 4;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_text) {
            String pin = pinEdit.getText().toString().trim();
            String guestPin = guestPinEdit.getText().toString().trim();
            // The host PIN is stored as both mcPin and pin; onCreate shows mcPin, so reopening the
            // screen shows what was typed here.
            meeting.setMcPin(pin);
            meeting.setPin(pin);
            meeting.setGuestPin(guestPin);
            // Values are stored even when invalid, and the caller decides from the flag. For
            // example, pin "1234" with guest "1234" gives false, pin "1234" with an empty guest
            // gives true, and both empty gives true.
            boolean valid = isValidPin(pin) && isValidPin(guestPin) && (pin.isEmpty() || !pin.equals(guestPin));
            Intent data = new Intent();
            data.putExtra(Constants.MEETING_KEY, meeting);
            data.putExtra(Constants.MORE_SETTINGS_VALID_KEY, valid);
            setResult(RESULT_CODE, data);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meeting_more);
        meeting = (Conference) getIntent().getSerializableExtra(Constants.MEETING_KEY);
        pinEdit = findViewById(R.id.more_pin_edit);
        guestPinEdit = findViewById(R.id.more_guest_pin_edit);
        pinEdit.setText(meeting.getMcPin());
        guestPinEdit.setText(meeting.getGuestPin());
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.ok_text).setOnClickListener(this);
    }
}
