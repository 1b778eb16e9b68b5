/*
 * Shows the signed-in user's profile page: name, email, avatar, personal meeting room number and
 * notification channels, plus entry points to help, feedback, account binding, the QR code and
 * logout. onCreateView takes the shared user record and its homepage object from the application,
 * requests fresh profile data, builds the views, listens for profile-change broadcasts and then
 * attaches the notification toggle listeners. fetchCurrentUserInfo copies the server reply into
 * that shared record and repaints the page. It runs again on pull-to-refresh and on each
 * ACTION_USER_INFO_CHANGED broadcast. A toggle change writes the record first and then sends it,
 * and the flag is rolled back if the server refuses or the request fails. Logout tears down push,
 * session and saved login state and returns to the login screen.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.pelderex.webrtcclient.BaseFragment;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.AnalyticsEvents;
import com.pelderex.webrtcclient.common.util.AvatarUtils;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.ui.AppTextView;
import com.pelderex.webrtcclient.common.ui.CircleImageView;
import com.pelderex.webrtcclient.common.ui.ToggleButton;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;
import com.pelderex.webrtcclient.contact.model.ContactRecord;
import com.pelderex.webrtcclient.loginhomepage.BindEmailOrPhoneActivity;
import com.pelderex.webrtcclient.loginhomepage.BindWechatActivity;
import com.pelderex.webrtcclient.loginhomepage.ChangePasswordActivity;
import com.pelderex.webrtcclient.loginhomepage.LoginApi;
import com.pelderex.webrtcclient.loginhomepage.LoginHistoryItem;
import com.pelderex.webrtcclient.loginhomepage.LoginHistoryStore;
import com.pelderex.webrtcclient.loginhomepage.view.NewUseGraspActivity;
import com.pelderex.webrtcclient.loginhomepage.view.TerminalQRCodeActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UseGraspActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UserLoginActivity;
import com.pelderex.webrtcclient.p2pcall.juphone.session.JuphoneSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clickable rows that initViews registers with this fragment all go through the single onClick
 * below, which switches on the view id.
 */
