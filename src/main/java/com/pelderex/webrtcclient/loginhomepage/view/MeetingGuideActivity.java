/*
 * Shows the entry screen where the user chooses to join a meeting, sign in or switch the
 * environment, and asks for consent to the privacy policy the first time it opens. onCreate wires
 * the views, starts the presenter, then reads a first-use flag from preferences. The flag picks
 * between the consent dialog and telling the presenter that consent was already given. Taps on the
 * three views go either straight to another screen or to the presenter, which reports back through
 * the MessageView methods.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.NetworkUtils;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.pelderex.webrtcclient.loginhomepage.presenter.MeetingGuidePresenter;
import com.pelderex.webrtcclient.loginhomepage.presenter.MeetingGuidePresenterImpl;
import com.pelderex.webrtcclient.myhomepage.WebBrowserActivity;

public class MeetingGuideActivity extends CCIBaseActivity implements View.OnClickListener, MessageView{
	private MeetingGuidePresenter presenter;
	private Context context;
	private SharedPreferences prefs;
	private TextView environmentView;
	
	private void openWebPage(String url) {
		Intent intent = new Intent(this, WebBrowserActivity.class);
		intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
		startActivity(intent);
	}
	
	/**
	 * Must run before setEnvironmentVisible or showToast, because both use environmentView, which
	 * stays null until this runs.
	 */
	private void initViews(){
		findViewById(R.id.attend_relative).setOnClickListener(this);
		findViewById(R.id.login_relative).setOnClickListener(this);
		environmentView = findViewById(R.id.environment);
		environmentView.setOnClickListener(this);
	}
	
	/**
	 * 弹出隐私政策对话框
	 */
	private void showPrivacyDialog(){
		// Both buttons close only this dialog: agreeing stores the consent, and disagreeing ends
		// the whole process.
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		dialog.setTitle(getResources().getString(R.string.str_private_policy));
		
		final TextView policyText = new TextView(context);
		String str = "请您务必仔细阅读、充分理解“隐私政策与服务协议”各条款，包括但不限于：为了向您提供音视频通讯、内容分享等服务，我们需要申请通讯录、设备信息、手机存储、日历、短信、电话、摄像头、麦克风和悬浮窗等权限。您可以在“设置”中查看、变更、删除个人信息并管理授权。\n您可阅读《隐私政策与服务协议》了解隐私政策与权限相关信息。如您同意，请点击“同意”开始接受我们的服务。";
		SpannableString s = new SpannableString(str);
		// The clickable range runs from the 《 character to just past the 》 character, because the
		// span end is exclusive. The text must contain both characters, or indexOf gives -1 and
		// the range is invalid.
		s.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				openUserProtocol();
			}
		}, str.indexOf("《"), str.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colours exactly the same range as the click span, so the link text stands out.
		s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cciblue)),str.indexOf("《"), str.indexOf("》") + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		policyText.setText(s);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
		// link does nothing.
		policyText.setMovementMethod(LinkMovementMethod.getInstance());
		
		policyText.setPadding(CommonUtils.dip2px(context, 20),  CommonUtils.dip2px(context, 20) , CommonUtils.dip2px(context, 20), CommonUtils.dip2px(context, 20));
		policyText.setTextSize(16);
		policyText.setTextColor(getResources().getColor(R.color.ccitextblack));
		dialog.setView(policyText);
		dialog.setPositiveButton(context.getResources().getString(R.string.str_agree),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes the flag to disk before returning, so the next onCreate reads
				// false and skips this dialog.
				prefs.edit().putBoolean(getString(R.string.PREF_FIRST_USE_VALUE), false).commit();
				dialog.dismiss();
			}	
		});
		dialog.setNegativeButton(context.getResources().getString(R.string.str_disagree), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Ends the whole process, not just this activity, so the app cannot be used
				// without consent.
				System.exit(0);
			}
		});
		dialog.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.initWindow(MeetingGuideActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_guide);
		context = this;
		initViews();
		// The environment switch is hidden when there is no network.
		setEnvironmentVisible(CommonUtils.isNetworkAvailable(this));
		presenter = new MeetingGuidePresenterImpl(this, this);
		presenter.start();
		
		// prefs is set here, before the dialog can be shown, because the dialog's agree button
		// writes through it.
		prefs = getSharedPreferences(getString(R.string.PREF_FIRST_USE), MODE_PRIVATE);
		// A missing key reads as true, so a fresh install always shows the dialog. Agreeing in the
		// dialog does not call onPrivacyAlreadyAccepted; that call happens only on a later
		// creation.
		if (prefs.getBoolean(getString(R.string.PREF_FIRST_USE_VALUE),true)) {
			showPrivacyDialog();
		}else{
			presenter.onPrivacyAlreadyAccepted();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void close() {
		// Starts UserLoginActivity but does not finish this screen, so it stays on the back stack.
		Intent intent = new Intent(MeetingGuideActivity.this,UserLoginActivity.class);
		startActivity(intent);
	}
	@Override
	public void showToast(String text) {
		// The message goes into the environment view's text, not into a toast.
		environmentView.setText(text);
	}
	public void setEnvironmentVisible(boolean visibility){
		environmentView.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	public void openMeetingLogin() {
		Intent intent = new Intent(MeetingGuideActivity.this,MeetingLoginActivity.class);
		Conference conference=new Conference();
		// A new, empty Conference is always sent under KEY_CONFERENCE.
		intent.putExtra(Constants.KEY_CONFERENCE,conference);
		startActivity(intent);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attend_relative:
			openMeetingLogin();
			break;
		case R.id.login_relative:
			// The presenter records the click before the sign-in screen opens.
			presenter.recordLoginClicked();
			close();
			break;
		case R.id.environment:
			presenter.switchEnvironment();
			break;
		default:
			break;
		}
	}

	private void openUserProtocol(){
		openWebPage(String.format(MyApplication.getInstance().getPortalServer(R.string.h5_user_protocol)));
	}
}
