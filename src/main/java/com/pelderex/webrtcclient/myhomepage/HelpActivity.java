/*
 * Shows the help and support screen, where each of three rows opens a matching help web page in
 * WebBrowserActivity and the back image or back text closes the screen. Each row handler gets its
 * page address from the application's getPortalServer using a string resource. It then passes the
 * address and a title string to one shared launcher, which also sets a fixed back-button label.
 * The listeners are bound after setContentView because the views are looked up in that layout.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

/**
 * 帮助支持界面
 */

public class HelpActivity extends CCIBaseActivity implements View.OnClickListener {

    private MyApplication app;
    private ContactRecord currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        currentUser = new ContactRecord();
        app = MyApplication.getInstance();
        bindClickListeners();
        loadCurrentUser();
    }

    private void loadCurrentUser() {
        Intent intent = getIntent();
        // The field is only replaced when the intent carries extras; if extras exist but have no
        // CURRENTUSER entry, getSerializableExtra gives null and the field becomes null.
        if (intent.getExtras() != null) {
            currentUser = (ContactRecord) intent.getSerializableExtra("CURRENTUSER");
        }
    }

    /**
     * 打开帮助页面（H5）
     * @param helpUrl 帮助页面url
     * @param title 标题
     */
    private void openHelpPage(String helpUrl, String title) {
        // Every help page goes through this launcher, so the back label is always the help-support
        // string and only the address and title change per row.
        Intent browserIntent = new Intent(this, WebBrowserActivity.class);
        browserIntent.putExtra(WebBrowserActivity.EXTRA_URL, helpUrl);
        browserIntent.putExtra(WebBrowserActivity.EXTRA_BACK_TEXT, getResources().getString(R.string.str_help_support));
        browserIntent.putExtra(WebBrowserActivity.EXTRA_TITLE, title);
        startActivity(browserIntent);
    }

    /**
     * Every listener is this activity, and onClick tells the views apart by id, so a new row needs
     * both a binding here and a case there.
     */
    private void bindClickListeners() {
        ImageView backImage = findViewById(R.id.back_image);
        backImage.setOnClickListener(this);

        TextView backText = findViewById(R.id.back_text);
        backText.setOnClickListener(this);

        RelativeLayout quickAttendRel = findViewById(R.id.help_quick_attend_relative);
        quickAttendRel.setOnClickListener(this);

        RelativeLayout createMeetingRel = findViewById(R.id.help_create_meeting_relative);
        createMeetingRel.setOnClickListener(this);

        RelativeLayout controlRel = findViewById(R.id.help_meeting_control_relative);
        controlRel.setOnClickListener(this);
    }

    /**
     * 打开会中控制帮助页面（H5）
     */
    private void openMeetingControlHelp() {
        String url = app.getPortalServer(R.string.h5_help_meeting_control);
        url = String.format(url);
        openHelpPage(url, getResources().getString(R.string.str_help_meeting_control));
    }

    /**
     * 打开创建会议帮助页面（H5）
     */
    private void openCreateMeetingHelp() {
        String url = app.getPortalServer(R.string.h5_help_create_meeting);
        url = String.format(url);
        openHelpPage(url, getResources().getString(R.string.str_help_create_meeting));
    }

    /**
     * 打开快速入会帮助页面（H5）
     */
    private void openQuickAttendHelp() {
        String url = app.getPortalServer(R.string.h5_help_quick_attend);
        url = String.format(url);
        openHelpPage(url, getResources().getString(R.string.str_help_quick_attent));
    }

    @Override
    public void onClick(View v) {
        // Ids with no case below are ignored, so nothing happens for them.
        switch (v.getId()){
            case R.id.back_image:
            case R.id.back_text:
                finish();
                break;
            case R.id.help_meeting_control_relative:
                openMeetingControlHelp();
                break;
            case R.id.help_create_meeting_relative:
                openCreateMeetingHelp();
                break;
            case R.id.help_quick_attend_relative:
                openQuickAttendHelp();
                break;
        }
    }
}