public class MyHomePageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Intent extra key that openUserInfo uses to pass the current user record to UserInfoActivity.
     */
    public static String CURRENT_USER_INFO = "CURUSERINFO";

    private RefreshLayout refreshLayout;
    private TextView customerNumberText;

    /**
     * onCreateView replaces this with the user record's own homepage object, so the values
     * fetchCurrentUserInfo writes here are also seen through currentUser.
     */
    private HomepageInfo personalVmr = new HomepageInfo();
    /**
     * The application-wide user record returned by getContactManager. This fragment reads and
     * writes it directly, and logout calls reset on it.
     */
    private ContactRecord currentUser;
    private CircleImageView headImage;
    private AppTextView headText, curNameText, curEmailText, cloudRoomText;

    private BroadcastReceiver userInfoReceiver = null;
    private LocalBroadcastManager localBroadcastManager = null;
    private MyApplication application;

    private ToggleButton emailToggle, wechatToggle, messageToggle;
    private ConstraintLayout emailConstraint, wechatConstraint, messageConstraint;
    private TextView emailStatusText, wechatStatusText, messageStatusText,
            bindEmailText, bindWechatText, bindPhoneText;
    private Context context;
    private RelativeLayout changePasswordRelative;

    /**
     * Code of the notification channel toggled last: 1 email, 2 SMS, 3 WeChat, matching the cases
     * in revertNoticeSetting. It stays 0 until the first toggle.
     */
    private int pendingToggle = 0;

    /**
     * Undoes a local notification change by storing the opposite of the state that was sent; for
     * example, msgType 2 with state true sets SMS notice back to false. Only the model changes
     * here, and the toggles follow it the next time updateSettingsView runs. Codes other than 1 to
     * 3 change nothing.
     */
    private void revertNoticeSetting(int msgType, boolean state) {
        switch (msgType) {
            case 1:
                currentUser.setEmailNotice(!state); // revert the local setting after a failed update
                break;
            case 2:
                currentUser.setSmsNotice(!state);
                break;
            case 3:
                currentUser.setWechatNotice(!state);
                break;
            default:
                return;
        }
    }

    private void openHelpPage(ContactRecord currentUser) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.putExtra("CURRENTUSER", currentUser);
        startActivity(intent);
    }

    private void openCloudRoomActivity(HomepageInfo personalVmr) {
        Intent intent = new Intent(getActivity(), CloudRoomActivity.class);
        intent.putExtra("PersonalVMR", personalVmr);
        startActivity(intent);
    }

    /**
     * One activity handles both email and phone binding, and the BIND_TYPE_KEY extra selects
     * which.
     */
    private void openBindEmailOrPhone(String type) {
        Intent i = new Intent(getActivity(), BindEmailOrPhoneActivity.class);
        i.putExtra(Constants.BIND_TYPE_KEY, type);
        getActivity().startActivity(i);
    }

    /**
     * Shared by openUserProtocol and openRegisterTerminal to show a URL with a page title in the
     * in-app browser.
     */
    private void openWebBrowser(String url, String title){
        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        intent.putExtra(WebBrowserActivity.EXTRA_TITLE, title);
        startActivity(intent);
    }

    /**
     * Sends the whole current user record with request code 5, so the model must already hold the
     * new flag when this is called. msgType and state are captured for each call, so a later
     * toggle that changes pendingToggle does not change which field an earlier reply rolls back.
     */
    private void sendUserInfoChange(final boolean state, final int msgType) {
        MyHomePageApi.getInstance();
        MyHomePageApi.apiChangeUserInfo(this.currentUser, 5, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.tag("apiChangeUserInfo").debug(result.toString());
                JSONObject response = (JSONObject) result;
                try {
                    // A reply with success false rolls the flag back and shows the server's msg
                    // when it is not empty. A reply that lacks success or msg lands in the catch
                    // and leaves the local change as it is.
                    if (!response.getBoolean("success")) {
                        revertNoticeSetting(msgType, state);
                        if (!CommonUtils.isEmpty(response.getString("msg")))
                            CommonUtils.showToast(getActivity(), response.getString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String reason) {
                // A transport failure also rolls the flag back, but shows no message.
                revertNoticeSetting(msgType, state);
            }
        });

    }

    /**
     * Loads the profile from the server, copies it into currentUser and personalVmr, then repaints
     * the header and the notification section. It is called from onCreateView, on pull-to-refresh
     * and on the user-info broadcast. Its callbacks use views that initViews assigns.
     */
    private void fetchCurrentUserInfo() {
        MyHomePageApi.apiGetCurrUserInfo(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The refresh indicator is finished first on both paths, so it stops even when the
                // reply later fails to parse.
                refreshLayout.finishRefresh();
                Log.i("apiGetCurrUserInfo", result.toString());
                JSONObject response = (JSONObject) result;
                try {
                    // getString throws for a missing key, so if any of these required fields is
                    // absent, control jumps to the catch before the user record is touched.
                    String id = response.getString("id");
                    String headUrl = response.getString("headImageUrl");
                    String name = response.getString("name");
                    String email = response.getString("email");
                    String deptName = response.getString("deptName");
                    String phone = response.getString("phone");
                    String displayName = "";
                    // In org.json a JSON null compares equal to null, so displayName stays empty
                    // instead of receiving the text null.
                    if (!response.get("displayName").equals(null))
                        displayName = response.getString("displayName");
                    String tenantName = response.getString("tenantName");
                    String positionName = response.getString("positionName");
                    String vmr = response.getString("vmr");

                    String address = "";
                  // The address comes from the first entry of accounts. If that yields nothing and
                  // accounts is not an empty array, the raw accounts text is kept instead. For
                  // example, accounts of [] leaves address empty, and then the QR code button
                  // shows a hint instead of opening the page.
                  if(response.has("accounts") && !CommonUtils.isEmpty(response.get("accounts").toString())) {
                      JSONArray accountsArray = response.getJSONArray("accounts");
                      if(accountsArray.length() > 0) {
                          JSONObject item = (JSONObject) accountsArray.get(0);
                          address = item.getString("address");
                      }
                      if(address.isEmpty() && CommonUtils.isEmpty(address) && !"[]".equals(response.getString("accounts").trim())) {
                          address = response.getString("accounts");
                      }
                   }

                    // getString renders a JSON null as the text null, so both checks are needed
                    // before vmr is read as an object. Each room field is copied only when
                    // present, so a field missing from this reply keeps the value from an earlier
                    // load.
                    if (!CommonUtils.isEmpty(vmr.trim()) && !"null".equals(vmr)) {
                        JSONObject vmrJson = response.getJSONObject("vmr");
                        if (!CommonUtils.isEmpty(vmrJson.getString("id")) && !"null".equals(vmrJson.getString("id")))
                            personalVmr.setId(vmrJson.getString("id"));
                        if (!CommonUtils.isEmpty(vmrJson.getString("name")))
                            personalVmr.setName(vmrJson.getString("name"));
                        if (!CommonUtils.isEmpty(vmrJson.getString("pin")) && !"null".equals(vmrJson.getString("pin")))
                            personalVmr.setPin(vmrJson.getString("pin"));
                        if (!CommonUtils.isEmpty(vmrJson.getString("number")) && !"null".equals(vmrJson.getString("number")))
                            personalVmr.setNumber(vmrJson.getString("number"));
                        if (!CommonUtils.isEmpty(vmrJson.getString("guestPin")) && !"null".equals(vmrJson.getString("guestPin")))
                            personalVmr.setGuestPin(vmrJson.getString("guestPin"));
                    }
                    // A reply missing any required field never reaches these writes, so in that
                    // case the record's basic fields keep their earlier values.
                    currentUser.setId(id);
                    currentUser.setName(name);
                    currentUser.setEmail(email);
                    currentUser.setHeadImageUrl(headUrl);
                    currentUser.setDeptName(deptName);
                    currentUser.setPhone(phone);
                    currentUser.setDisplayName(displayName);
                    currentUser.setTenantName(tenantName);
                    currentUser.setPositionName(positionName);
                    currentUser.setHomepage(personalVmr);
                    currentUser.setAddress(address);

                    curNameText.setText(name);
                    curEmailText.setText(email);
                    curNameText.setText(name);
                    curEmailText.setText(email);
                    // An empty email shows the str_null placeholder instead of a blank line.
                    if (CommonUtils.isEmpty(email)) {
                        curEmailText.setText(getResources().getString(R.string.str_null));
                    } else {
                        curEmailText.setText(email);
                    }
                    cloudRoomText.setText(personalVmr.getNumber());
                    headText.setBackgroundResource(AvatarUtils.getBackgroundRes(currentUser.getId()));
                    // The avatar fallback text is the last two characters of the name; for
                    // example, Alice gives ce. A one-character name is shown whole.
                    String avatarText = name;
                    if (name.length() >= 2)
                        avatarText = name.substring(name.length() - 2);
                    headText.setText(avatarText);
                    // The headImageUrl value is substituted into the portal's head_url format
                    // string before loading. loadAvatar receives both the image view and the text
                    // fallback view.
                    headUrl = String.format(application.getPortalServer(R.string.head_url), headUrl);
                    CommonUtils.loadAvatar(headUrl, Constants.HEAD_IMAGE_TAG, headImage, headText);

                    // The notice flags and managerType are optional; when absent, the record keeps
                    // its previous values.
                    if (response.has("emailNotice"))
                        currentUser.setEmailNotice(response.getBoolean("emailNotice"));
                    if (response.has("wechatNotice"))
                        currentUser.setWechatNotice(response.getBoolean("wechatNotice"));
                    if (response.has("smsNotice"))
                        currentUser.setSmsNotice(response.getBoolean("smsNotice"));
                    if (response.has("managerType"))
                        currentUser.setManagerType(response.getString("managerType"));

                    // Password change is offered only when managerType is user.
                    changePasswordRelative.setVisibility("user".equals(currentUser.getManagerType()) ? View.VISIBLE : View.GONE);
                    // These reads call getString directly, so a reply without managerType or
                    // tenantId ends in the catch here and skips the WeChat fields and
                    // updateSettingsView. A user counts as individual only with managerType user
                    // and an empty tenantId.
                    if ("user".equals(response.getString("managerType"))
                            && CommonUtils.isEmpty(response.getString("tenantId")))
                      currentUser.setIndividualUser(true);
                    else
                      currentUser.setIndividualUser(false);
                    // Whitespace-only WeChat values are stored as empty strings, which
                    // updateSettingsView treats as not bound.
                    if(response.has("wxOpenId") && !CommonUtils.isEmpty(response.getString("wxOpenId").trim())) {
                        currentUser.setWxOpenId(response.getString("wxOpenId").trim());
                    } else {
                        currentUser.setWxOpenId("");
                    }
                    if(response.has("wechatNickName") && !CommonUtils.isEmpty(response.getString("wechatNickName").trim())) {
                        currentUser.setWechatNickName(response.getString("wechatNickName").trim());
                    } else {
                        currentUser.setWechatNickName("");
                    }
                    // Repaints the notification rows, bind links and toggles from the record just
                    // updated.
                    updateSettingsView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String reason) {
                refreshLayout.finishRefresh();
                Log.i("apiGetCurrUserInfo", "error: " + reason);

            }
        });
    }

    /**
     * Only asks for confirmation; the number is dialled from the positive button of
     * showCallDialog.
     */
    private void callHotline(final String customerNumber) {
        showCallDialog(customerNumber);
    }

    /**
     * For each channel, the row with its toggle and the bind link exclude each other. An empty
     * email, WeChat open id or phone hides the row and shows the bind link, and a non-empty value
     * does the opposite. Each getter must return a non-null value, since each result is trimmed.
     */
    private void updateSettingsView() {
        emailConstraint.setVisibility(CommonUtils.isEmpty(currentUser.getEmail().trim()) ? View.GONE : View.VISIBLE);
        wechatConstraint.setVisibility(CommonUtils.isEmpty(currentUser.getWxOpenId().trim()) ? View.GONE : View.VISIBLE);
        messageConstraint.setVisibility(CommonUtils.isEmpty(currentUser.getPhone().trim()) ? View.GONE : View.VISIBLE);

        emailStatusText.setText(currentUser.getEmail().trim());
        // The WeChat row shows the nickname, not the open id that decides its visibility, so a
        // bound account without a nickname shows an empty label.
        wechatStatusText.setText(TextUtils.isEmpty(currentUser.getWechatNickName().trim()) ? "" :
                currentUser.getWechatNickName().trim());
        messageStatusText.setText(currentUser.getPhone().trim());

        bindEmailText.setVisibility(CommonUtils.isEmpty(currentUser.getEmail().trim()) ? View.VISIBLE : View.GONE);
        bindWechatText.setVisibility(CommonUtils.isEmpty(currentUser.getWxOpenId().trim()) ? View.VISIBLE : View.GONE);
        bindPhoneText.setVisibility(CommonUtils.isEmpty(currentUser.getPhone().trim()) ? View.VISIBLE : View.GONE);

        // Toggles mirror the model flags, including any flag rolled back by revertNoticeSetting.
        if(currentUser.isEmailNotice()) {
            emailToggle.toggleOn();
        } else {
            emailToggle.toggleOff();
        }

        if(currentUser.isSmsNotice()) {
            messageToggle.toggleOn();
        } else {
            messageToggle.toggleOff();
        }
        if(currentUser.isWechatNotice()) {
            wechatToggle.toggleOn();
        } else {
            wechatToggle.toggleOff();
        }
    }

    /**
     * The dialog is titled with the number, and only its positive button dials, through
     * CommonUtils.callPhone.
     */
    private void showCallDialog(final String customerNumber) {
        new AlertDialog.Builder(getActivity())
                .setTitle(customerNumber)
                .setPositiveButton(R.string.str_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(customerNumber, getActivity());
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Each toggle's first position is set before its listener is attached, so that initial sync is
     * never sent to the server. Each listener writes the model first and then sends it; the code
     * it passes selects the field that revertNoticeSetting rolls back.
     */
    private void bindToggleListeners() {
        if(currentUser.isEmailNotice()) {
            emailToggle.toggleOn();
        } else {
            emailToggle.toggleOff();
        }
        emailToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean state) {
                // Analytics is recorded before the request, so the tap is counted even when the
                // server later refuses the change and the flag is rolled back.
                AnalyticsEvents.onEmailNoticeToggled();
                pendingToggle = 1;
                currentUser.setEmailNotice(state);
                sendUserInfoChange(state, pendingToggle);
            }
        });

        if(currentUser.isSmsNotice()) {
            messageToggle.toggleOn();
        } else {
            messageToggle.toggleOff();
        }
        messageToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean state) {
                AnalyticsEvents.onSmsNoticeToggled();
                currentUser.setSmsNotice(state);
                pendingToggle = 2;
                sendUserInfoChange(state, pendingToggle);

            }
        });
        if(currentUser.isWechatNotice()) {
            wechatToggle.toggleOn();
        } else {
            wechatToggle.toggleOff();
        }
        wechatToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggle(boolean state) {
                AnalyticsEvents.onWechatNoticeToggled();
                currentUser.setWechatNotice(state);
                pendingToggle = 3;
                sendUserInfoChange(state, pendingToggle);
            }
        });
    }

    /**
     * Order matters here. currentUser and personalVmr must be set before fetchCurrentUserInfo and
     * initViews read them. bindToggleListeners runs after initViews because it needs the toggle
     * views that initViews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        application = MyApplication.getInstance();
        this.currentUser = application.getContactManager();
        this.personalVmr = this.currentUser.getHomepage();

        // The request starts before the layout is inflated, and its callbacks touch views that
        // initViews assigns a few lines below.
        fetchCurrentUserInfo();

        View myHomepageView = inflater.inflate(R.layout.fragment_myhomepage, container, false);
        context = getActivity();
        initViews(myHomepageView);
        registerUserInfoReceiver();
        bindToggleListeners();

        return myHomepageView;
    }

    private void openQrCode() {
        Intent intent = new Intent(getActivity(), TerminalQRCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the privacy notice, with the bracketed policy title made a tappable, coloured link
     * that opens the user agreement page.
     */
    private void showPrivacyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.str_private_policy));
        TextView contentView = new TextView(context);

        String privacyUrlText = "《";
        String privacyText = "请您务必仔细阅读、充分理解“隐私政策与服务协议”各条款，包括但不限于：为了向您提供音视频通讯、内容分享等服务，我们需要申请通讯录、设备信息、手机存储、日历、短信、电话、摄像头、麦克风和悬浮窗等权限。您可以在“设置”中查看、变更、删除个人信息并管理授权。\n" +
                "您可阅读《隐私政策与服务协议》了解隐私政策与权限相关信息。如您同意，请点击“同意”开始接受我们的服务。";
        // The link runs from the first 《 to just past the first 》, because setSpan treats its end
        // index as exclusive. The text must contain both marks, since indexOf returns -1
        // otherwise.
        int privacyUrlIndex = privacyText.indexOf(privacyUrlText);
        int privacyUrlEndIndex = privacyText.indexOf("》") + 1;
        SpannableString spannableString = new SpannableString(privacyText);
        spannableString.setSpan(new ClickableSpan() { //点击事件
            @Override
            public void onClick(View widget) {
                openUserProtocol();
            }
        }, privacyUrlIndex, privacyUrlEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//第二和第三个参数表示需要添加点击事件的开始和结束位置
        // The colour span uses the same range as the click span, so exactly the tappable title is
        // coloured.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cciblue)), privacyUrlIndex, privacyUrlEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableString);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());//添加这个属性，点击事件才不会冲突
        // Adds 20 dp of padding on each side, converted to pixels for the current screen density.
        contentView.setPadding(CommonUtils.dip2px(context, 20.0F), CommonUtils.dip2px(context, 20.0F), CommonUtils.dip2px(context, 20.0F), CommonUtils.dip2px(context, 20.0F));
        contentView.setTextSize(16);
        contentView.setTextColor(getResources().getColor(R.color.ccitextblack));
        builder.setView(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.str_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The negative button gets an empty label, and both buttons only dismiss the dialog.
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 用户协议
     * */
    private void openUserProtocol() {
        // String.format with no arguments is applied to the portal address, so that address must
        // hold no conversion that needs an argument.
        String url = String.format(application.getPortalServer(R.string.h5_user_protocol));
        openWebBrowser(url, getResources().getString(R.string.str_user_protocal));
    }

    /**
     * 使用掌握帮助
     * */
    private void openUseGrasp() {
        // New users get NewUseGraspActivity and others get UseGraspActivity. This is the same
        // isNewUser test that picks the row's label in initViews, and the extra tells the target
        // page that it was opened from here.
        Intent intent = new Intent();
        if (CommonUtils.isNewUser(getActivity())) {
            intent.setClass(getActivity(), NewUseGraspActivity.class);
        } else  {
            intent.setClass(getActivity(), UseGraspActivity.class);
        }
        intent.putExtra(Constants.FROM_HOMEPAGE_KEY, true);
        startActivity(intent);
    }

    /**
     * 绑定微信
     * */
    private void openBindWechat() {
        Intent i = new Intent(getActivity(), BindWechatActivity.class);
        getActivity().startActivity(i);
    }

    /**
     * 开通知界面
     * */
    private void openNotification() {
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        startActivity(intent);
    }

    /**
     * 注册终端
     * */
    private void openRegisterTerminal() {
        // Reads the user from MyApplication instead of the currentUser field; onCreateView set
        // that field from the same getContactManager call.
        ContactRecord user = MyApplication.getInstance().getContactManager();
        String userName = "";
        String name = "";
        String email = "";
        String phone = "";
        try {
            // The four values are URL-encoded; if encoding fails they stay empty. They are
            // substituted into h5_register_terminal in this order: user name, name, email, phone.
            userName = URLEncoder.encode(user.getUserName(), "UTF-8");
            name = URLEncoder.encode(user.getName(), "UTF-8");
            email = URLEncoder.encode(user.getEmail(), "UTF-8");
            phone = URLEncoder.encode(user.getPhone(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format(application.getPortalServer(R.string.h5_register_terminal),
                userName,
                name,
                email,
                phone);
        openWebBrowser(url, getResources().getString(R.string.str_register_terminal));
    }

    /**
     * 开意见反馈界面
     * */
    private void openFeedback() {
        // Passes the current user and this page's localized name, the latter under
        // FeedbackActivity.EXTRA_FROM.
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        intent.putExtra("CURRENTUSER", currentUser);
        intent.putExtra(FeedbackActivity.EXTRA_FROM, getResources().getString(R.string.str_menu_mine));
        startActivity(intent);
    }

    private void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void openUserInfo() {
        Intent mIntent = new Intent();
        mIntent.setClass(getActivity(), UserInfoActivity.class);
        mIntent.putExtra(CURRENT_USER_INFO, currentUser);
        startActivity(mIntent);
    }


    /**
     * The server logout result is only logged; logout does not inspect it and carries on with
     * local cleanup.
     */
    private void logoutApi() {
        LoginApi.apiLogout(new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Log.i("apiLogout", "apiLogout Success");
            }

            @Override
            public void onFailure(String reason) {
                Log.i("apiLogout", "apiLogout Fail");
            }
        });
    }

    /**
     * Ends a call shown in the floating video window before logout, so no call outlives the
     * session.
     */
    private void endConferenceIfActive() {
        if(FloatVideoWindowHelper.getInstance().isShowing()) {
            FloatVideoWindowHelper.getInstance().endCall();
        }
    }

    /**
     * The push alias is removed first, while getId still reads the signed-in record, before reset
     * is called on it. Saved preferences are cleared while application.environment still holds its
     * current value, because clearLoginPreferences branches on it, and only then is environment
     * restored from cachedEnvironment. Finishing the activity after starting the login screen
     * keeps Back from returning to this page.
     */
    private void logout() {
        unbindPushAlias();
        if(MyApplication.getInstance().getSdk()!=null) {
            MyApplication.getInstance().getSdk().unregister();
        }
        JuphoneSession.getInstance().client.logout();
        application.loggedIn = false;
        logoutApi();
        clearLoginPreferences();

        application.getContactManager().reset();
        Logger.tag("MyHomePageFragment").log("goToUserLoginActivity");
        application.environment = application.cachedEnvironment;
        Intent intent = new Intent(getActivity(), UserLoginActivity.class);
        startActivity(intent);
        Logger.tag("MyHomePage").log("clearData");
        getActivity().finish();
    }

    /**
     * Removes the push alias registered under the user id with alias type userId; the callback
     * only logs the outcome.
     */
    private void unbindPushAlias() {
        PushAgent.getInstance(getActivity()).deleteAlias(application.getContactManager().getId(), "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Log.d("deleteAlias", "  isSuccess   " + b + "    message    " + s);
            }
        });
    }

    /**
     * The saved-account list is rebuilt first because the environment 3 branch below reads
     * loginAccounts. The remember-me, login and salt-login flags are cleared, along with the
     * password and its save date, and EnvironmentModel is set to cachedEnvironment. commit writes
     * synchronously, so the values are stored before the login screen starts.
     */
    private void clearLoginPreferences() {
        refreshSavedAccounts();
        SharedPreferences loginPreference = getActivity().getSharedPreferences(getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor e = loginPreference.edit();
            e.putBoolean(getString(R.string.PREF_WEBRTC_REMEMBER_ME), false);
            e.putBoolean(getString(R.string.PREF_WEBRTC_LOGIN), false);
            e.putBoolean(getString(R.string.PREF_WEBRTC_SALT_LOGIN), false);

            // When isReady is true, the user name is blanked. In environment 3 it is then
            // overwritten with the first entry of loginAccounts; for example, with saved accounts
            // C and B it becomes C's user name, or empty when the list is empty.
            if (application.isReady())
                e.putString(getString(R.string.PREF_WEBRTC_USERNAME), "");
            // in environment 3 the most recent saved account becomes the user name
            if (application.environment == 3)
                e.putString(getString(R.string.PREF_WEBRTC_USERNAME),
                        loginAccounts.size() > 0 ? loginAccounts.get(0).getUserName() : "");
            e.putString(getString(R.string.PREF_WEBRTC_USERPASSWORD), "");
            e.putLong(getString(R.string.PREF_WEBRTC_PASSSAVEDATE), 0);

            e.putInt("EnvironmentModel", application.cachedEnvironment);
            e.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().setLoginStatus(false);
    }

    /**
     * Saved login accounts other than zju ones, in the reverse of the order the store returns
     * them. refreshSavedAccounts fills it, and only clearLoginPreferences reads it.
     */
    private ArrayList<LoginHistoryItem> loginAccounts = new ArrayList<>();

    /**
     * For example, if the store returns A (zju), B and C, the list becomes C, B. The list is
     * cleared first, so repeated calls do not pile up duplicates.
     */
    private void refreshSavedAccounts() {
        ArrayList<LoginHistoryItem> items = new LoginHistoryStore(getActivity()).getAll();
        loginAccounts.clear();
        for(int i = 0; i < items.size(); i++) {
            LoginHistoryItem item = items.get(i);
            if (item.getAccountType().equals(LoginHistoryItem.AccountType.zju)){
                continue;
            }
            loginAccounts.add(item);
        }
        Collections.reverse(loginAccounts);
    }

    private void openChangePassword() {
        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
    }
    /**
     * Only ACTION_USER_INFO_CHANGED is delivered, and it reloads the profile from the server.
     */
    private void registerUserInfoReceiver() {
        // Local broadcasts are delivered only within this app's process.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent){
                // The intent is checked for null before its action is read; the filter already
                // limits delivery to this one action.
                if(intent!=null && intent.getAction().equals(Constants.ACTION_USER_INFO_CHANGED)){
                    fetchCurrentUserInfo();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_USER_INFO_CHANGED);

        localBroadcastManager.registerReceiver(userInfoReceiver,intentFilter);
    }

    /**
     * Counterpart to registerUserInfoReceiver, called from onDestroyView so that a receiver from a
     * destroyed view does not keep calling fetchCurrentUserInfo. onCreateView registers a new
     * receiver each time.
     */
    private void unregisterUserInfoReceiver() {
        if(this!=null){
            localBroadcastManager.unregisterReceiver(userInfoReceiver);
        }
    }

    /**
     * Looks up and wires every view this fragment updates, then fills them from the cached user
     * record, so the page shows cached data even if no server reply arrives. updateSettingsView is
     * called only after all status, row and bind views are assigned, since it touches every one of
     * them.
     */
    protected void initViews(View myHomepageView) {
        myHomepageView.findViewById(R.id.v_qr_code).setOnClickListener(this);
        myHomepageView.findViewById(R.id.logout_text).setOnClickListener(this);

        curNameText = (AppTextView) myHomepageView.findViewById(R.id.cur_name_text);
        curEmailText = (AppTextView) myHomepageView.findViewById(R.id.cur_email_text);
        cloudRoomText = (AppTextView) myHomepageView.findViewById(R.id.cloud_room_text);

        changePasswordRelative = (RelativeLayout) myHomepageView.findViewById(R.id.change_login_pwd_relative);
        changePasswordRelative.setOnClickListener(this);
        // Applies the same managerType rule as fetchCurrentUserInfo, to the cached value.
        changePasswordRelative.setVisibility("user".equals(currentUser.getManagerType()) ? View.VISIBLE : View.GONE);

        headImage = (CircleImageView) myHomepageView.findViewById(R.id.head_image);
        headImage.setOnClickListener(this);
        headText = (AppTextView) myHomepageView.findViewById(R.id.head_text);
        headText.setOnClickListener(this);


        myHomepageView.findViewById(R.id.cloud_room_relative).setOnClickListener(this);
        myHomepageView.findViewById(R.id.about_relative).setOnClickListener(this);
        myHomepageView.findViewById(R.id.help_support_relative).setOnClickListener(this);

        // Environments 0 and 3 show the plain name, while 1 and 2 append a label naming the test
        // or development environment. Any other value leaves the layout's own text.
        switch (MyApplication.getInstance().environment) {
            case 0:
            case 3:
                curNameText.setText(currentUser.getName());
                break;
            case 1:
                curNameText.setText(currentUser.getName() + "(测试环境)");
                break;
            case 2:
                curNameText.setText(currentUser.getName() + "(开发环境)");
                break;
            default:
                break;
        }
        if (CommonUtils.isEmpty(currentUser.getEmail())){
            curEmailText.setText(getResources().getString(R.string.str_null));
        } else {
            curEmailText.setText(currentUser.getEmail());
        }
        cloudRoomText.setText(personalVmr.getNumber());
        headText.setBackgroundResource(AvatarUtils.getBackgroundRes(currentUser.getId()));
        // Uses the same last-two-characters avatar rule as fetchCurrentUserInfo, applied to the
        // cached name.
        String avatarText = currentUser.getName();
        if (avatarText.length() >= 2)
            avatarText = avatarText.substring(avatarText.length() - 2);
        headText.setText(avatarText);
        String headUrl = String.format(application.getPortalServer(R.string.head_url), currentUser.getHeadImageUrl());
        CommonUtils.loadAvatar(headUrl, Constants.HEAD_IMAGE_TAG, headImage, headText);

        refreshLayout = (RefreshLayout)myHomepageView.findViewById(R.id.refreshLayout);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                fetchCurrentUserInfo();
            }
        });
        // 更改语言
        final View languageRelative = myHomepageView.findViewById(R.id.language_relative);
        languageRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LanguageActivity.class));
            }
        });
        // The hotline number comes from a string resource, and onClick dials whatever text this
        // view shows.
        customerNumberText = (TextView) myHomepageView.findViewById(R.id.customer_number_text);
        customerNumberText.setText(getResources().getString(R.string.str_customer_hotline_number));
        myHomepageView.findViewById(R.id.help_quick_feedback_relative).setOnClickListener(this);
        myHomepageView.findViewById(R.id.help_customer_hotline_relative).setOnClickListener(this);
        myHomepageView.findViewById(R.id.register_relative).setOnClickListener(this);
        //消息通知
        emailToggle = (ToggleButton) myHomepageView.findViewById(R.id.email_toggle);
        wechatToggle = (ToggleButton) myHomepageView.findViewById(R.id.wechat_toggle);
        messageToggle = (ToggleButton) myHomepageView.findViewById(R.id.message_toggle);
        emailConstraint = (ConstraintLayout) myHomepageView.findViewById(R.id.email_constraint);
        wechatConstraint = (ConstraintLayout) myHomepageView.findViewById(R.id.wechat_constraint);
        messageConstraint = (ConstraintLayout) myHomepageView.findViewById(R.id.message_constraint);
        emailStatusText = (TextView) myHomepageView.findViewById(R.id.email_text);
        wechatStatusText = (TextView) myHomepageView.findViewById(R.id.wechat_text);
        messageStatusText = (TextView) myHomepageView.findViewById(R.id.message_text);
        bindEmailText = (TextView) myHomepageView.findViewById(R.id.bind_email_text);
        bindEmailText.setOnClickListener(this);
        bindWechatText = (TextView) myHomepageView.findViewById(R.id.bind_wechat_text);
        bindWechatText.setOnClickListener(this);
        bindPhoneText = (TextView) myHomepageView.findViewById(R.id.bind_phone_text);
        bindPhoneText.setOnClickListener(this);
        updateSettingsView();

        myHomepageView.findViewById(R.id.use_grasp_relative).setOnClickListener(this);
        ((TextView) myHomepageView.findViewById(R.id.use_grasp_text)).setText(getString(CommonUtils.isNewUser(getActivity()) ? R.string.str_use_grasp_new : R.string.str_use_grasp));

        myHomepageView.findViewById(R.id.private_policy_relative).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_policy_relative:
                showPrivacyDialog();
                break;
            case R.id.logout_text:
                // The floating call is ended before logout tears down the session it belongs to.
                endConferenceIfActive();
                logout();
                break;
            case R.id.change_login_pwd_relative:
            openChangePassword();
                break;
            case R.id.bind_email_text:
                openBindEmailOrPhone(Constants.BIND_TYPE_EMAIL);
                break;
            case R.id.bind_wechat_text:
                openBindWechat();
                break;
            case R.id.bind_phone_text:
                openBindEmailOrPhone(Constants.BIND_TYPE_PHONE);
                break;
            case R.id.notification_text:
                openNotification();
                break;
            case R.id.register_relative:
                openRegisterTerminal();
                break;
            case R.id.help_quick_feedback_relative:
                openFeedback();
                break;
            case R.id.cloud_room_relative:
                // Checks the homepage id through the application record, the same object
                // personalVmr refers to after onCreateView. Without an id, a toast is shown
                // instead of opening the room.
                if (CommonUtils.isEmpty(application.getContactManager().getHomepage().getId()))
                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.str_nocloudroom));
                else
                    openCloudRoomActivity(personalVmr);
                break;
            case R.id.head_text:
            case R.id.head_image:
                openUserInfo();
                break;
            case R.id.help_customer_hotline_relative:
                callHotline(customerNumberText.getText().toString());
                break;
            case R.id.about_relative:
                openAbout();
                break;
            case R.id.v_qr_code:
                // The QR code page opens only when the user record has an address, which
                // fetchCurrentUserInfo fills from accounts.
                if (!CommonUtils.isEmpty(currentUser.getAddress()))
                    openQrCode();
                else
                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.str_no_address_hint));
                break;
            case R.id.help_support_relative:
                openHelpPage(currentUser);
                break;
            case R.id.use_grasp_relative:
                openUseGrasp();
                break;
            default:
                return;
        }
    }

    /**
     * The broadcast receiver is unregistered before the superclass tears down the view.
     */
    @Override
    public void onDestroyView() {
        unregisterUserInfoReceiver();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
