/*
 * Shows a full-width popup with three reply buttons, either under an anchor view or above it, and
 * reports the chosen reply through ReplyActionListener. The popup notifies a
 * PopupLifecycleListener before it shows and after it is dismissed. setDismissListener must be
 * called before showAnchored, because both showing and dismissing call that listener without a
 * null check. While the popup is open, the activity's window is dimmed to 0.8 alpha. The dismiss
 * listener restores it to 1.
 */
package com.pelderex.webrtcclient.conference.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelderex.webrtcclient.R;

public class ReplyPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private View contentView;
    private View mask;
    /**
     * Only one arrow is visible at a time. The up arrow shows when the popup hangs below the
     * anchor, and the down arrow shows when it sits above it.
     */
    ImageView arrowUp, arrowDown;
    private View attendButton;
    private View refuseButton;
    private View provisionalButton;
    private ReplyActionListener actionListener;
    private PopupLifecycleListener lifecycleListener;

    public interface ReplyActionListener {
        void onAttend();

        void onRefuse();

        void onProvisional();
    }

    public interface PopupLifecycleListener {
        void onBeforeShow();

        void onAfterDismiss();
    }

    /**
     * Reused on each showAnchored call. It receives the anchor's x and y on the screen.
     */
    int[] anchorLocation = new int[2];

    public ReplyPopupWindow(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_feedback_reply, null);
        // The popup is as wide as its parent and only as tall as its content. Being focusable and
        // outside-touchable lets a tap outside the popup close it.
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        arrowUp = contentView.findViewById(R.id.arrow_up);
        arrowDown = contentView.findViewById(R.id.arrow_down);
        attendButton = contentView.findViewById(R.id.attend_btn);
        attendButton.setOnClickListener(this);
        refuseButton = contentView.findViewById(R.id.refuse_btn);
        refuseButton.setOnClickListener(this);
        provisionalButton = contentView.findViewById(R.id.provisional_btn);
        provisionalButton.setOnClickListener(this);

        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Every dismissal runs this listener, including the one in onClick. It calls
        // onAfterDismiss and undoes the dimming applied in showAnchored.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ReplyPopupWindow.this.lifecycleListener.onAfterDismiss();
                setWindowAlpha(1);
                if (mask != null) {
                    mask.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window, not just the popup. 1 means fully opaque.
     */
    public void setWindowAlpha(float alphaFactor) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alphaFactor;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Calls onBeforeShow first. It measures the content so its height is known before the position
     * is picked.
     */
    public void showAnchored(View anchor) {
        lifecycleListener.onBeforeShow();
        DisplayMetrics dm = new DisplayMetrics();
        int height = dm.heightPixels;

        anchor.getLocationOnScreen(anchorLocation);
        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // anchors low on the screen get the popup above them
        if (anchorLocation[1] > 1300) {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLocation[0], anchorLocation[1] - contentView.getMeasuredHeight());
        } else {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);
            this.showAsDropDown(anchor, 0, 0);
        }
        setWindowAlpha(0.8f);
    }

    public void setActionListener(ReplyActionListener listener) {
        this.actionListener = listener;
    }

    public void setDismissListener(PopupLifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    /**
     * Each button dismisses the popup before reporting the action. The dismiss listener therefore
     * restores the alpha and calls onAfterDismiss before onAttend, onRefuse or onProvisional runs.
     * Clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attend_btn:
                this.dismiss();
                this.actionListener.onAttend();
                break;
            case R.id.refuse_btn:
                this.dismiss();
                this.actionListener.onRefuse();
                break;
            case R.id.provisional_btn:
                this.dismiss();
                this.actionListener.onProvisional();
                break;
        }
    }
}
