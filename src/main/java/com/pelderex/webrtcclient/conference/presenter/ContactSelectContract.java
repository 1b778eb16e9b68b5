/*
 * Presenter calls for the contact-select screen: reading the SIP address, saving an address, view
 * clicks and picker results.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;

public interface ContactSelectContract {
    String getSipAddress();

    void saveContact(String sip);

    void onViewClick(View view);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
