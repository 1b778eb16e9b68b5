/*
 * Wraps a one-line popup. show picks the text for the given action and wires its tap to dismiss
 * the popup and report that action to the listener given at construction.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;

/**
 * Shows the one action a live meeting's stream offers in its state: change the live settings
 * (not started or ended), pause it (living) or resume it (paused).
 */
public class LiveActionPopup extends PopupWindow {

    public enum ActionType {Modify, Pause, Recover}

    /** Does the action the user tapped. */
    public interface OnLiveActionListener {
        void onLiveAction(ActionType type);
    }

    private final TextView actionText;
    private final OnLiveActionListener listener;

    public LiveActionPopup(Context context, OnLiveActionListener listener) {
        // Sized to its content and focusable; the layout is inflated with no parent.
        super(LayoutInflater.from(context).inflate(R.layout.popup_live_action, null, false),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        actionText = getContentView().findViewById(R.id.live_action_text);
        this.listener = listener;
    }

    public void show(View anchor, final ActionType type) {
        // Modify and Pause get their own strings; any other type, here Recover, shows the resume
        // text.
        int text = type == ActionType.Modify ? R.string.str_live_modify
                : type == ActionType.Pause ? R.string.str_live_pause : R.string.str_live_recover;
        actionText.setText(text);
        // Each show replaces the click listener, so a tap reports only the type of the latest
        // show.
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs.
                dismiss();
                listener.onLiveAction(type);
            }
        });
        showAsDropDown(anchor);
    }
}
