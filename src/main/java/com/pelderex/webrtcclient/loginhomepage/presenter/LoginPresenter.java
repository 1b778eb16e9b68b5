/*
 * Drives the login screen by turning taps from the view into actions, enabling the login button
 * only when both fields hold text, and checking connectivity before the service call. A successful
 * JSON response fills the application's shared contact record with the session id and profile
 * fields, logs the call session client in, binds a push alias, and then saves the login to shared
 * preferences and a short account history before the view moves to the main screen. A failed
 * response shows the server message, or a force-logout prompt for one code, and clears the login
 * status. The username and password are read from the view again when the response arrives, not
 * kept from the moment of submission.
 */
package com.pelderex.webrtcclient.loginhomepage.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.logging.core.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.contact.model.ContactRecord;
import com.pelderex.webrtcclient.loginhomepage.LoginHistoryItem;
import com.pelderex.webrtcclient.loginhomepage.LoginHistoryStore;
import com.pelderex.webrtcclient.loginhomepage.model.LoginService;
import com.pelderex.webrtcclient.loginhomepage.model.LoginServiceImpl;
import com.pelderex.webrtcclient.loginhomepage.view.LoginView;
import com.pelderex.webrtcclient.myhomepage.HomepageInfo;
import com.pelderex.webrtcclient.p2pcall.juphone.session.JuphoneSession;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginActions {
    private LoginView view;
    private LoginService service;
    private MyApplication app;

    /**
     * Tracks whether the password field shows plain text; it starts hidden and
     * togglePasswordVisibility flips it after each change.
     */
    private boolean passwordVisible = false;
    /**
     * Set only by a tap on the login button and later passed to view.setLoginInProgress; nothing
     * in this class resets it.
     */
    private boolean loginClicked = false;
    private boolean pendingLogin = false;

    /**
     * Each presenter builds its own LoginServiceImpl and keeps the application singleton, which
     * later steps use for the context and the shared contact record.
     */
    public LoginPresenter(LoginView view) {
        this.view = view;
        this.service = new LoginServiceImpl();
        this.app = MyApplication.getInstance();
    }

    @Override
    public void onViewClick(View v) {
        // Ids not listed here are ignored; only the login button sets loginClicked before
        // attemptLogin, so other callers of attemptLogin leave it unchanged.
        switch (v.getId()) {
            case R.id.show_image:
                togglePasswordVisibility();
                break;
            case R.id.pwd_find_edit:
                view.openPasswordFind();
                break;
            case R.id.login_button:
                loginClicked = true;
                attemptLogin();
                break;
            case R.id.back_img:
                onBack();
                break;
            case R.id.protocol_text:
                view.openProtocol();
                break;
            case R.id.history_image:
                view.showHistory();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // position indexes the view's history list, so the list on screen must follow the order of
        // getHistory; stored passwords are encrypted, and a failed decrypt fills an empty
        // password.
        LoginHistoryItem historyItem = this.view.getHistory().get(position);
        this.view.fillCredentials(historyItem.getUserName(), decrypt(historyItem.getPassword()));
    }

    @Override
    public void validateInput() {
        String username = view.getUsername();
        String password = view.getPassword();
        // Both fields must be non-empty by CommonUtils.isEmpty; for example, username "a" with an
        // empty password disables the button.
        if ((!CommonUtils.isEmpty(username)) && (!CommonUtils.isEmpty(password))) {
            view.enableLoginButton();
        } else {
            view.disableLoginButton();
        }
    }

    @Override
    public void setPendingLogin(boolean pendingLogin) {
        this.pendingLogin = pendingLogin;
    }

    @Override
    public void attemptLogin() {
        // Without network only the error is shown; loading is never started, so there is no
        // progress to dismiss.
        if (CommonUtils.isNetworkAvailable(app.getApplicationContext())) {
            requestLogin(R.string.api_login);
        } else {
            view.showError(app.getApplicationContext().getString(R.string.str_network_error));
        }
    }

    @Override
    public void showCredentials(String username, String password) {
        view.fillCredentials(username, password);
    }

    @Override
    public String decrypt(String data) {
        // Any exception from CommonUtils.decrypt, such as a corrupt stored value, becomes the
        // empty string rather than reaching the click handler.
        try {
            return CommonUtils.decrypt(data);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * action is a string resource id that is passed on to the service; attemptLogin supplies
     * R.string.api_login, and both callbacks end the loading shown here.
     */
    public void requestLogin(int action) {
        view.showLoading();
        String username = view.getUsername();
        String password = view.getPassword();
        service.login(action, username, password, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleLoginResponse(data);
            }

            @Override
            public void onFailure(String msg) {
                // A transport failure only dismisses progress; no message is shown and the login
                // status is left as it was.
                view.dismissProgress();
            }
        });
    }

    private void handleLoginResponse(Object data) {
        // A JSONException, such as a missing "success", "data" or "JSESSIONID", is printed and
        // swallowed after progress was dismissed, so no error reaches the user.
        try {
            view.dismissProgress();
            Logger.tag("apiLogin").log(data.toString());
            JSONObject json = (JSONObject) data;
            if (json.getBoolean("success")) {
                MyApplication.getInstance().setLoginStatus(true);
                Logger.tag("UserLoginActivity").log(MyApplication.getInstance().getLoginStatus());
                JSONObject userData = json.getJSONObject("data");

                String password = view.getPassword();
                String sessionId = userData.getString("JSESSIONID");

                // The shared record must get the password before saveUserInfo runs, because the
                // call session login there reads it back with contactRecord.getPassword().
                ContactRecord record = MyApplication.getInstance().getContactManager();
                record.setUserName(view.getUsername());
                record.setPassword(password);
                record.setSessionId(sessionId);
                saveUserInfo(userData);
                Logger.tag("UserLogin").log("onLoginSucceed1");
                // saveLoginState runs only after saveUserInfo has returned, and it receives the
                // plain password, which it encrypts itself before storing.
                saveLoginState(view.getUsername(), password);
                view.navigateToMain();
            } else {
                // An empty "code" leaves 0, and so does any code other than 507, which shows the
                // server's "msg"; only 507 opens the force-logout prompt, and a missing "code" key
                // throws.
                int code = 0;
                if (!CommonUtils.isEmpty(json.getString("code"))) {
                    code = json.getInt("code");
                }
                if (code != 507) {
                    view.showError(json.getString("msg"));
                } else {
                    view.showForceLogout();
                }
                view.dismissProgress();
                MyApplication.getInstance().setLoginStatus(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void saveUserInfo(JSONObject data){
        // The same HomepageInfo instance is attached before and after it is filled, so the record
        // sees the vmr values either way.
        HomepageInfo homepageInfo = new HomepageInfo();
        ContactRecord contactRecord = app.getContactManager();
        try {
            // Optional booleans overwrite only when their key is present. The keys read with
            // getString below are required, and a missing one stops all later steps, including the
            // call session login.
            if (data.has("needHost")) {
                contactRecord.setNeedHost(data.getBoolean("needHost"));
            }
            if (data.has("autoCall")) {
                contactRecord.setAutoCall(data.getBoolean("autoCall"));
            }
            contactRecord.setId(data.getString("id"));
            contactRecord.setName(data.getString("name"));
            contactRecord.setEmail(data.getString("email"));
            contactRecord.setUserName(data.getString("userName"));
            // A JSON null here equals null through JSONObject.NULL and becomes ""; a missing key
            // still throws.
            contactRecord.setDisplayName(!data.get("displayName").equals(null) ? data.getString("displayName")
                    : "");
            contactRecord.setHomepage(homepageInfo);
            contactRecord.setHeadImageUrl(data.getString("headImageUrl"));
            contactRecord.setDeptName(data.getString("deptName"));
            contactRecord.setPhone(data.getString("phone"));
            contactRecord.setTenantName(data.getString("tenantName"));

            contactRecord.setPositionName(data.optString("positionName"));
            if (data.has("managerType")) {
                contactRecord.setManagerType(data.getString("managerType"));
            }
            // getString turns an object into its JSON text, so a blank value skips the block. Each
            // subfield except name is copied only when it is non-empty and not the text "null",
            // which is what JSON null becomes; for example, {"id":null,"pin":"1234"} sets only the
            // pin.
            if (!CommonUtils.isEmpty(data.getString("vmr").trim())) {
                JSONObject vmr = data.getJSONObject("vmr");
                if (!(CommonUtils.isEmpty(vmr.getString("id")))
                        && (!"null".equals(vmr.getString("id")))) {
                    homepageInfo.setId(vmr.getString("id"));
                }
                if (!CommonUtils.isEmpty(vmr.getString("name"))) {
                    homepageInfo.setName(vmr.getString("name"));
                }
                if (!(CommonUtils.isEmpty(vmr.getString("pin")))
                        && (!"null".equals(vmr.getString("pin")))) {
                    homepageInfo.setPin(vmr.getString("pin"));
                }
                if (!(CommonUtils.isEmpty(vmr.getString("number")))
                        && (!"null".equals(vmr.getString("number")))) {
                    homepageInfo.setNumber(vmr.getString("number"));
                }
                if (!(CommonUtils.isEmpty(vmr.getString("guestPin")))
                        && (!"null".equals(vmr.getString("guestPin")))) {
                    homepageInfo.setGuestPin(vmr.getString("guestPin"));
                }
            }
            contactRecord.setHomepage(homepageInfo);
            // "model1" maps to tenant model "old"; any other value maps to "new", and a missing
            // key throws.
            if ("model1".equals(data.getString("tenantModel"))) {
                app.getContactManager().setTenantModel("old");
            } else {
                app.getContactManager().setTenantModel("new");
            }

            // The address comes from the first account. If it ends up empty and the raw value is
            // not "[]", the whole accounts text is stored instead, so [{"address":""}] is saved as
            // that array text.
            if (data.has("accounts") && !CommonUtils.isEmpty(data.get("accounts").toString())) {

                JSONArray array = data.getJSONArray("accounts");
                if (array.length() > 0) {
                    JSONObject object = (JSONObject) array.get(0);
                    contactRecord.setAddress(object.getString("address"));
                }
                // fall back to the raw accounts value when no address was found
                if (contactRecord.getAddress().isEmpty()
                        && CommonUtils.isEmpty(contactRecord.getAddress())
                        && !"[]".equals(data.getString("accounts").trim())) {
                    contactRecord.setAddress(data.getString("accounts"));
                }
            }
            // The alias uses the record id that was just set. The call session client then takes
            // the tenant name as its display name and logs in with the encoded id and stored
            // password; the boolean result is only logged.
            bindPushAlias();
            JuphoneSession.getInstance().client.displayName = MyApplication.getInstance().getContactManager().getTenantName();
            boolean isLogin =JuphoneSession.getInstance().client.login(CommonUtils.encodeId(MyApplication.getInstance().getContactManager().getId()),
                    contactRecord.getPassword());
            Log.i("jufenglogin","isLogin            " + isLogin );
            Log.i("jufenglogin","isLogin  ID          " +   CommonUtils.encodeId(MyApplication.getInstance().getContactManager().getId()));
            Log.i("jufenglogin","MyApplication.getInstance().getWebRTCUserInfo().getId()    " + MyApplication.getInstance().getContactManager().getId());
            if (data.has("emailNotice")) {
                contactRecord.setEmailNotice(data.getBoolean("emailNotice"));
            }
            if (data.has("wechatNotice")) {
                contactRecord.setWechatNotice(data.getBoolean("wechatNotice"));
            }
            if (data.has("smsNotice")) {
                contactRecord.setSmsNotice(data.getBoolean("smsNotice"));
            }

            // A user counts as individual only when managerType is "user" and tenantId is missing
            // or empty; every other case sets false explicitly.
            if (("user").equals(data.optString("managerType"))
                    && CommonUtils.isEmpty(data.optString("tenantId"))) {
                contactRecord.setIndividualUser(true);
            } else {
                contactRecord.setIndividualUser(false);
            }

            // The value is trimmed, and a missing or blank one is stored as "" rather than being
            // left as it was; the nickname below follows the same rule.
            String wxOpenIdDefault = data.has("wxOpenId") && !CommonUtils.isEmpty(data.getString("wxOpenId")
                    .trim()) ? data.getString("wxOpenId").trim() : "";
            contactRecord.setWxOpenId(wxOpenIdDefault);

            String wechatNickDefault = data.has("wechatNickName") && !CommonUtils.isEmpty(data.getString("wechatNickName")
                    .trim()) ? data.getString("wechatNickName").trim() : "";
            contactRecord.setWechatNickName(wechatNickDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void saveLoginState(String username, String password) {
        Context context = app.getApplicationContext();
        // Everything goes into the one private preferences file named by R.string.PREF_NAME, under
        // keys that are string resources except "EnvironmentModel".
        SharedPreferences sp = app.getApplicationContext().getSharedPreferences(context.getString(R.string.PREF_NAME),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();


        editor.putBoolean(context.getString(R.string.PREF_WEBRTC_REMEMBER_ME), true);

        editor.putString(context.getString(R.string.PREF_WEBRTC_USERNAME), username);
        editor.putBoolean(context.getString(R.string.PREF_WEBRTC_LOGIN), true);
        editor.putBoolean(context.getString(R.string.PREF_IS_TEST_ENVIRONMENT), false);
        editor.putInt("EnvironmentModel", app.environment);
        try {
            // If encryption fails, an empty password is written to both the preferences and the
            // history, so a later history pick fills a blank password.
            password = CommonUtils.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
            password = "";
        }
        editor.putBoolean(context.getString(R.string.PREF_WEBRTC_SALT_LOGIN), false);
        // The history gets the encrypted form, which matches the decrypt in onItemClick; commit
        // writes the preferences synchronously afterward.
        saveAccountHistory(username, password);
        editor.putString(context.getString(R.string.PREF_WEBRTC_USERPASSWORD), password);
        editor.putLong(context.getString(R.string.PREF_WEBRTC_PASSSAVEDATE), System.currentTimeMillis());
        editor.commit();

        MobclickAgent.onEvent(app.getApplicationContext(), "login");
        // Tells the view whether this login followed a tap on the login button.
        view.setLoginInProgress(loginClicked);
        Logger.tag("UserLogin").log("onLoginSucceed");
    }

    @Override
    public void onBack() {
        // The floating video call is ended only when the view reports an active call view and the
        // floating window is showing; the screen closes in every case.
        if (view.hasActiveCallView() && FloatVideoWindowHelper.getInstance().isShowing()) {
            FloatVideoWindowHelper.getInstance().endCall();
        }
        view.closeScreen();
    }

    public void saveAccountHistory(String userName, String userPasswd) {
        LoginHistoryItem item = new LoginHistoryItem(userName, userPasswd);
        item.setAccountType(LoginHistoryItem.AccountType.cci);
        LoginHistoryStore store = new LoginHistoryStore(app.getApplicationContext());
        List<LoginHistoryItem> histories = store.getAll();
        // drop an existing entry for the same account before saving it again
        for (LoginHistoryItem history : histories) {
            if (item.getUserName().equalsIgnoreCase(history.getUserName()) && item.getAccountType().equals(
                    history.getAccountType())) {
                store.remove(history.getId());
                view.updateHistoryView();
                view.notifyHistoryChanged();
                break;
            }
        }

        store.save(item);
        view.updateHistoryView();
        ArrayList<LoginHistoryItem> items = view.getHistory();
        // Once the view has reloaded, a list of more than three entries loses the one at its end;
        // for example, four entries drop to three.
        if (items.size() > 3) {
            int last = items.size() - 1;
            store.remove(items.get(last).getId());
            view.updateHistoryView();
            view.notifyHistoryChanged();
        }
    }

    public void bindPushAlias() {
        // The alias is the contact id with alias type "userId", and the callback only logs the
        // outcome.
        PushAgent.getInstance(app.getApplicationContext()).setAlias(app.getContactManager().getId(), "userId",
                new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        Log.d("setAlias", " isSuccess   " + isSuccess + "   message  " + message);
                    }
                });
    }

    public void togglePasswordVisibility() {
        if (!passwordVisible) {
            view.showPassword();
        } else {
            view.hidePassword();
        }
        passwordVisible = !passwordVisible;
    }
}
