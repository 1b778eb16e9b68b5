/*
 * Singleton that replaces the call screen with a small draggable overlay showing elapsed call
 * time. show() closes the video activity, registers a headset receiver, adds the overlay, copies
 * call state from the intent extras and starts a one-second timer. returnToCallActivity() removes
 * the overlay and relaunches CallActivity for p2p calls or VideoNewActivity otherwise, passing the
 * same state back as extras. endCall() removes the overlay and disconnects the SDK, and both paths
 * unregister the receiver.
 */
package com.pelderex.webrtcclient.conference;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.DeviceUtils;
import com.pelderex.webrtcclient.common.util.HeadsetReceiver;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.view.CallActivity;
import com.pelderex.webrtcclient.conference.view.VideoNewActivity;
import com.pelderex.webrtcclient.p2pcall.CallParams;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class FloatVideoWindowHelper implements View.OnClickListener, View.OnTouchListener {

	private int moveRawX;
	private int moveRawY;
	private String TAG = "FloatVideoWindowHelper";
	private Context appContext;
	private int downRawX;
	private int downRawY;
	private int upRawX;
	private int upRawY;
	private int touchStartX;
	private int touchStartY;
	private boolean moved;

	private static FloatVideoWindowHelper instance = null;
	private View floatView;
	WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager = null;
	private boolean showing = false;
	private CCIWebRTCSdk sdk = null;
	private boolean muteVideo = true;
	private boolean muteMic = false;
	private boolean muteSpeaker = false;
	private boolean muteSelfView = false;
	private boolean headsetOn = false;
	private boolean outgoing = false;
	private boolean audioOnly = false;
	private boolean sharePic = false;
	/**
	 * Seeded from the ConferenceDuration extra, advanced by the timer, and handed back in the same
	 * extra on return.
	 */
	private int durationSeconds = 0;
	private TextView timeText;
	private Timer timer = null;
	private Handler durationHandler = new DurationHandler();
	private BroadcastReceiver headsetReceiver = null;
	private Conference conferenceInfo = new Conference();
	private String fromSource = "";
	private CallParams p2pCallLog = new CallParams();
	/**
	 * Lets unregisterHeadsetReceiver run only once per registration.
	 */
	private Boolean receiverRegistered = false;
	private String picturePath = "";

	/**
	 * Each message with what == 1 shows durationSeconds as HH:mm:ss and then adds one, so 3725
	 * shows "01:02:05". The time zone is GMT so the milliseconds format as a plain duration
	 * without a local offset.
	 */
	private class DurationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (null != timeText) {
						long time = durationSeconds * 1000L;
						SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
						formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
						timeText.setText(formatter.format(time));
					}
					durationSeconds++;
					break;
			}
		}
	};

	private FloatVideoWindowHelper() {
		// TYPE_TOAST is only a starting value; show() picks the real window type for the running
		// Android version.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
	}

	private View createFloatView(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.float_window_video, null);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToCallActivity();
			}
		});
		return layout;
	}

	/**
	 * Created lazily on first call; every later call returns the same helper, whose fields persist
	 * between calls.
	 */
	public static FloatVideoWindowHelper getInstance() {
		if (instance == null) {
			synchronized (FloatVideoWindowHelper.class) {
				if (instance == null) {
					instance = new FloatVideoWindowHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 外放设置，已经开启，不再重复设置
	 * 
	 * @param isOn
	 *            true:是外放，false:是听筒
	 */
	private void setSpeakerOn(boolean isOn) {
		// Forces communication mode on every call, even when the speaker state already matches and
		// the method returns early.
		AudioManager audio = ((AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE));
		audio.setMode(AudioManager.MODE_IN_COMMUNICATION);

		if (audio.isSpeakerphoneOn() == isOn) {
			return;
		}

		audio.setSpeakerphoneOn(isOn);
	}

	/**
	 * 注册耳机监听器
	 */
	private void registerHeadsetReceiver() {
		// The callback reads appContext, so this must run after show() has set it.
		headsetReceiver = new HeadsetReceiver(new HeadsetReceiver.HeadsetListener() {
			@Override
			public void onHeadsetChanged(boolean pluggedIn) {
				AudioManager audio = ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE));
				if (pluggedIn) {
					headsetOn = false;
					// 保持通话模式
					audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
					// 切换外放与听筒
					audio.setSpeakerphoneOn(muteSpeaker);
				} else {
					headsetOn = true;
					// 耳机即为外放，初始化为非外放，保证下次外放用户点击切换
					muteSpeaker = false;
					// 切换外放与听筒
					setSpeakerOn(false);
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG); // 有线耳机监听
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED); // 蓝牙耳机监听
		appContext.registerReceiver(headsetReceiver, filter);
		// Without this flag, a second unregister would throw, since Android rejects unregistering
		// a receiver that is not registered.
		receiverRegistered = true;
	}

	/**
	 * 反注册耳机监听器
	 */
	private void unregisterHeadsetReceiver() {
		Logger.tag(TAG).log(receiverRegistered);
		// A call before any registration, or a second call after one, returns here.
		if (!receiverRegistered) {
			return;
		}
		appContext.unregisterReceiver(headsetReceiver);
		receiverRegistered = false;
	}

	/**
	 * 检查是否能在后台启动
	 */
	private boolean isBackgroundStartAllowed() {
		AppOpsManager ops = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
		try {
			Method method = ops.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
			// Any failure in looking up or calling the method through reflection is logged, and
			// the check then reports not allowed.
			int result = (Integer) method.invoke(ops, 10021, Binder.getCallingUid(), appContext.getPackageName());
			return result == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			Logger.tag(TAG).debug("not support" + e.getMessage());
		}
		return false;
	}

	public void show(Context context, Intent intent) {
		// A second show while already showing does nothing, so the receiver, window and timer are
		// not doubled.
		if (showing)
			return;
		showing = true;
		// 关闭已打开的视频界面
		try {
			// Any exception from closing the video screen, including when no instance exists, is
			// caught so the overlay still appears.
			VideoNewActivity.getInstance().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		appContext = context.getApplicationContext();
		// Registered right after appContext is set, because the headset callback uses it.
		registerHeadsetReceiver();
		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

		floatView = createFloatView(context);

		// Picks the window type by version: API 26+ gets an application overlay, API 24–25 a phone
		// window, API 19–23 a toast window, and anything older a phone window. For example, API 23
		// gets TYPE_TOAST and API 24 gets TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0
				layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)// 6.0以上
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			else // android 4.4 - 6.0
				layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so keys and touches outside the overlay reach the app
		// or screen beneath it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// A 155 by 60 dp window, anchored top-left and 50 dp down; the drag code changes x and y
		// from here.
		layoutParams.width = CommonUtils.dip2px(appContext, 155);
		layoutParams.height = CommonUtils.dip2px(appContext, 60);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.y = CommonUtils.dip2px(appContext, 50);

		windowManager.addView(floatView, layoutParams);

		LinearLayout layout = floatView.findViewById(R.id.small_window_layout);
		timeText = floatView.findViewById(R.id.time_text);
		layout.setOnClickListener(this);
		layout.setOnTouchListener(this);

		Log.i("FloatWindowHelper", "sdk.setVideoView");

		Bundle bundle = intent.getExtras();
		sdk = MyApplication.getInstance().getSdk();
		// Without extras, values from the previous show stay in the fields.
		if (bundle != null) {
			fromSource = bundle.getString("FROM", "");
			audioOnly = bundle.getBoolean("ISAUDIO", false);
			muteMic = bundle.getBoolean("MUTEMIC", false);
			muteSpeaker = bundle.getBoolean("MUTESPEAKER", false);
			durationSeconds = bundle.getInt("ConferenceDuration", 0);
			headsetOn = bundle.getBoolean("ISHEADSETON", false);
			outgoing = bundle.getBoolean("ISOUTCOMING", false);
			// A p2p call keeps only its CallParams. A conference keeps the video, self-view and
			// picture-sharing flags and the Conference bean.
			if ("FROMP2P".equals(fromSource)) {
				p2pCallLog = (CallParams) bundle.get("CALLLOG");
			} else {
				muteVideo = bundle.getBoolean("MUTEVIDEO", true);
				muteSelfView = bundle.getBoolean("MUTESELFVIEW", false);
				sharePic = bundle.getBoolean("ISSHAREPIC", false);
				conferenceInfo = (Conference) bundle.get(VideoNewActivity.conferenceBeanKey);
				picturePath = bundle.getString("picturePath", "");
			}
		}

		// The timer resumes from the duration passed in rather than from zero.
		startTimer();
	}

	public void startTimer() {
		timer = new Timer();
		// The task runs on the Timer thread and only posts a message, so the text is updated on
		// the handler's thread. The first tick runs immediately, then one per 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				durationHandler.sendMessage(message);
			}
		}, 0, 1000);
	}

	public void returnToCallActivity() {
		Logger.tag("from").log(fromSource);
		// While the video screen still exists, the user gets a wait toast and the overlay stays in
		// place.
		if (null != VideoNewActivity.getInstance()) {
			CommonUtils.showToast(appContext, appContext.getResources().getString(R.string.str_wait));
			return;
		}
		// 检查后台启动权限
		if (!isBackgroundStartAllowed() && DeviceUtils.isBackgroundStartRestricted()
				&& MyApplication.getInstance().isInBackground()) {
			// Blocked only when all three conditions hold: the permission is not allowed, the
			// device restricts background starts, and the app is in the background.
			CommonUtils.showToast(appContext, appContext.getResources().getString(R.string.str_allow_back_permission));
			return;
		}
		Intent intent;
		// When no overlay is shown, only the receiver is unregistered.
		if (showing && floatView != null) {
			windowManager.removeView(floatView);
			if ("FROMP2P".equals(fromSource)) {
				intent = new Intent(MyApplication.getInstance(), CallActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("MUTEMIC", muteMic);
				intent.putExtra("MUTESPEAKER", muteSpeaker);
				intent.putExtra("ISAUDIO", audioOnly);
				intent.putExtra("FROM", fromSource);
				intent.putExtra("ConferenceDuration", durationSeconds);
				intent.putExtra("ISHEADSETON", headsetOn);
				intent.putExtra("ISOUTCOMING", outgoing);
				intent.putExtra("CALLLOG", p2pCallLog);
			} else {
				// Only the conference path disconnects media before relaunching the video screen;
				// the p2p path leaves media to CallActivity.
				sdk.disconnectMedia();
				intent = new Intent(MyApplication.getInstance(), VideoNewActivity.class);
				intent.putExtra(VideoNewActivity.conferenceBeanKey, conferenceInfo);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ACTIVITYMODE", "P2PVIDEOMODE");
				intent.putExtra("ISFIRST", false);
				intent.putExtra("ConferenceDuration", durationSeconds);
				intent.putExtra("MUTEMIC", muteMic);
				intent.putExtra("MUTEVIDEO", muteVideo);
				intent.putExtra("MUTESPEAKER", muteSpeaker);
				intent.putExtra("MUTESELFVIEW", muteSelfView);
				intent.putExtra("ISHEADSETON", headsetOn);
				intent.putExtra("ISAUDIO", audioOnly);
				intent.putExtra("ISFLOATWINDOW", true);
				intent.putExtra("ISSHAREPIC", sharePic);
				intent.putExtra("picturePath", picturePath);
			}
			// State is reset before the new screen starts, so a later show() is not skipped. A
			// cancelled Timer cannot be reused, which is why startTimer builds a new one.
			floatView = null;
			showing = false;
			timer.cancel();
			MyApplication.getInstance().startActivity(intent);
		}
		// Runs whether or not an overlay was shown; the flag check inside keeps a repeat call
		// harmless.
		unregisterHeadsetReceiver();
	}

	public void endCall() {
		if (showing && floatView != null) {
			// Media is disconnected before the window is removed, and the full SDK disconnect
			// comes last.
			sdk.disconnectMedia();
			windowManager.removeView(floatView);
			floatView = null;
			showing = false;
			timer.cancel();
			sdk.disconnect();
		}
		unregisterHeadsetReceiver();
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.small_window_layout:
			returnToCallActivity();
			break;
		}
	}

	/**
	 * Returning true after a drag consumes the event, so the click listener does not reopen the
	 * call screen.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moved = false;
				touchStartX = (int) event.getRawX();
				touchStartY = (int) event.getRawY();
				downRawX = (int) event.getRawX();
				downRawY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				moved = true;
				moveRawX = (int) event.getRawX();
				moveRawY = (int) event.getRawY();
				// 更新浮动窗口位置参数
				layoutParams.x += moveRawX - touchStartX;
				layoutParams.y += moveRawY - touchStartY;
				if (null != floatView)
					windowManager.updateViewLayout(floatView, layoutParams); // 刷新显示
				touchStartX = moveRawX;
				touchStartY = moveRawY;
				break;
			case MotionEvent.ACTION_UP:
				upRawX = (int) event.getRawX();
				upRawY = (int) event.getRawY();
				// 偏移量至少要1个像素才算移动了
				if (Math.abs(downRawX - upRawX) >= 1 || Math.abs(downRawY - upRawY) >= 1) {
					moved = true;
				} else {
					moved = false;
				}
				break;
		}
		return moved;
	}

}
