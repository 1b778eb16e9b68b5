/*
 * Login screen that works with LoginPresenter: it forwards clicks, text changes, history picks and
 * back presses to the presenter, and implements the LoginView methods that the presenter, built
 * with this activity, can call. onCreate creates the presenter before the views are bound and the
 * listeners attached, then reads the saved preferences, restores the stored username and decrypted
 * password, and starts a login at once when the remember-me preference is set. Login history lives
 * in mLoginHistoryItems, a single list shared with the popup's adapter and refilled in place from
 * LoginHistoryStore. It also reports lifecycle events to the Umeng analytics and push SDKs and
 * receives push messages through onMessage.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.common.UmLog;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.conference.IntValueCallback;
import com.pelderex.webrtcclient.loginhomepage.ForgetPasswordActivity;
import com.pelderex.webrtcclient.loginhomepage.LoginHistoryItem;
import com.pelderex.webrtcclient.loginhomepage.LoginHistoryStore;
import com.pelderex.webrtcclient.loginhomepage.adapter.LoginHistoryAdapter;
import com.pelderex.webrtcclient.loginhomepage.presenter.LoginActions;
import com.pelderex.webrtcclient.loginhomepage.presenter.LoginPresenter;
import com.pelderex.webrtcclient.myhomepage.WebBrowserActivity;

import java.util.ArrayList;
import java.util.Collections;

public class UserLoginActivity extends UmengNotifyClickActivity implements TextWatcher,
        View.OnClickListener,  AdapterView.OnItemClickListener
        , IntValueCallback, LoginView {
    private static String LOG_TAG = UserLoginActivity.class.getName();

    /**
     * Used only to build the protocol URL in openProtocol.
     */
    private MyApplication app;
    @BindView(R.id.username_edit)
    public ClearEditText usernameEdit;
    @BindView(R.id.password_edit)
    public ClearEditText passwordEdit;
    @BindView(R.id.back_img)
    public ImageView back_img;
    @BindView(R.id.show_image)
    public ImageView showImage;
    @BindView(R.id.login_button)
    public Button loginButton;
    @BindView(R.id.pwd_find_edit)
    public TextView forgetText;
    @BindView(R.id.history_image)
    public ImageView history_image;

    @BindView(R.id.address_login_text)
    public TextView address_login_text;

    /**
     * Created in onCreate before ButterKnife.bind; afterTextChanged and the click handlers call
     * it, so it must exist before any listener fires.
     */
    private LoginActions presenter;


    /**
     * Assigned in onCreate just before restoreCredentials, which reads it.
     */
    private SharedPreferences preferences;
    private LoginHistoryAdapter mLoginHistoryAdapter;
    private ListPopupWindow mLoginHistoryPopup;
    private Dialog mDialog;

    /**
     * The one list the adapter displays and getHistory returns; it is cleared and refilled rather
     * than replaced, so the adapter keeps seeing it.
     */
    private ArrayList<LoginHistoryItem> mLoginHistoryItems = new ArrayList<LoginHistoryItem>();
    private LoginHistoryStore mLoginHistoryStore = new LoginHistoryStore(this);
    /**
     * Read from PREF_WEBRTC_REMEMBER_ME in onCreate; it decides the immediate login and is passed
     * to IndexActivity as isAutoLogin.
     */
    private boolean rememberMe = false;

    private Handler messageHandler = new Handler();
    /**
     * From the isVideoActivity extra, false without extras; reported through hasActiveCallView.
     */
    private boolean fromVideo = false;
    private ArrayList<Object> tmpCache = new ArrayList<Object>();


    /**
     * Missing preferences give empty strings, and the stored password goes through
     * presenter.decrypt before being shown.
     */
    private void restoreCredentials() {
        String username = preferences.getString(getString(R.string.PREF_WEBRTC_USERNAME), "");
        String cipherPassword = preferences.getString(getString(R.string.PREF_WEBRTC_USERPASSWORD), "");
        presenter.showCredentials(username, presenter.decrypt(cipherPassword));
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        fromVideo = extras.getBoolean("isVideoActivity", false);
    }

    /**
     * Registers this activity as TextWatcher on both fields, so every edit ends in
     * afterTextChanged and a new presenter.validateInput.
     */
    private void bindInputListeners() {
        CommonUtils.configurePasswordEdit(passwordEdit);
        usernameEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
    }

    /**
     * Fills the history list before the adapter is created and attached; the popup is 230 dp wide
     * and anchored under the username field.
     */
    private void setupHistoryPopup() {
        mLoginHistoryPopup = new ListPopupWindow(this);
        mLoginHistoryPopup.setWidth(CommonUtils.dip2px(this, 230.0F));
        mLoginHistoryPopup.setOnItemClickListener(this);
        mLoginHistoryPopup.setAnchorView(usernameEdit);
        updateHistoryView();
        initHistoryAdapter();
    }

    /**
     * Registers this activity as the adapter's count callback so onCountChanged can close the
     * popup when the list empties.
     */
    public void initHistoryAdapter() {
        mLoginHistoryAdapter = new LoginHistoryAdapter(this, mLoginHistoryItems);
        mLoginHistoryAdapter.setCountCallback(this);
        mLoginHistoryPopup.setAdapter(mLoginHistoryAdapter);
        notifyHistoryChanged();
    }

    /**
     * Only a count of zero acts, and only once the popup exists.
     */
    @Override
    public void onCountChanged(int newCount) {
        if (newCount == 0 && mLoginHistoryPopup != null) {
            mLoginHistoryPopup.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        CommonUtils.showToast(this, msg);
    }

    /**
     * setText on each field fires afterTextChanged, so filling both runs validation twice.
     */
    @Override
    public void fillCredentials(String username, String password) {
        usernameEdit.setText(username);
        passwordEdit.setText(password);
    }


    @Override
    public void navigateToMain() {
        Intent i = new Intent(this, IndexActivity.class);
        i.putExtra("isAutoLogin", rememberMe);
        startActivity(i);
    }

    /**
     * Skips validation while loginButton is not bound (null).
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (loginButton == null) {
            return;
        }
        presenter.validateInput();
    }

    /**
     * Trimmed, so a name of only spaces reads as empty.
     */
    @Override
    public String getUsername() {
        return usernameEdit.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Trimmed like the username, so surrounding spaces never reach the presenter.
     */
    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public boolean hasActiveCallView() {
        return fromVideo;
    }

    /**
     * The positive button only dismisses the dialog; the negative one dials the hotline number
     * from resources.
     */
    @Override
    public void showForceLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.str_login_expired_error))
                    .setPositiveButton(getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.str_dial), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number), getApplicationContext());
                        }
                    });
            builder.create().show();
    }

    @Override
    public void showHistory() {
        mLoginHistoryPopup.show();
    }

    @Override
    public void updateHistoryView() {
        // Refills mLoginHistoryItems in place, because the adapter was built with this same list. Reversing
        // shows the store's last entry first.
        ArrayList<LoginHistoryItem> entries = mLoginHistoryStore.getAll();
        mLoginHistoryItems.clear();
        for (int x = 0; x < entries.size(); x++) {
            mLoginHistoryItems.add(entries.get(x));
        }
        Collections.reverse(mLoginHistoryItems);
    }

    /**
     * Returns the live list shared with the adapter, not a copy; changes to it show only after
     * notifyHistoryChanged.
     */
    @Override
    public ArrayList<LoginHistoryItem> getHistory() {
        return mLoginHistoryItems;
    }

    /**
     * The null check covers calls made before initHistoryAdapter has created the adapter.
     */
    @Override
    public void notifyHistoryChanged() {
        if (mLoginHistoryAdapter != null) {
            mLoginHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * HideReturnsTransformationMethod shows the password as plain text, and the eye icon switches
     * to the open image.
     */
    @Override
    public void showPassword() {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showImage.setImageResource(R.drawable.open);

            // Puts the cursor after the last character once the transformation has changed.
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }


    /**
     * Masks the password again and restores the closed icon, keeping the cursor at the end.
     */
    @Override
    public void hidePassword() {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showImage.setImageResource(R.drawable.close);
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }


    /**
     * Keeps the dialog so dismissProgress and onDestroy can close it.
     */
    @Override
    public void showLoading() {
        mDialog = DialogUtils.showLoadingDialog(this);
    }

    @Override
    public void dismissProgress() {
        DialogUtils.dismissDialog(mDialog);
    }

    @Override
    public void openPasswordFind() {
        Intent it = new Intent(this, ForgetPasswordActivity.class);
        it.putExtra("UserName", usernameEdit.getText().toString().trim());
        startActivity(it);
    }

    /**
     * Paired with disableLoginButton, which swaps in the translucent background;
     * setLoginInProgress changes only the enabled state.
     */
    @Override
    public void enableLoginButton() {
        loginButton.setEnabled(true);
        loginButton.setBackground(getResources().getDrawable(R.drawable.rounded_button));
    }

    /**
     * The presenter is told first; super then finishes the activity as usual.
     */
    @Override
    public void onBackPressed() {
        presenter.onBack();
        super.onBackPressed();
    }

    @Override
    @OnClick({R.id.back_img, R.id.show_image, R.id.pwd_find_edit, R.id.login_button, R.id.history_image, R.id.protocol_text})
    public void onClick(View v) {
        // One handler for all six views listed in @OnClick; the presenter tells them apart by the
        // view passed in.
        presenter.onViewClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);

        // Reports app start to the push SDK before the activity's own setup.
        PushAgent.getInstance(this).onAppStart();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);

        app = MyApplication.getInstance();
        presenter = new LoginPresenter(this);
        // Binds the annotated fields; everything below touches these views, so this must follow
        // setContentView and precede the listener setup.
        ButterKnife.bind(this);

        readIntentExtras();

        bindInputListeners();

        setupHistoryPopup();

        preferences = getSharedPreferences(getString(R.string.PREF_NAME), MODE_PRIVATE);
        // Runs before credentials are restored, so the button state first reflects the empty
        // fields.
        presenter.validateInput();
        rememberMe = preferences.getBoolean(getString(R.string.PREF_WEBRTC_REMEMBER_ME), false);

        restoreCredentials();

        // The presenter learns whether this is an automatic login before any attempt starts.
        presenter.setPendingLogin(rememberMe);
        if (rememberMe) {
            presenter.attemptLogin();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a still-open loading dialog so it does not outlive the activity.
        super.onDestroy();
        if (mDialog != null) {
            DialogUtils.dismissDialog(mDialog);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The presenter handles the picked entry before the popup closes.
        presenter.onItemClick(adapterView, view, position, id);
        mLoginHistoryPopup.dismiss();
    }

    @Override
    public void onMessage(Intent intent) {
        // A failure in the superclass handler is printed and ignored, so the body is still logged
        // and posted.
        try {
            super.onMessage(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String body = intent.getStringExtra("body");
        Log.d("mipush", "body      " + body);
        UmLog.i(LOG_TAG, body);
        // The message body travels as obj to messageHandler.
        Message msg = Message.obtain();
        msg.obj = body;
        messageHandler.sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent sees only touches that no view consumed, so tapping empty space
        // hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            CommonUtils.hideSoftInput(this, address_login_text);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void disableLoginButton() {
        loginButton.setEnabled(false);
        loginButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans_50rad));
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void setLoginInProgress(boolean inProgress) {
        // Disables the button while a login runs; the background is left as it is.
        loginButton.setEnabled(!inProgress);
    }


    @Override
    public void openProtocol() {

        // The URL comes from the application's portal server for the h5_user_protocol resource;
        // the browser gets the register string as back text and the protocol string as title.
        String url = String.format(app.getPortalServer(R.string.h5_user_protocol));
        Intent it = new Intent(this, WebBrowserActivity.class);
        it.putExtra(WebBrowserActivity.EXTRA_URL, url);
        it.putExtra(WebBrowserActivity.EXTRA_BACK_TEXT, getResources().getString(R.string.str_register));
        it.putExtra(WebBrowserActivity.EXTRA_TITLE, getResources().getString(R.string.str_user_protocal));
        startActivity(it);

    }

}
