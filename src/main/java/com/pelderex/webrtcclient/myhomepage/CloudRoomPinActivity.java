/*
 * Lets the host change the personal room's host PIN on top of the room screen it extends. onCreate
 * reveals the two PIN fields and the change button, and onClick checks the new PIN through the
 * presenter before asking for confirmation. The presenter drives the rest through the
 * CallRecordView callbacks: it refreshes the shown PIN from the contact manager's room, hides the
 * keyboard, opens the room screen or closes this one. Every other click routed here, and the back
 * key, only calls presenter.reset(), which leaves the next step to the presenter.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.presenter.PersonalVmrPresenter;
import com.pelderex.webrtcclient.conference.presenter.PersonalVmrPresenterImpl;
import com.pelderex.webrtcclient.conference.view.CallRecordView;

import java.util.ArrayList;

/**
 * The personal meeting room's PINs, opened from the new-meeting screen (which sends the room under
 * its own key) when the host PIN is not four characters long. Driven by PersonalVmrPresenterImpl:
 * the host PIN can be changed to a new one entered twice, which the server stores for the user's
 * room.
 */
public class CloudRoomPinActivity extends CloudRoomActivity implements CallRecordView {
    /**
     * Created in onCreate. Every click and callback below uses it, so it must exist before any
     * listener can fire.
     */
    private PersonalVmrPresenter presenter;
    /** The chosen duration in minutes, as the presenter edits it; empty until one is chosen. */
    private final ArrayList<String> durationOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PersonalVmrPresenterImpl(this);
        // Shows the two PIN fields and the change button, which this screen needs on the shared
        // layout.
        findViewById(R.id.new_pin_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_pin_edit).setVisibility(View.VISIBLE);
        View changeButton = findViewById(R.id.change_pin_button);
        changeButton.setVisibility(View.VISIBLE);
        // The activity itself is the listener, so a tap on the change button arrives in onClick
        // below.
        changeButton.setOnClickListener(this);
    }

    @Override
    protected String vmrExtraKey() {
        // Overrides the key under which the room is looked up in the starting intent.
        return "mPersonalVMR";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_pin_button) {
            // Only the new PIN is trimmed. The confirmation is passed to isSamePin exactly as
            // typed.
            final String pin = ((EditText) findViewById(R.id.new_pin_edit)).getText().toString().trim();
            String again = ((EditText) findViewById(R.id.confirm_pin_edit)).getText().toString();
            // The format check runs first, so a badly formed PIN reports the format error even
            // when the two entries also differ.
            if (!presenter.isValidPin(pin)) {
                CommonUtils.showToast(this, getString(R.string.str_pin_format_error));
                return;
            }
            if (!presenter.isSamePin(pin, again)) {
                CommonUtils.showToast(this, getString(R.string.str_pin_not_same));
                return;
            }
            // Nothing is sent until the user confirms. The message includes the new PIN, and
            // Cancel just dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.str_change_host_pin_confirm, pin))
                    .setNegativeButton(R.string.str_cancel, null)
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // pin is final so the anonymous listener can capture it. The change
                            // itself and any handling of the reply belong to the presenter.
                            presenter.changePin(pin);
                        }
                    })
                    .show();
        } else {
            // Any other view whose click listener is this activity resets the presenter instead.
            presenter.reset();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not finish the screen by itself.
        // The presenter decides, for example by calling close().
        presenter.reset();
    }

    @Override
    public void onPinChanged() {
        // The PIN is read back from the contact manager's room rather than from the entry field,
        // so the screen shows what the app now holds.
        HomepageInfo room = MyApplication.getInstance().getContactManager().getHomepageInfo();
        ((TextView) findViewById(R.id.host_pin_text)).setText(room.getPin());
    }

    @Override
    public void clearInputs() {
        // Only the chosen duration is cleared; the PIN fields keep their text.
        durationOptions.clear();
    }

    @Override
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public ArrayList<String> getDurationOptions() {
        // Returns the live list, not a copy, so the presenter's edits change this screen's state
        // directly.
        return durationOptions;
    }

    @Override
    public void openPersonalVmrRoom() {
        // Opens the plain room screen and passes the room from the contact manager under
        // EXTRA_PERSONAL_VMR, not under this screen's key.
        Intent intent = new Intent(this, CloudRoomActivity.class);
        intent.putExtra(EXTRA_PERSONAL_VMR, MyApplication.getInstance().getContactManager().getHomepageInfo());
        startActivity(intent);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void selectDuration(int minutes) {
        // Clearing first keeps at most one entry: selectDuration(30) leaves exactly ["30"].
        durationOptions.clear();
        durationOptions.add(String.valueOf(minutes));
    }
}
