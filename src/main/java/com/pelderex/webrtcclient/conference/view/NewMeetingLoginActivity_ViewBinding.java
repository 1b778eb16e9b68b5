/*
 * Connects each annotated view field of NewMeetingLoginActivity to its view in the inflated
 * layout, and detaches them again. The constructor looks up every id under source and, for most
 * fields, checks the view's type. The string names the field in the error raised when an id is
 * missing or has the wrong type. unbind nulls the same fields and then the target, so a second
 * call throws IllegalStateException.
 */
package com.pelderex.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.ui.ToggleButton;

/**
 * Generic over T so that a subclass of the activity can reuse these bindings. target is held only
 * until unbind.
 */
public class NewMeetingLoginActivity_ViewBinding<T extends NewMeetingLoginActivity> implements Unbinder {
    protected T target;

    @UiThread
    public NewMeetingLoginActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.back_image = Utils.findRequiredViewAsType(source, R.id.back_image, "field 'back_image'", ImageView.class);
        target.cancel_text = Utils.findRequiredViewAsType(source, R.id.cancel_text, "field 'cancel_text'", TextView.class);
        target.app_enter_text = Utils.findRequiredViewAsType(source, R.id.app_enter_text, "field 'app_enter_text'", TextView.class);
        // The two line views and app_enter_view are bound as plain View, so no type is checked for
        // them.
        target.app_enter_line = Utils.findRequiredView(source, R.id.app_enter_line, "field 'app_enter_line'");
        target.sip_enter_text = Utils.findRequiredViewAsType(source, R.id.sip_enter_text, "field 'sip_enter_text'", TextView.class);
        target.sip_enter_line = Utils.findRequiredView(source, R.id.sip_enter_line, "field 'sip_enter_line'");
        target.meeting_login_view = Utils.findRequiredViewAsType(source, R.id.meeting_login_view, "field 'meeting_login_view'", ViewGroup.class);
        target.meeting_name_edit = Utils.findRequiredViewAsType(source, R.id.meeting_name_edit, "field 'meeting_name_edit'", ClearEditText.class);
        target.login_button = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'login_button'", Button.class);
        target.microphone_toggle = Utils.findRequiredViewAsType(source, R.id.microphone_toggle, "field 'microphone_toggle'", ToggleButton.class);
        target.camera_toggle = Utils.findRequiredViewAsType(source, R.id.camera_toggle, "field 'camera_toggle'", ToggleButton.class);
        target.call_sipaddress_view = Utils.findRequiredViewAsType(source, R.id.call_sipaddress_view, "field 'call_sipaddress_view'", ViewGroup.class);
        target.choose_address = Utils.findRequiredViewAsType(source, R.id.choose_address, "field 'choose_address'", TextView.class);
        target.sip_edit = Utils.findRequiredViewAsType(source, R.id.sip_edit, "field 'sip_edit'", ClearEditText.class);
        target.history_image = Utils.findRequiredViewAsType(source, R.id.history_image, "field 'history_image'", ImageView.class);
        target.login_button2 = Utils.findRequiredViewAsType(source, R.id.login_button2, "field 'login_button2'", Button.class);
        target.call_notice_text = Utils.findRequiredViewAsType(source, R.id.call_notice_text, "field 'call_notice_text'", TextView.class);
        target.app_enter_view = Utils.findRequiredView(source, R.id.app_enter_view, "field 'app_enter_view'");
        }

@Override
@CallSuper
public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // From here on, the activity's view fields are null. getSipAddress and setButtonState
        // guard against this, while other members that use views do not.
        target.back_image = null;
        target.cancel_text = null;
        target.app_enter_text = null;
        target.app_enter_line = null;
        target.sip_enter_text = null;
        target.sip_enter_line = null;
        target.meeting_login_view = null;
        target.meeting_name_edit = null;
        target.login_button = null;
        target.microphone_toggle = null;
        target.camera_toggle = null;
        target.call_sipaddress_view = null;
        target.choose_address = null;
        target.sip_edit = null;
        target.history_image = null;
        target.login_button2 = null;
        target.call_notice_text = null;
        target.app_enter_view = null;

        // Clearing the target drops the reference to the activity and marks these bindings as
        // used.
        this.target = null;
        }
}
