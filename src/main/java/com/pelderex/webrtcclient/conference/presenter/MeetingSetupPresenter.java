package com.pelderex.webrtcclient.conference.presenter;

import android.view.View;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * Actions for the meeting setup screen and the server work it asks for.
 */
public interface MeetingSetupPresenter {

    void updateUser();

    void onClick(View v);

    void loadMeetingTypes(boolean preload);

    void saveAttribute(boolean needHost, boolean autoCall);

    boolean isValidPin(String pin);

    boolean isSameValue(String origin, String modified);

    ArrayList<Contact> loadNoticeFlags(ArrayList<Contact> contacts);

    void checkRecordPermission();
}
