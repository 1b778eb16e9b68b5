/*
 * Backs the group tab of the contacts screen and of a chooser. It fetches the user's groups
 * through GroupApi into ContactGroup rows that carry a name, a member count and an id. It keeps
 * copies of the caller's existing contacts and current selection, which the group detail screen
 * reads through the getters. A delete takes two steps: the slide menu asks the view to confirm,
 * then deleteGroup calls the server and posts a DELETE_GROUP AppEvent.
 */
package com.pelderex.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.GroupApi;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactGroup;
import com.pelderex.webrtcclient.contact.view.GroupContactView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the user's groups and deletes one from the row's slide menu. In a chooser it keeps the
 * contacts already chosen and the current selection, which a group's detail screen receives.
 */
public class GroupContactPresenterImpl {

    private final GroupContactView view;
    /**
     * Filled only by loadGroups; positions passed to deleteGroup and openGroupDetail index this
     * list.
     */
    private final ArrayList<ContactGroup> groups = new ArrayList<>();
    private final ArrayList<Contact> existingContacts = new ArrayList<>();
    private final ArrayList<Contact> selectedMembers = new ArrayList<>();

    public GroupContactPresenterImpl(GroupContactView view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public void init(Bundle arguments) {
        ArrayList<Contact> existing = (ArrayList<Contact>) arguments.getSerializable(Constants.EXTRA_EXISTING_LIST);
        if (existing != null) {
            existingContacts.addAll(existing);
        }
        ArrayList<Contact> selected = (ArrayList<Contact>) arguments.getSerializable(Constants.EXTRA_SELECTED_LIST);
        if (selected != null) {
            selectedMembers.addAll(selected);
        }
        // The first load passes an empty name.
        loadGroups("");
    }

    public ArrayList<ContactGroup> getGroups() {
        return groups;
    }

    /**
     * The contacts the caller started with (shown fixed in a group).
     */
    public ArrayList<Contact> getExistingContacts() {
        return existingContacts;
    }

    /**
     * The current selection.
     */
    public ArrayList<Contact> getSelectedMembers() {
        return selectedMembers;
    }

    public void loadGroups(String name) {
        GroupApi.getGroupList(name, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The refresh indicator stops before parsing, whatever the parse finds.
                view.finishRefresh(true);
                JSONArray array = (JSONArray) response;
                // The list is cleared only on success, so a failed reload keeps the old groups.
                groups.clear();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject group = array.getJSONObject(i);
                        // The member count is the length of the "userGroupDetails" array; the
                        // members themselves are not kept.
                        groups.add(new ContactGroup(group.getString("name"),
                                group.getJSONArray("userGroupDetails").length(), group.getString("id")));
                    }
                } catch (JSONException e) {
                    // A group missing "name", "id" or "userGroupDetails" ends the loop, but the
                    // groups parsed before it are still shown.
                    e.printStackTrace();
                }
                view.notifyDataChanged();
            }

            @Override
            public void onFailure(String error) {
                view.finishRefresh(false);
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed on; the view looks the group up.
        view.openGroupDetail(position);
    }

    /**
     * The slide menu's one button deletes the group, after the view asks.
     */
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        view.closeSwipeMenu();
        if (itemPosition >= 0 && itemPosition < groups.size()) {
            // Nothing is deleted here; the view confirms, and deleteGroup does the deletion.
            view.confirmDelete(itemPosition);
        }
        return 0;
    }

    public void deleteGroup(final int position) {
        view.showLoading();
        // position must still index groups, so no reload should run between confirming and this
        // call.
        GroupApi.deleteGroup(groups.get(position).getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                view.hideLoading();
                AppEvent event = new AppEvent();
                event.setType(AppEvent.AppEventType.DELETE_GROUP);
                // The event carries no group, and groups here is not changed.
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(String error) {
                // A failure only hides the spinner.
                view.hideLoading();
            }
        });
    }
}
