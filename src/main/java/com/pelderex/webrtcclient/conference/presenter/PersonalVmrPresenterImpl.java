/*
 * Handles the personal VMR screen. changePin writes the new PIN into the homepage info held by the
 * application's contact manager and sends that object to the server. A successful reply tells the
 * view the PIN changed. onClick opens the room, resets the screen, or records a chosen duration.
 * Choosing a duration marks it in the view and replaces the view's duration list with that one
 * value, in minutes, as a string. reset clears state and inputs, hides the keyboard and closes the
 * view.
 */
package com.pelderex.webrtcclient.conference.presenter;

import android.view.View;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.conference.api.AttributeApi;
import com.pelderex.webrtcclient.conference.api.AttributeApiImpl;
import com.pelderex.webrtcclient.conference.api.ConferenceApi;
import com.pelderex.webrtcclient.conference.api.ConferenceApiImpl;
import com.pelderex.webrtcclient.conference.view.CallRecordView;

import java.util.ArrayList;

public class PersonalVmrPresenterImpl implements PersonalVmrPresenter {
    private CallRecordView view;
    private ConferenceApi personalVmrApi;
    private AttributeApi vmrSettingApi;
    /**
     * Fetched again from the view at the start of every click before any case edits it.
     */
    private ArrayList<String> durationOptions;

    public PersonalVmrPresenterImpl(CallRecordView view) {
        this.view = view;
        personalVmrApi = new ConferenceApiImpl();
        vmrSettingApi = new AttributeApiImpl();
    }

    /**
     * Sets the entered PIN on the shared personal VMR object before sending it. The local object
     * keeps that value even when the request fails, and failures are ignored.
     */
    @Override
    public void changePin(String pin) {
        MyApplication application = MyApplication.getInstance();
        application.getContactManager().getHomepageInfo().setPin(pin);
        personalVmrApi.changePersonalVmrInfo(application.getContactManager().getHomepageInfo(), false, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.tag("apiChangePersonalVMRInfo").debug(data.toString());
                // Only success reaches the view; the empty onFailure leaves the screen unchanged.
                view.onPinChanged();
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        durationOptions = view.getDurationOptions();
        switch (v.getId()) {
            case R.id.personal_vmr_room_btn:
                view.openPersonalVmrRoom();
                break;
            case R.id.back_button:
                reset();
                break;
            case R.id.fifteen_small_viewgroup:
                view.selectDuration(15);
                durationOptions.clear();
                durationOptions.add("15");
                break;
            case R.id.thirty_small_viewgroup:
                view.selectDuration(30);
                durationOptions.clear();
                durationOptions.add("30");
                break;
            case R.id.onehour_small_viewgroup:
                view.selectDuration(60);
                durationOptions.clear();
                durationOptions.add("60");
                break;
            case R.id.oneday_small_viewgroup:
                // One day is 24 * 60 = 1440 minutes, stored as "1440".
                view.selectDuration(24 * 60);
                durationOptions.clear();
                durationOptions.add(String.valueOf(24 * 60));
                break;
            case R.id.twoday_small_viewgroup:
                // Two days is 48 * 60 = 2880 minutes, stored as "2880".
                view.selectDuration(48 * 60);
                durationOptions.clear();
                durationOptions.add(String.valueOf(48 * 60));
                break;
        }
    }

    public void clearState() {

    }

    @Override
    public boolean isValidPin(String pin) {
        // Accepts exactly four characters or none after trimming, so a blank PIN is valid. For
        // example, " 12 " trims to length 2 and fails. Characters are not checked to be digits.
        return pin.trim().length() == 4 || pin.trim().length() == 0;
    }

    @Override
    public boolean isSamePin(String pin1, String pin2) {
        // A blank first PIN never matches, even if the second is also blank. Case is ignored, so
        // "ab12" and "AB12" match.
        return pin1.trim().length() != 0 && pin1.trim().equalsIgnoreCase(pin2.trim());
    }

    @Override
    public void reset() {
        // The presenter's state is cleared before the inputs, keyboard and view are handled, and
        // closing comes last.
        clearState();
        view.clearInputs();
        view.hideKeyboard();
        view.close();
    }
}
