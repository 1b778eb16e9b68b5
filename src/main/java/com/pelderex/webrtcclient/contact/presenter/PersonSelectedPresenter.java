/*
 * Lists the two inputs the chosen-persons screen sends to its presenter: row taps and button
 * clicks.
 */
package com.pelderex.webrtcclient.contact.presenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Logic behind the screen listing the chosen persons.
 */
public interface PersonSelectedPresenter {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    void onClick(View view);
}
