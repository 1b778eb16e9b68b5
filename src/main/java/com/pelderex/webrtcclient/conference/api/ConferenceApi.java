/*
 * Declares the asynchronous calls the meeting screens use to read settings, create or edit a
 * meeting, and save user and room data. No method returns a value; each result arrives only
 * through the ApiCallback.
 */
package com.pelderex.webrtcclient.conference.api;

import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.contact.model.ContactRecord;
import com.pelderex.webrtcclient.myhomepage.HomepageInfo;

import org.json.JSONObject;

/**
 * Meeting creation and the settings around it, for a signed-in user. Every reply reaches the
 * callback as the server's JSONObject {success, msg, data}.
 */
public interface ConferenceApi {

    /**
     * users is {"users":[{"id":...}]}; data lists each id with its emailNotice, wechatNotice and
     * smsNotice flags.
     */
    void getMemberNotice(JSONObject users, ApiCallback callback);

    /**
     * Sends the user's changed account data (such as the personal room password).
     */
    void updateUser(ContactRecord user, boolean showLoading, ApiCallback callback);

    /**
     * data lists {vmrType, conferenceType, typeName, description}.
     */
    void getMeetingTypes(ApiCallback callback);

    /**
     * success, or code 509 (no recording space) / 510 (no recording permission).
     */
    void getRecordPermission(ApiCallback callback);

    /**
     * meeting is posted as the request body exactly as the caller built it.
     */
    void createConference(JSONObject meeting, ApiCallback callback);

    /**
     * Same contract as createConference, but the body goes to the edit-meeting path.
     */
    void editConference(JSONObject meeting, ApiCallback callback);

    /**
     * Saves the user's personal meeting room PINs {pin, guestPin}; data is the stored room.
     */
    void changePersonalVmrInfo(HomepageInfo vmr, boolean showLoading, ApiCallback callback);
}
