/*
 * The constructor looks up each view by id in source and assigns it to the matching field of
 * target. For the clickable views it installs a debouncing listener that forwards to
 * target.onClick, and keeps each of those views in a private view_* field. unbind later clears
 * target's fields and, through the view_* fields, detaches the listeners, then drops target so the
 * binding cannot be used twice. The constructor must run on the UI thread after target's layout is
 * in source, and unbind must run only once.
 */
package com.pelderex.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.ui.MySlideAndDragListView;
import com.pelderex.webrtcclient.common.ui.ToggleButton;

/**
 * The views NewMeetingActivity names with @BindView, and its @OnClick views, which all call
 * onClick. Kept by hand in the form ButterKnife generates, as NewMeetingLoginActivity_ViewBinding.
 */
public class NewMeetingActivity_ViewBinding<T extends NewMeetingActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind, and it doubles as the already-unbound flag checked
     * at the top of unbind.
     */
    protected T target;

    /**
     * Only views given a click listener are kept here, some with no target field at all
     * (back_button, more_viewgroup, agenda_button), so unbind can remove their listeners without
     * going through target.
     */
    private View view_add_attenders_viewgroup;
    private View view_agenda_button;
    private View view_automatic_recording_btn;
    private View view_back_button;
    private View view_check_in_btn;
    private View view_duration_relative;
    private View view_fifteen_small_viewgroup;
    private View view_more_viewgroup;
    private View view_new_meeting_ok_text;
    private View view_oneday_small_viewgroup;
    private View view_onehour_small_viewgroup;
    private View view_personal_vmr_room_btn;
    private View view_recoder_viewgroup;
    private View view_starttime_relative;
    private View view_thirty_small_viewgroup;
    private View view_twoday_small_viewgroup;

    /**
     * Any id missing from source, or a view of the wrong class, makes the Utils lookups throw
     * IllegalStateException with the quoted description. A layout that drops one of these ids
     * therefore fails here rather than later on a null field, and the bindings made before the
     * throw stay on target.
     */
    @UiThread
    public NewMeetingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused for each click binding below, so one lookup feeds both the optional target field
        // and the listener.
        View view;
        // findRequiredViewAsType both finds and casts; the quoted string serves only the error
        // message.
        target.meetingTitle_edit = Utils.findRequiredViewAsType(source, R.id.meeting_title_edit, "field 'meetingTitle_edit'", EditText.class);
        // help_img and the *_large_btn fields take the raw View with no cast, so their ids may
        // point at any widget class.
        target.help_img = Utils.findRequiredView(source, R.id.help_img, "field 'help_img'");
        target.warn_image = Utils.findRequiredViewAsType(source, R.id.warn_image, "field 'warn_image'", ImageView.class);
        target.startTimeItem_relative = Utils.findRequiredViewAsType(source, R.id.starttime_item_relative, "field 'startTimeItem_relative'", RelativeLayout.class);
        target.meeting_type_relative = Utils.findRequiredViewAsType(source, R.id.meeting_type_relative, "field 'meeting_type_relative'", RelativeLayout.class);
        target.meeting_type_text = Utils.findRequiredViewAsType(source, R.id.meeting_type_text, "field 'meeting_type_text'", TextView.class);
        target.meetingStart_text = Utils.findRequiredViewAsType(source, R.id.meeting_start_text, "field 'meetingStart_text'", TextView.class);
        target.duration_text = Utils.findRequiredViewAsType(source, R.id.meeting_duration_text, "field 'duration_text'", TextView.class);
        // The large_btn fields come from the *_large_viewgroup ids and get no listener; their
        // *_small_viewgroup counterparts are bound further down together with a click listener.
        target.onehour_large_btn = Utils.findRequiredView(source, R.id.onehour_large_viewgroup, "field 'onehour_large_btn'");
        target.oneday_large_btn = Utils.findRequiredView(source, R.id.oneday_large_viewgroup, "field 'oneday_large_btn'");
        target.twoday_large_btn = Utils.findRequiredView(source, R.id.twoday_large_viewgroup, "field 'twoday_large_btn'");
        target.thirty_large_btn = Utils.findRequiredView(source, R.id.thirty_large_viewgroup, "field 'thirty_large_btn'");
        target.fifteen_large_btn = Utils.findRequiredView(source, R.id.fifteen_large_viewgroup, "field 'fifteen_large_btn'");
        // Field and id names differ here: remind_detail_viewgroup comes from
        // R.id.remind_time_viewgroup. The same holds for startTimeItem_relative
        // (starttime_item_relative), person_list (attender_listview) and ok_text
        // (new_meeting_ok_text).
        target.remind_detail_viewgroup = Utils.findRequiredView(source, R.id.remind_time_viewgroup, "field 'remind_detail_viewgroup'");
        target.onehour_small_text = Utils.findRequiredViewAsType(source, R.id.onehour_small_text, "field 'onehour_small_text'", TextView.class);
        target.twoday_small_text = Utils.findRequiredViewAsType(source, R.id.twoday_small_text, "field 'twoday_small_text'", TextView.class);
        target.oneday_small_text = Utils.findRequiredViewAsType(source, R.id.oneday_small_text, "field 'oneday_small_text'", TextView.class);
        target.thirty_small_text = Utils.findRequiredViewAsType(source, R.id.thirty_small_text, "field 'thirty_small_text'", TextView.class);
        target.fifteen_small_text = Utils.findRequiredViewAsType(source, R.id.fifteen_small_text, "field 'fifteen_small_text'", TextView.class);
        target.pin_edit = Utils.findRequiredViewAsType(source, R.id.pin_edit, "field 'pin_edit'", ClearEditText.class);
        target.guestPin_edit = Utils.findRequiredViewAsType(source, R.id.guestPin_edit, "field 'guestPin_edit'", ClearEditText.class);
        target.guestpin_viewgroup = Utils.findRequiredViewAsType(source, R.id.guestpin_viewgroup, "field 'guestpin_viewgroup'", ViewGroup.class);
        target.mcpin_viewgroup = Utils.findRequiredViewAsType(source, R.id.mcpin_viewgroup, "field 'mcpin_viewgroup'", ViewGroup.class);
        target.video_conf_btn = Utils.findRequiredViewAsType(source, R.id.video_conf_btn, "field 'video_conf_btn'", ToggleButton.class);
        target.video_meeting_more_view = Utils.findRequiredView(source, R.id.video_meeting_more_view, "field 'video_meeting_more_view'");
        target.confstart_type_btn = Utils.findRequiredViewAsType(source, R.id.confstart_type_btn, "field 'confstart_type_btn'", ToggleButton.class);
        target.personal_vmr_room_relative = Utils.findRequiredView(source, R.id.personal_vmr_room_relative, "field 'personal_vmr_room_relative'");
        target.automatic_call_btn = Utils.findRequiredViewAsType(source, R.id.automatic_call_btn, "field 'automatic_call_btn'", ToggleButton.class);
        target.remind__btn = Utils.findRequiredViewAsType(source, R.id.remind__btn, "field 'remind__btn'", ToggleButton.class);
        target.remind_relative = Utils.findRequiredViewAsType(source, R.id.remind_relative, "field 'remind_relative'", ViewGroup.class);
        target.participant_num_text = Utils.findRequiredViewAsType(source, R.id.participant_num_text, "field 'participant_num_text'", TextView.class);
        target.type_text = Utils.findRequiredViewAsType(source, R.id.type_text, "field 'type_text'", TextView.class);
        target.recoder_text = Utils.findRequiredViewAsType(source, R.id.recoder_text, "field 'recoder_text'", TextView.class);
        target.person_list = Utils.findRequiredViewAsType(source, R.id.attender_listview, "field 'person_list'", MySlideAndDragListView.class);
        target.agenda = Utils.findRequiredViewAsType(source, R.id.agenda, "field 'agenda'", TextView.class);
        target.offline_room_listview = Utils.findRequiredViewAsType(source, R.id.offline_room_listview, "field 'offline_room_listview'", MySlideAndDragListView.class);
        // The description names only the method, since add_attenders_viewgroup has no field on
        // target and stays reachable only through view_add_attenders_viewgroup.
        view = Utils.findRequiredView(source, R.id.add_attenders_viewgroup, "method 'onClick'");
        view_add_attenders_viewgroup = view;
        // DebouncingOnClickListener ignores further clicks until a re-enable posted to the view's
        // queue runs. Its enabled flag is shared by all such listeners, so a double tap on one
        // view, or quick taps on two of these views, reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every listener calls the same target.onClick with the clicked view, so
                // target.onClick must tell the views apart from p0 itself.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.agenda_button, "method 'onClick'");
        view_agenda_button = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // A view that is both a field and a click target is found once with findRequiredView, then
        // cast with castView for the field. A wrong widget class then throws naming the field,
        // while the uncast View carries the listener.
        view = Utils.findRequiredView(source, R.id.automatic_recording_btn, "field 'automatic_recording_btn' and method 'onClick'");
        target.automatic_recording_btn = Utils.castView(view, R.id.automatic_recording_btn, "field 'automatic_recording_btn'", ToggleButton.class);
        view_automatic_recording_btn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
        view_back_button = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.check_in_btn, "field 'check_in_btn' and method 'onClick'");
        target.check_in_btn = Utils.castView(view, R.id.check_in_btn, "field 'check_in_btn'", ToggleButton.class);
        view_check_in_btn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.duration_relative, "method 'onClick'");
        view_duration_relative = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The small_viewgroup views go to target untyped, like their large counterparts, and the
        // same View is kept for unbind.
        view = Utils.findRequiredView(source, R.id.fifteen_small_viewgroup, "field 'fifteen_small_btn' and method 'onClick'");
        target.fifteen_small_btn = view;
        view_fifteen_small_viewgroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_viewgroup, "method 'onClick'");
        view_more_viewgroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ok_text is cast to TextView, so if new_meeting_ok_text names another widget class this
        // throws.
        view = Utils.findRequiredView(source, R.id.new_meeting_ok_text, "field 'ok_text' and method 'onClick'");
        target.ok_text = Utils.castView(view, R.id.new_meeting_ok_text, "field 'ok_text'", TextView.class);
        view_new_meeting_ok_text = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.oneday_small_viewgroup, "field 'oneday_small_btn' and method 'onClick'");
        target.oneday_small_btn = view;
        view_oneday_small_viewgroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.onehour_small_viewgroup, "field 'onehour_small_btn' and method 'onClick'");
        target.onehour_small_btn = view;
        view_onehour_small_viewgroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.personal_vmr_room_btn, "field 'personal_vmr_room_btn' and method 'onClick'");
        target.personal_vmr_room_btn = Utils.castView(view, R.id.personal_vmr_room_btn, "field 'personal_vmr_room_btn'", ToggleButton.class);
        view_personal_vmr_room_btn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.recoder_viewgroup, "field 'recoder_viewgroup' and method 'onClick'");
        target.recoder_viewgroup = view;
        view_recoder_viewgroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // starttime_relative is a different id from starttime_item_relative, which is bound to
        // startTimeItem_relative above; only this one gets a click listener.
        view = Utils.findRequiredView(source, R.id.starttime_relative, "method 'onClick'");
        view_starttime_relative = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.thirty_small_viewgroup, "field 'thirty_small_btn' and method 'onClick'");
        target.thirty_small_btn = view;
        view_thirty_small_viewgroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Last binding: if any earlier lookup threw, the listeners already set stay in place and
        // no Unbinder reaches the caller to remove them.
        view = Utils.findRequiredView(source, R.id.twoday_small_viewgroup, "field 'twoday_small_btn' and method 'onClick'");
        target.twoday_small_btn = view;
        view_twoday_small_viewgroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulls every bound field and drops the click listeners. A second call throws.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, since its last step is the only place that sets
        // it to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clears every field the constructor set on target, including those bound together with a
        // listener, so the activity holds no views afterwards; the order need not match the
        // constructor's.
        target.meetingTitle_edit = null;
        target.help_img = null;
        target.warn_image = null;
        target.startTimeItem_relative = null;
        target.meeting_type_relative = null;
        target.meeting_type_text = null;
        target.meetingStart_text = null;
        target.duration_text = null;
        target.onehour_large_btn = null;
        target.onehour_small_btn = null;
        target.thirty_small_btn = null;
        target.oneday_small_btn = null;
        target.twoday_small_btn = null;
        target.fifteen_small_btn = null;
        target.oneday_large_btn = null;
        target.twoday_large_btn = null;
        target.thirty_large_btn = null;
        target.fifteen_large_btn = null;
        target.remind_detail_viewgroup = null;
        target.onehour_small_text = null;
        target.twoday_small_text = null;
        target.oneday_small_text = null;
        target.thirty_small_text = null;
        target.fifteen_small_text = null;
        target.pin_edit = null;
        target.guestPin_edit = null;
        target.guestpin_viewgroup = null;
        target.mcpin_viewgroup = null;
        target.video_conf_btn = null;
        target.video_meeting_more_view = null;
        target.confstart_type_btn = null;
        target.personal_vmr_room_btn = null;
        target.personal_vmr_room_relative = null;
        target.automatic_call_btn = null;
        target.remind__btn = null;
        target.remind_relative = null;
        target.check_in_btn = null;
        target.participant_num_text = null;
        target.type_text = null;
        target.recoder_text = null;
        target.recoder_viewgroup = null;
        target.ok_text = null;
        target.person_list = null;
        target.automatic_recording_btn = null;
        target.agenda = null;
        target.offline_room_listview = null;

        // Listeners are removed through the kept view_* references, because target's fields are
        // already null here and several of these views have no field. Each reference is nulled
        // after use so the binding holds no view either.
        view_add_attenders_viewgroup.setOnClickListener(null);
        view_add_attenders_viewgroup = null;
        view_agenda_button.setOnClickListener(null);
        view_agenda_button = null;
        view_automatic_recording_btn.setOnClickListener(null);
        view_automatic_recording_btn = null;
        view_back_button.setOnClickListener(null);
        view_back_button = null;
        view_check_in_btn.setOnClickListener(null);
        view_check_in_btn = null;
        view_duration_relative.setOnClickListener(null);
        view_duration_relative = null;
        view_fifteen_small_viewgroup.setOnClickListener(null);
        view_fifteen_small_viewgroup = null;
        view_more_viewgroup.setOnClickListener(null);
        view_more_viewgroup = null;
        view_new_meeting_ok_text.setOnClickListener(null);
        view_new_meeting_ok_text = null;
        view_oneday_small_viewgroup.setOnClickListener(null);
        view_oneday_small_viewgroup = null;
        view_onehour_small_viewgroup.setOnClickListener(null);
        view_onehour_small_viewgroup = null;
        view_personal_vmr_room_btn.setOnClickListener(null);
        view_personal_vmr_room_btn = null;
        view_recoder_viewgroup.setOnClickListener(null);
        view_recoder_viewgroup = null;
        view_starttime_relative.setOnClickListener(null);
        view_starttime_relative = null;
        view_thirty_small_viewgroup.setOnClickListener(null);
        view_thirty_small_viewgroup = null;
        view_twoday_small_viewgroup.setOnClickListener(null);
        view_twoday_small_viewgroup = null;

        // Set last so that only a fully completed unbind marks the binding as cleared.
        this.target = null;
    }
}
