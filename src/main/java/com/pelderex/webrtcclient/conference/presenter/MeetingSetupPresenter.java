package com.pelderex.webrtcclient.conference.presenter;

import android.view.View;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * Actions for the meeting setup screen. start() and stop() bracket its active period.
 */
public interface MeetingSetupPresenter {

    void start();

    void onClick(View v);

    void setLoading(boolean isLoading);

    void setButtonsEnabled(boolean enable, boolean isSameVmrAddress);

    boolean isValidName(String name);

    boolean isSameValue(String origin, String modified);

    ArrayList<Contact> filterContacts(ArrayList<Contact> allContentActivity);

    void stop();
}
