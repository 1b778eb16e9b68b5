/*
 * Actions the personal VMR screen asks for: PIN change and checks, clicks and reset.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.view.View;

public interface PersonalVmrPresenter {
    void changePin(String pin);
    void onClick(View v);
    boolean isValidPin(String pin);
    boolean isSamePin(String pin1, String pin2);
    public void reset();
}
