/*
 * Keeps the chosen members in a list that lives as long as the activity, shows its size in
 * membersText, and replaces it with the picker's result whenever the picker confirms. OK checks
 * the name, turns each member into a JSON object and sends them with the name through
 * GroupApi.createGroup. Only on success are the notifications sent and the screen finished; a
 * failure shows the error and keeps the entries.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.model.Contact;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Creates a contact group: its name and the members picked in ChooseFromContactActivity. The
 * group lists are told (CREATE_GROUP event, ACTION_GROUP_CHANGED) and the screen closes.
 */
public class AddGroupActivity extends CCIBaseActivity implements View.OnClickListener {

    /**
     * Final, so the same list goes to the picker as the preselection and is refilled in place from
     * its result.
     */
    private final ArrayList<Contact> members = new ArrayList<>();
    private EditText nameEdit;
    private TextView membersText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_new_group);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.ok_text).setOnClickListener(this);
        nameEdit = findViewById(R.id.group_name_edit);
        membersText = findViewById(R.id.group_members_text);
        membersText.setOnClickListener(this);
        showMembers();
    }

    private void showMembers() {
        // Concatenating with "" turns the count into a String for the format argument; for
        // example, three members fill the placeholder with "3".
        membersText.setText(String.format(getString(R.string.str_selected_num), "" + members.size()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_image) {
            finish();
        } else if (id == R.id.group_members_text) {
            Intent intent = new Intent(this, ChooseFromContactActivity.class);
            // Opens the picker in multi-select mode with the current members preselected and an
            // empty list under EXTRA_EXISTING_LIST.
            intent.putExtra(Constants.EXTRA_SELECT_MODE, true);
            intent.putExtra(Constants.EXTRA_SINGLE_SELECT, false);
            intent.putExtra(Constants.EXTRA_SELECTED_LIST, members);
            intent.putExtra(Constants.EXTRA_EXISTING_LIST, new ArrayList<Contact>());
            intent.putExtra("defaultHost", new Contact());
            startActivityForResult(intent, Constants.REQUEST_MULTI_SELECT);
        } else if (id == R.id.ok_text) {
            createGroup();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_CONFIRM and RESULT_PARTIAL replace the members; any other result, or a
        // missing intent, keeps the previous selection.
        if (requestCode == Constants.REQUEST_MULTI_SELECT && data != null
                && (resultCode == Constants.RESULT_CONFIRM || resultCode == Constants.RESULT_PARTIAL)) {
            members.clear();
            // The result must carry EXTRA_RESULT_LIST, because addAll of a null list throws
            // NullPointerException.
            members.addAll((ArrayList<Contact>) data.getSerializableExtra(Constants.EXTRA_RESULT_LIST));
            showMembers();
        }
    }

    /**
     * Members are sent as GroupDetailActivity sends them: by account when they have one, else by
     * name, email, phone and department.
     */
    private void createGroup() {
        String name = nameEdit.getText().toString().trim();
        if (CommonUtils.isEmpty(name)) {
            CommonUtils.showToast(this, getString(R.string.str_group_name_hint));
            return;
        }
        JSONArray memberArray = new JSONArray();
        for (Contact member : members) {
            JSONObject item = new JSONObject();
            try {
                // City and sort key are sent as userId and source. The member is sent by account
                // only when both are present, so a contact with a city but no sort key is sent by
                // its details.
                if (CommonUtils.isEmpty(member.getCity()) || CommonUtils.isEmpty(member.getSortKey())) {
                    item.put("name", member.getName());
                    item.put("email", member.getEmail());
                    item.put("phone", member.getMobile());
                    // The department goes out as deptName, taken from the contact's street field.
                    item.put("deptName", member.getStreet());
                } else {
                    item.put("userId", member.getCity());
                    item.put("source", member.getSortKey());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            memberArray.put(item);
        }
        // An empty member list is still sent; only the name is required here.
        GroupApi.createGroup(name, memberArray, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                AppEvent event = new AppEvent();
                event.setType(AppEvent.AppEventType.CREATE_GROUP);
                EventBus.getDefault().post(event);
                // The screen finishes only after both the EventBus event and the local broadcast
                // have gone out.
                LocalBroadcastManager.getInstance(AddGroupActivity.this)
                        .sendBroadcast(new Intent(Constants.ACTION_GROUP_CHANGED));
                finish();
            }

            @Override
            public void onFailure(String error) {
                // On failure the screen stays open with the typed name and members, so OK can be
                // tapped again.
                CommonUtils.showToast(AddGroupActivity.this, error);
            }
        });
    }
}
