/*
 * One event class carries every screen-to-screen notice on EventBus. The type says which notice it
 * is, and only the field that type uses is filled in. Documents go with DOC_SELECTED_CHANGED, a
 * contact with the contact choices, and a meeting id with CONF_ENDED; the other fields stay null.
 */
package com.pelderex.webrtcclient.common.event;

import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

/**
 * An event posted on EventBus between screens: its type, and what it carries.
 */
public class AppEvent {

    public enum AppEventType {
        /** A shared document was read: the unread badge is fetched again. */
        DOC_UNREAD_CHANGED,
        /** The documents page's cancel: picking documents ends. */
        CANCEL_DOC_SELECTED,
        /** The documents picked for sharing changed; getDocuments() has them all. */
        DOC_SELECTED_CHANGED,
        /** A contact was picked or unpicked in a chooser; getContact() has it. */
        ADD_SELECT_CONTACT,
        REMOVE_SELECT_CONTACT,
        /** The favourite contacts changed. */
        ADD_FAVORITE_CONTACT,
        REMOVE_FAVORITE_CONTACT,
        /** A contact group was created, deleted or renamed. */
        CREATE_GROUP,
        DELETE_GROUP,
        UPDATE_GROUP,
        /** The meeting getConferenceId() names has ended. */
        CONF_ENDED,
        /** A hardware terminal was called into a meeting. */
        TERMINAL_CALL,
        /** The app went to the background. */
        APP_BACKGROUND
    }

    /**
     * Null until setType is called.
     */
    private AppEventType type;
    /**
     * Stored as passed, not copied, so the poster and every subscriber share the same list.
     */
    private ArrayList<DocumentItem> documents;
    /**
     * Set for ADD_SELECT_CONTACT and REMOVE_SELECT_CONTACT; otherwise null.
     */
    private Contact contact;
    /**
     * Set for CONF_ENDED; otherwise null.
     */
    private String conferenceId;

    public AppEventType getType() {
        return type;
    }

    public void setType(AppEventType type) {
        this.type = type;
    }

    public ArrayList<DocumentItem> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<DocumentItem> documents) {
        this.documents = documents;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }
}
