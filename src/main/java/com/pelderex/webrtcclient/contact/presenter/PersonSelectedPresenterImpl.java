/*
 * Handles the chosen-persons screen by toggling each person's checked flag on the view's own list.
 * Persons that are online or verified never change. On back, the view returns the persons still
 * checked and then closes.
 */
package com.pelderex.webrtcclient.contact.presenter;

import android.view.View;
import android.widget.AdapterView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.view.PersonSelectedView;

/**
 * A tap on a person unchecks or re-checks it; persons fixed before (online or verified) stay.
 * Back returns the persons still chosen.
 */
public class PersonSelectedPresenterImpl implements PersonSelectedPresenter {

    private final PersonSelectedView view;

    public PersonSelectedPresenterImpl(PersonSelectedView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The list belongs to the view; only the flag is changed here.
        Contact person = view.getPersons().get(position);
        if (person.isOnline() || person.isVerified()) {
            return;
        }
        person.setChecked(!person.isChecked());
        // Redraws the whole list after the flag changes.
        view.refreshAdapter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            // The result goes back before the page closes, so the caller receives it.
            view.returnSelectedPersons();
            view.closePage();
        }
    }
}
