/*
 * Exercises the terminal call screen under Robolectric against the test server, with alice signed
 * in. One test checks that a bare name is refused with a hint toast. It also checks that a
 * name@host address opens the terminal info screen and is then offered in the address history. The
 * other test checks that the address chooser opens for multiple selection and that its confirmed
 * contact's address is written back into the address field. Each later screen is built from the
 * intent the earlier one started, so it only exists once that screen has launched it.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TerminalCallActivityTest {

    @Test
    public void aTerminalAddressOpensThatTerminalAndJoinsTheHistory() {
        TestServer.signInAsAlice();
        TerminalCallActivity call = Robolectric.buildActivity(TerminalCallActivity.class).setup().get();
        EditText sip = call.findViewById(R.id.sip_edit);
        sip.setText("alice");
        call.findViewById(R.id.login_button).performClick();
        // "alice" has no @host part, so the click must start nothing and only show the address
        // hint toast.
        assertNull(shadowOf(call).getNextStartedActivity());
        assertEquals(call.getString(R.string.str_sip_error_hint), ShadowToast.getTextOfLatestToast());

        sip.setText("alice@127.0.0.1");
        call.findViewById(R.id.login_button).performClick();
        Intent open = shadowOf(call).getNextStartedActivity();
        assertEquals(HardwareTerminalInfoActivity.class.getName(), open.getComponent().getClassName());
        // Building from the captured intent hands its extras to the info screen, which is how it
        // learns the address typed above.
        HardwareTerminalInfoActivity terminal = Robolectric.buildActivity(HardwareTerminalInfoActivity.class, open).setup().get();
        TextView number = terminal.findViewById(R.id.terminal_number_text);
        TestServer.waitUntil(() -> "alice".contentEquals(number.getText()));

        // A fresh call screen reads the history anew, so the address appears in its popup only if
        // the successful open above stored it.
        TerminalCallActivity again = Robolectric.buildActivity(TerminalCallActivity.class).setup().get();
        again.findViewById(R.id.history_image).performClick();
        View history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestServer.waitUntil(() -> TestServer.texts(history).contains("alice@127.0.0.1"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough to show the whole directory
    public void theChooserOpensInMultiSelectModeAndAConfirmedContactFillsInItsAddress() {
        TestServer.signInAsAlice();
        TerminalCallActivity call = Robolectric.buildActivity(TerminalCallActivity.class).setup().get();
        call.findViewById(R.id.choose_address).performClick();
        Intent choose = shadowOf(call).getNextStartedActivity();
        assertEquals(ChooseFromContactActivity.class.getName(), choose.getComponent().getClassName());
        ChooseFromContactActivity chooser = Robolectric.buildActivity(ChooseFromContactActivity.class, choose).setup().get();
        // The confirm button being visible is how the test tells that the chooser was opened for
        // multiple selection.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.ok_text).getVisibility());

        TestServer.pickCompanyContact(chooser, "Bob Baker");
        // Separately built activities do not pass results to each other, so the chooser's result
        // code and intent are delivered by hand against the same request intent.
        shadowOf(call).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("bob@127.0.0.1", ((EditText) call.findViewById(R.id.sip_edit)).getText().toString());
    }
}
