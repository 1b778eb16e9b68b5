/*
 * Four abstract calls through which PersonSelectedPresenterImpl reads the chosen persons, redraws
 * them, hands them back and closes the page.
 */
package com.pelderex.webrtcclient.contact.view;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

/**
 * The screen listing the chosen persons, as PersonSelectedPresenterImpl drives it.
 */
public interface PersonSelectedView {

    ArrayList<Contact> getPersons();

    void refreshAdapter();

    void returnSelectedPersons();

    void closePage();
}
