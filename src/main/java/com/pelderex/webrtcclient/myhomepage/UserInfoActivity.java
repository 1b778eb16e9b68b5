/*
 * Shows a read-only profile. The user comes from the intent extra if one was passed, otherwise
 * from the contact manager itself. Name, account, email, phone, department and position fill the
 * text views, and the head image is loaded from the URL built by headUrl. Tapping the head opens
 * UserHeadActivity with that URL and permission to change it; either back control closes the
 * screen.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

/**
 * The signed-in user's details. Tapping the head opens it full size, where it can be changed.
 */
public class UserInfoActivity extends CCIBaseActivity implements View.OnClickListener {

    private ContactRecord user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_user_info);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        // Falls back to the signed-in user when the opener passed no record.
        user = (ContactRecord) getIntent().getSerializableExtra(MyHomePageFragment.CURRENT_USER_INFO);
        if (user == null) {
            user = MyApplication.getInstance().getContactManager();
        }
        ((TextView) findViewById(R.id.name_text)).setText(user.getName());
        ((TextView) findViewById(R.id.account_text)).setText(user.getUserName());
        ((TextView) findViewById(R.id.email_text)).setText(user.getEmail());
        ((TextView) findViewById(R.id.phone_text)).setText(user.getPhone());
        ((TextView) findViewById(R.id.dept_text)).setText(user.getDeptName());
        ((TextView) findViewById(R.id.position_text)).setText(user.getPositionName());
        ImageView headImage = findViewById(R.id.head_image);
        // An empty URL is passed when no head image is set; how that is displayed is up to
        // loadAvatar.
        CommonUtils.loadAvatar(headUrl(), Constants.HEAD_IMAGE_TAG, headImage, null);
        headImage.setOnClickListener(this);
    }

    private String headUrl() {
        // Returns empty rather than formatting a portal address around an empty path.
        if (CommonUtils.isEmpty(user.getHeadImageUrl())) {
            return "";
        }
        // Places the stored value into the portal's head-image URL template.
        return String.format(MyApplication.getInstance().getPortalServer(R.string.head_url), user.getHeadImageUrl());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_image) {
            Intent intent = new Intent(this, UserHeadActivity.class);
            intent.putExtra(Constants.EXTRA_HEAD_URL, headUrl());
            // Marks the head screen as changeable, so it can offer a new image.
            intent.putExtra(Constants.EXTRA_CAN_CHANGE_HEAD, true);
            startActivity(intent);
        } else {
            finish();
        }
    }
}
