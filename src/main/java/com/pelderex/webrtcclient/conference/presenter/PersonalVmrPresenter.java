package com.pelderex.webrtcclient.conference.presenter;

import android.view.View;

/**
 * Actions for the personal VMR screen: PIN change, PIN checks and reset.
 */
public interface PersonalVmrPresenter {
    void changePin(String pin);
    void onClick(View v);
    boolean isValidPin(String string);
    boolean isSamePin(String string1, String string2);
    public void reset();
}
