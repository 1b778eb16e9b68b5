/*
 * Runs the full-screen conference call screen. It binds two parallel control sets, one for
 * landscape and one for portrait, and shows either the video surface or a shared picture or
 * presentation. The control bars slide in and out on a timer. Clicks and most call state go to a
 * VideoController (a VideoPresenter built in onCreate), which calls back through the
 * ConferenceView methods here to update icons, badges, popups and dialogs. An
 * OrientationEventListener keeps the landscape flag and requests each rotation;
 * onConfigurationChanged then resizes the views to a 16:9 box and swaps the land and port layouts.
 * onCreate must create the controller and fetch the SDK before initViews, because view setup reads
 * both, and refreshPerSecond turns SDK call statistics into the quality popup and a poor-network
 * toast.
 */
package com.pelderex.webrtcclient.conference.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.cci.webrtcsdk.CallStat;
import com.cci.webrtcsdk.ConnectionStatsCallBack;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.umeng.analytics.MobclickAgent;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.util.FileUtils;
import com.pelderex.webrtcclient.common.util.PermissionUtils;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.ui.ContentTextView;
import com.pelderex.webrtcclient.common.ui.ZoomLayout;
import com.pelderex.webrtcclient.conference.Applicant;
import com.pelderex.webrtcclient.conference.ChatMessage;
import com.pelderex.webrtcclient.conference.ChatroomActivity;
import com.pelderex.webrtcclient.conference.FloatVideoWindowHelper;
import com.pelderex.webrtcclient.conference.MeetingControlActivity;
import com.pelderex.webrtcclient.conference.model.ConferenceMember;
import com.pelderex.webrtcclient.conference.adapter.ApplicantAdapter;
import com.pelderex.webrtcclient.conference.adapter.MessageAdapter;
import com.pelderex.webrtcclient.conference.presenter.VideoController;
import com.pelderex.webrtcclient.conference.presenter.VideoPresenter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议视频通话
 */
public class VideoNewActivity extends CCIBaseActivity
        implements View.OnClickListener, ZoomLayout.ZoomListener,
        ApplicantAdapter.AgreeListener, ApplicantAdapter.RefuseListener,
        ConferenceView {

    /**
     * Set to the running activity in onCreate and cleared in onDestroy, so getInstance returns
     * null whenever no call screen exists.
     */
    public static VideoNewActivity instance;
    /**
     * Intent extra key under which the conference info travels to the float window and the chat
     * room.
     */
    public static String conferenceBeanKey = "CONFERENCEBEAN";
    private static String TAG = "VideoActivity";
    private ImageView thumbnailImage;
    private String sharePicName = "ccipic.jpg";
    /**
     * List the ApplicantAdapter wraps; setApplicants clears and refills this same object, so
     * notifyDataSetChanged shows new data without rebuilding the adapter.
     */
    private ArrayList<Applicant> applicants = new ArrayList<>();
    /**
     * Holds the same entries as applicants after each setApplicants call; only its size is read,
     * to decide whether the accept-all and refuse-all buttons are clickable.
     */
    private ArrayList<Applicant> applicantsBackup = new ArrayList<>();
    private ImageView videoImage, videoImagePort;
    /**
     * Refreshed from MyApplication.isChair() by refreshHostState before host-dependent decisions,
     * because the chair role can change during the call.
     */
    private boolean isHost = false;
    private ClearEditText accountEdit;
    private RelativeLayout videoRelative;
    /**
     * Presenter that owns the call state (mute flags, sharing, recording, timer, conference info);
     * every click on this screen is forwarded to it.
     */
    private VideoController controller;
    private MyApplication app;
    /**
     * Taken from MyApplication in onCreate; it is null until then, so no view code may run
     * earlier.
     */
    private CCIWebRTCSdk sdk = null;
    private TextView timeText, timePortText, chatText;
    private TextView recordingText, recordingTextPort;
    private ImageView recordingImage, recordingImagePort;
    private ViewGroup topLandLayout, topPortLayout, bottomLandLayout, bottomPortLayout;
    private ViewGroup indicatorLayout;
    private PopupWindow morePopup;
    /**
     * GL surface the SDK renders video into; it is made visible or GONE depending on audio-only
     * mode and on whether a share is on screen.
     */
    private GLSurfaceView videoSurface = null;
    private ZoomLayout zoomLayout;
    private ImageView micImage, micImagePort;
    private ImageView speakerImage, speakerImagePort;
    private TextView speakNumText, speakNumPortText;
    private TextView membersNumText, membersNumPortText;
    private View switchView;
    private View switchPortView;
    private Handler uiHandler = new Handler();
    /**
     * Main-thread handler for the delayed hide of the control bars; hideControlsRunnable is the
     * single task that may be pending on it.
     */
    private Handler hideHandler = new Handler();
    private OrientationEventListener orientationListener;
    private RelativeLayout noticeRelative;
    private ViewGroup leftSidebar, rightSidebar;
    private TextView leftText, rightText;
    private ImageView leftImage, rightImage;
    private RelativeLayout chatRelative;
    private ImageView msgDotImage;
    private ListView newMsgList;
    private MessageAdapter messageAdapter;
    private RelativeLayout hintLayout;
    private TextView applicantNumText;
    private TextView allDisagreeText, allAgreeText;
    private ListView applicantList;
    private ApplicantAdapter applicantAdapter;
    /**
     * Shows a shared picture or remote presentation in landscape; pstPortImage is the portrait
     * counterpart, and the sharing code keeps only one of them visible.
     */
    private ImageView pstImage = null;
    private ImageView pstPortImage;
    private RelativeLayout dataRelative;
    /**
     * Preferences file holding the first-run flags for the tips overlay and the slide notice.
     */
    private SharedPreferences prefs;
    /**
     * Content URI of the picture picked for sharing; set in onActivityResult and read by
     * decodeSharePicture.
     */
    private Uri pictureUri;
    private GridLayout dataGrid;
    /**
     * Loaded once and shared by the landscape and portrait show and hide code, which is why each
     * use installs a fresh listener that detaches itself when the animation ends.
     */
    private Animation slideInBottom, slideInTop, slideInRight, slideInLeft;
    private Animation slideOutTop, slideOutBottom, slideOutRight, slideOutLeft;
    private PopupWindow dataPopup = null;
    private PopupWindow addAttendPopup = null;
    private PopupWindow addByAccountPopup = null;
    private PopupWindow sharePopup = null;
    private PopupWindow applicantPopup = null;
    private PopupWindow noticePopup = null;
    private PopupWindow appointHostPopup;
    /**
     * Rolling window of call statistics samples, trimmed from the front in refreshPerSecond so it
     * holds at most 61 entries; entries 0 and 59 bound the windowed loss rates.
     */
    private ArrayList<CallStat> callStats = new ArrayList<>();
    /**
     * Last ten delay samples; an average is only taken once all ten are present.
     */
    private ArrayList<Integer> delayHistory = new ArrayList<>();
    /**
     * Windowed loss-rate strings shown in the current-rate row of the stats popup; each keeps its
     * previous value when its window total is zero.
     */
    private String audioSendLoss = "0.0%";
    private String videoSendLoss = "0.0%";
    private String audioRecvLoss = "0.0%";
    private String videoRecvLoss = "0.0%";
    private TextView sendAudioText, sendVideoText;
    private TextView receiveAudioText, receiveVideoText;
    private TextView lostSentAudioText, lostSentVideoText;
    private TextView lostReceiveAudioText, lostReceiveVideoText;
    private TextView lostRateSendAudioText, lostRateSendVideoText;
    private TextView lostRateReceiveAudioText, lostRateReceiveVideoText;
    private TextView curLostRateSendAudioText, curLostRateSendVideoText;
    private TextView curLostRateReceiveAudioText, curLostRateReceiveVideoText;
    private TextView bandwidthSendAudioText, bandwidthSendVideoText;
    private TextView bandwidthReceiveAudioText, bandwidthReceiveVideoText;
    private TextView resolutionSendVideoText, resolutionReceiveVideoText;
    private TextView protocolSendAudioText, protocolSendVideoText;
    private TextView protocolReceiveAudioText, protocolReceiveVideoText;
    private ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    private Dialog loadingDialog;
    private Runnable hideControlsRunnable;       // Runnable instance to hide the video call controls
    /**
     * True while this participant's speak request is in progress (showApplyProgress), which greys
     * out the hand-raise item in the more menu.
     */
    private boolean speakRequestDisabled = false;
    private boolean hasNewMessage = false;
    /**
     * Read in the landscape branch of onConfigurationChanged to choose between the sharing and the
     * non-sharing view.
     */
    private boolean landSharePending = false;
    /**
     * Path of the picture being shared; posted to the SDK and handed to the float window.
     */
    private String picturePath = "";
    /**
     * Video box size in pixels per orientation; 0 means not yet computed, and computeVideoSize
     * fills each pair only once.
     */
    private int landHeight = 0, landWidth = 0, portHeight = 0, portWidth = 0;
    /**
     * Wall-clock time in milliseconds of the last poor-network toast; the initial 0 lets the first
     * qualifying check show one.
     */
    private long lastPoorNetToast = 0L;
    private boolean slideFirstShown = false;
    private boolean slideNoticePending = false;
    /**
     * Orientation as tracked by this activity rather than read from the Configuration; isPortrait
     * is its negation, and the orientation listener updates it when it requests a rotation.
     */
    private boolean landscape = false;
    /**
     * When true, the next reading in the portrait or landscape band only records the new state
     * instead of requesting an orientation; portraitAllowed and landscapeAllowed gate that
     * recording.
     */
    private boolean rotationPending = false;
    private boolean portraitAllowed = true;
    private boolean landscapeAllowed = true;
    /**
     * Snapshot of the statistics panel taken when the share popup opens; getScreenshot and
     * getScreenshotFile compress it.
     */
    private Bitmap shareBitmap;
    /**
     * Stored for the controller through setSoftInputShowing and returned by isSoftInputShowing;
     * nothing else in this class reads it.
     */
    private boolean softInputShowing = false;

    /**
     * Must run before any isHost check so the check sees the current chair role.
     */
    private void refreshHostState() {
        isHost = app.isChair();
    }

    /**
     * Builds an array such as [{"participantAddress": a}, {"participantAddress": b}] in list
     * order; an empty list gives an empty array. If put throws, the exception is printed and the
     * object is still appended without that key.
     */
    public static JSONArray toJsonArray(ArrayList<Applicant> list) {
        JSONArray arr = new JSONArray();
        for (Applicant applicant : list) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("participantAddress", applicant.getParticipantAddress());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arr.put(obj);
        }
        return arr;
    }

    /**
     * Changes the margins inside the notice overlay's existing LayoutParams; it does nothing until
     * initViews has bound noticeRelative.
     */
    private void setControlsMargin(int right, int bottom) {
        Logger.tag(TAG).debug("right: " + right + "bottom: " + bottom);

        if (noticeRelative != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noticeRelative.getLayoutParams();
            params.setMargins(0, 0, right, bottom);
        }
    }

    /**
     * Null-safe dismissal used for every popup; a popup that was never created or is already
     * closed is left alone.
     */
    private void dismissPopup(PopupWindow pw) {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
    }

    /*
     * 监听是否从竖屏切到横屏模式
     */
    private final void initOrientationListener() {
        // The sensor reports 0 to 359 degrees, or -1 when the angle is unknown. Readings 0–20 and
        // 330–359 count as portrait, 245–290 as landscape and 70–170 as reverse landscape. Every
        // other reading, -1 included, lands in the last branch and returns there because it is
        // below 70 or above 170.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if ((orientation >= 0 && orientation <= 20) || orientation >= 330) {  //竖屏
                    // While a rotation is pending, a portrait reading clears the flag and records
                    // portrait without requesting it, unless the screen is still landscape and
                    // portrait is not yet allowed.
                    if (rotationPending) {
                        if (landscape && !portraitAllowed) {
                            return;
                        }
                        landscapeAllowed = true;
                        rotationPending = false;
                        landscape = false;
                        return;
                    }
                    // Example: at 10 degrees with landscape already false nothing happens; after
                    // landscape, the first reading of 10 degrees requests portrait once, and the
                    // flag flip stops repeated requests on the following readings.
                    if (!landscape) {
                        return;
                    }
                    // The flag is updated right after the request; onConfigurationChanged,
                    // delivered later, reads it through isPortrait to size and swap the layouts.
                    VideoNewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    landscape = false;
                } else if (orientation >= 245 && orientation <= 290) {   //横屏
                    // Landscape counterpart of the pending case above: records landscape without
                    // requesting it, unless the screen is still portrait and landscape is not yet
                    // allowed.
                    if (rotationPending) {
                        if (!landscape && !landscapeAllowed) {
                            return;
                        }
                        portraitAllowed = true;
                        rotationPending = false;
                        landscape = true;
                        return;
                    }
                    if (landscape) {
                        return;
                    }
                    VideoNewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscape = true;
                } else { //反向横屏
                    // Reverse landscape is requested on each reading from 70 to 170 while nothing
                    // is pending, without checking the current state, and this branch returns
                    // before the rotationPending reset below.
                    if (orientation < 70 || orientation > 170 || rotationPending) {
                        return;
                    }
                    VideoNewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    landscape = true;
                    return;
                }
                // Reached only after a portrait or landscape request has been made above.
                rotationPending = false;
            }
        };
        // Disabled again in onDestroy.
        orientationListener.enable();
    }

    /**
     * 设置各控件
     */
    private void initViews() {
        // Order matters here: both control sets are bound before the icon updates that write into
        // them, and the video views are found before resizeVideoView sizes them. The SDK gets the
        // surface only after that.
        Logger.tag(TAG).info("initViews begin");
        bindLandViews();
        bindPortViews();
        updateMicIcon();
        updateVideoIcon();
        refreshSpeakerIcon();

        // Starting layout keeps the video area 10 dp above the bottom; onConfigurationChanged sets
        // this margin to 0 in landscape and back to 10 dp in portrait.
        videoRelative = (RelativeLayout) findViewById(R.id.video_relative);
        if (videoRelative != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoRelative.getLayoutParams();
            params.bottomMargin = CommonUtils.dip2px(this, 10.0f);
        }
        /**
         * chat layout
         */
        chatRelative = (RelativeLayout) findViewById(R.id.chat_relative);
        // Clicks on the chat area go to onClick and from there to the controller, like every other
        // listener registered with this.
        chatRelative.setOnClickListener(this);
        chatText = (TextView) findViewById(R.id.chat_text);


        leftSidebar = (ViewGroup) findViewById(R.id.sidebar_relative_left);
        msgDotImage = (ImageView) findViewById(R.id.msg_dot_img);
        indicatorLayout = (ViewGroup) findViewById(R.id.indictor_layout);
        zoomLayout = (ZoomLayout) findViewById(R.id.video_zoomlayout);
        // Pinch events arrive in onZoom, which scales the layout around the pinch point.
        zoomLayout.setZoomListener(this);
        zoomLayout.setOnClickListener(this);
        // The listener returns false for every action, so touches still reach the click and zoom
        // handling of the layout.
        zoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        return false;
                    default:
                        return false;
                }

            }
        });
        //sidebar
        leftImage = (ImageView) findViewById(R.id.left_image);
        rightImage = (ImageView) findViewById(R.id.right_image);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);


        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        videoSurface = (GLSurfaceView) findViewById(R.id.videoSurfaceView);

        // resizeVideoView calls computeVideoSize first, so this first call fixes the box size for
        // the starting orientation.
        resizeVideoView(videoSurface);
        pstImage = (ImageView) findViewById(R.id.pst_image);
        pstPortImage = (ImageView) findViewById(R.id.pst_port_image);
        resizeVideoView(pstImage);
        resizeVideoView(pstPortImage);
        refreshSizes();

        /**
         * 右侧side bar
         */
        rightSidebar = (ViewGroup) findViewById(R.id.sidebar_relative_right);
        /**
         * new message list
         */
        newMsgList = (ListView) findViewById(R.id.newmsg_list);
        // The adapter wraps chatMessages directly, so later changes to that list only need a
        // data-set notification.
        messageAdapter = new MessageAdapter(this, chatMessages);
        newMsgList.setAdapter(messageAdapter);

        ImageView msgImage = (ImageView) findViewById(R.id.msg_image);
        msgImage.setOnClickListener(this);

        // Loaded once here and reused by showControlsLand, showControlsPort and the two hide
        // runnables.
        slideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
        slideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_to_bottom);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left_to_right);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right_to_left);

        slideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_to_bottom);
        slideOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom_to_top);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_to_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left_to_right);
        AnimationUtils.loadAnimation(this, R.anim.enter_left_to_right);
        AnimationUtils.loadAnimation(this, R.anim.exit_left_to_right);
        AnimationUtils.loadAnimation(this, R.anim.enter_right_to_left);
        AnimationUtils.loadAnimation(this, R.anim.exit_right_to_left);

        // The surface and presentation views are handed to the SDK only with an active login;
        // onCreate calls finish otherwise, but initViews still runs.
        if (sdk.isLoggedIn()) {
            sdk.setVideoView(videoSurface);
            // Returning from the float window in audio-only mode: media is escalated first, the
            // audio-only mode is applied again two seconds later on a new Handler, and the video
            // surface stays hidden meanwhile.
            if (controller.isFloatWindow() && controller.isAudioOnly()) {
                sdk.escalateMedia();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sdk.switchMediaMode(controller.isAudioOnly());
                    }
                }, 2000L);
                hideVideoView();
            } else {
                sdk.escalateMedia();
            }
            setVideoOnTop();

            // Both presentation images are registered as data render views so either orientation
            // has a target.
            sdk.addToDataRenderViews(pstImage);
            sdk.addToDataRenderViews(pstPortImage);
            applySelfViewState();
        }
        // A presentation already running takes the screen; otherwise the video layout is shown, or
        // nothing in audio-only mode.
        if (MyApplication.getInstance().isDataVideoActive()) {
            refreshPresentation();
            showSharingView();
        } else {
            showNoVideo();
        }
        // Resumes a picture share that was in progress, using the path the controller kept.
        if (controller.isSharingPic()) {
            picturePath = controller.getPicturePath();
            sharePicture();
        }

        refreshCallControlsState();
        // The starting layout follows the tracked orientation: landscape bars visible and portrait
        // ones gone, or the reverse.
        if (isPortrait()) {
            setLayoutVisibility(View.GONE, View.VISIBLE);
        } else {
            setLayoutVisibility(View.VISIBLE, View.GONE);
        }
        // Bars start visible and hide after Constants.CONTROLS_HIDE_DELAY seconds.
        scheduleHideControls(Constants.CONTROLS_HIDE_DELAY);

        // noticeRelative is bound only here, after the sharing setup above; until then
        // setNoticeVisibility and setControlsMargin skip it.
        noticeRelative = (RelativeLayout) findViewById(R.id.notice_relative);
        final ImageView noticeImg = (ImageView) findViewById(R.id.notice_img);
        CommonUtils.animateNoticeImage(noticeImg);
        // The tips overlay is offered only while the camera is on.
        if (!controller.isVideoMuted()) {
            showTipsIfFirst();
        } else {
            noticeRelative.setVisibility(View.GONE);
        }
        // Marks the conference info as consumed once the screen has been built from it.
        controller.getConferenceInfo().setChanged(false);
    }

    /*
     * slide notice
     */
    private void checkSlideFirstShown() {
        // The preference defaults to true, so the notice appears on first use; showSlideNotice
        // stores false through the controller. If the tips overlay is on screen, the notice is
        // deferred by setting slideNoticePending, which the controller reads through
        // isSlideNoticePending.
        slideFirstShown = prefs.getBoolean(getString(R.string.PREF_VIDEO_SLIDE_ISFIRST), true);
        if (slideFirstShown) {
            if (noticeRelative == null || noticeRelative.getVisibility() != View.VISIBLE) {
                slideNoticePending = false;
                showSlideNotice();
            } else {
                slideNoticePending = true;
            }
        }
    }

    private void refreshSizes() {
    }

    /**
     * Computes the 16:9 video box once per orientation; (int) truncates. Portrait fills the width:
     * 1080 px wide gives 1080 / 1.777777778 = 607 px high. Landscape fits the box inside the
     * screen. On 2340 x 1080 the width suffices, so height limits it to 1920 x 1080. On 1920 x
     * 1200 width limits it to 1920 x 1079, since 1.777777778 is slightly above 16/9.
     */
    private void computeVideoSize() {
        if (isPortrait()) {  //竖屏
            // A non-zero portWidth means the size was computed already; it is not recalculated if
            // the display changes.
            if (portWidth != 0) {
                return;
            }
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            portHeight = (int) (width / 1.777777778);
            portWidth = width;
            Logger.tag(TAG).debug("portHeight: " + portHeight + "//portWidth: " + portWidth);
        } else {
            // Same caching for landscape: once landWidth is set, later calls return at once.
            if (landWidth != 0) {//横屏
                return;
            }//想法是以大致9：16为比例，
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            if (width >= 1.777777778 * height) {   //大致宽高比,防止横屏放置手机宽度尺寸太大

                landHeight = height;
                landWidth = (int) (1.777777778 * height);
            } else {
                landHeight = (int) (width / 1.777777778);
                landWidth = width;
            }
            Logger.tag(TAG).debug("landHeight: " + landHeight + "//landWidth: " + landWidth);
        }

    }

    /**
     * 设置横屏控件
     */
    private void bindLandViews() {
        // Binds the landscape bars; each control registers this activity as click listener, and
        // views are kept in fields only where an icon or text changes later.
        topLandLayout = (ViewGroup) findViewById(R.id.layout_video_top_land);
        findViewById(R.id.v_return).setOnClickListener(this);
        TextView numView = (TextView) findViewById(R.id.v_num);
        // The subject text is set once here and not refreshed during the call.
        numView.setText(MyApplication.getInstance().getCurrentSubject());
        timeText = (TextView) findViewById(R.id.v_time);
        recordingText = (TextView) findViewById(R.id.recording_text);
        recordingImage = (ImageView) findViewById(R.id.recording_image);

        findViewById(R.id.vg_speaker).setOnClickListener(this);
        speakerImage = (ImageView) findViewById(R.id.v_speaker);
        switchView = findViewById(R.id.vg_switch);
        switchView.setOnClickListener(this);

        bottomLandLayout = (ViewGroup) findViewById(R.id.layout_video_bottom_land);
        findViewById(R.id.vg_mic).setOnClickListener(this);
        micImage = (ImageView) findViewById(R.id.mic_image);
        findViewById(R.id.vg_video).setOnClickListener(this);
        videoImage = (ImageView) findViewById(R.id.video_image);
        findViewById(R.id.vg_members).setOnClickListener(this);
        membersNumText = (TextView) findViewById(R.id.tv_member_num);
        findViewById(R.id.vg_more).setOnClickListener(this);
        speakNumText = (TextView) findViewById(R.id.speak_num_text);

        findViewById(R.id.vg_hung_up).setOnClickListener(this);
    }

    /**
     * Mirrors bindLandViews with the portrait ids; both sets exist at once and setLayoutVisibility
     * decides which one shows.
     */
    private void bindPortViews() {
        topPortLayout = (ViewGroup) findViewById(R.id.layout_video_top_port);
        findViewById(R.id.v_return_port).setOnClickListener(this);
        recordingImagePort = (ImageView) findViewById(R.id.recording_image_port);
        recordingTextPort = (TextView) findViewById(R.id.recording_text_port);

        TextView numView = (TextView) findViewById(R.id.v_num_port);
        numView.setText(MyApplication.getInstance().getCurrentSubject());
        timePortText = (TextView) findViewById(R.id.v_time_port);
        findViewById(R.id.vg_speaker_port).setOnClickListener(this);
        speakerImagePort = (ImageView) findViewById(R.id.v_speaker_port);
        switchPortView = findViewById(R.id.vg_switch_port);
        switchPortView.setOnClickListener(this);

        bottomPortLayout = (ViewGroup) findViewById(R.id.layout_video_bottom_port);
        findViewById(R.id.vg_mic_port).setOnClickListener(this);
        micImagePort = (ImageView) findViewById(R.id.mic_image_port);
        findViewById(R.id.vg_video_port).setOnClickListener(this);
        videoImagePort = (ImageView) findViewById(R.id.video_image_port);
        findViewById(R.id.vg_members_port).setOnClickListener(this);
        membersNumPortText = (TextView) findViewById(R.id.tv_members_num_port);
        findViewById(R.id.vg_more_port).setOnClickListener(this);
        speakNumPortText = (TextView) findViewById(R.id.speak_num_text_port);
        findViewById(R.id.vg_hung_up_port).setOnClickListener(this);
    }

    /**
     * Hides the page indicator and both presentation images, then shows the video surface with the
     * controller's mute state pushed to the SDK, or hides it in audio-only mode.
     */
    private void showNoVideo() {
        indicatorLayout.setVisibility(View.INVISIBLE);

        pstImage.setVisibility(View.GONE);
        pstPortImage.setVisibility(View.GONE);
        if (controller.isAudioOnly()) {
            hideVideoView();
        } else {
            showSelfVideo();
        }
    }

    /**
     * Keeps the GL surface out of the on-top layer but as a media overlay above other surface
     * views; any exception from these calls is printed and ignored.
     */
    private void setVideoOnTop() {
        try {
            videoSurface.setZOrderOnTop(false);
            videoSurface.setZOrderMediaOverlay(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the controller's video, mic, speaker and self-view states to the SDK before the
     * surface becomes visible, then syncs the three icons. The speaker mute follows
     * controller.isFirstRun().
     */
    private void showSelfVideo() {

        sdk.muteSelfVideo(controller.isVideoMuted());
        sdk.muteSelfMicPhone(controller.isMicMuted());
        sdk.muteSelfSpeaker(controller.isFirstRun());
        sdk.closeSelfView(controller.isSelfViewMuted());
        updateVideoIcon();
        updateMicIcon();
        refreshSpeakerIcon();
        videoSurface.setVisibility(View.VISIBLE);
        setVideoOnTop();
    }

    /**
     * Hidden surfaces still get the same Z-order settings, so showing them later needs no extra
     * step.
     */
    private void hideVideoView() {
        videoSurface.setVisibility(View.GONE);
        setVideoOnTop();
    }

    /**
     * Greys out and disables the camera button in both layouts; unbound views are skipped.
     */
    private void disableVideoButtons() {
        if (videoImage != null) {
            videoImage.setImageResource(R.drawable.tabble_sxt_no);
            videoImage.setEnabled(false);
        }
        if (videoImagePort != null) {
            videoImagePort.setImageResource(R.drawable.tabble_sxt_no);
            videoImagePort.setEnabled(false);
        }
    }

    /**
     * Besides re-enabling the camera buttons, this calls showSelfVideo, so the video surface
     * becomes visible again with the current mute state.
     */
    private void enableVideoButtons() {
        if (videoImage != null) {
            videoImage.setEnabled(true);

            videoImage.setImageResource(R.drawable.tabble_sxt);

        }
        if (videoImagePort != null) {
            videoImagePort.setEnabled(true);
            videoImagePort.setImageResource(R.drawable.tabble_sxt);

        }
        showSelfVideo();
    }

    /**
     * finish only takes effect after this method returns, so the intent is still built. It carries
     * the timer, mute, headset, self-view, audio-only and sharing state plus the conference info,
     * and FloatVideoWindowHelper shows the float window with it.
     */
    private void showFloatWindow() {
        closeActivity();
        Logger.tag(TAG).debug("showFloatWindow");
        Intent intent = new Intent();
        intent.putExtra("ConferenceDuration", controller.getDurationSeconds());
        intent.putExtra("MUTEMIC", controller.isMicMuted());
        intent.putExtra("MUTEVIDEO", controller.isVideoMuted());
        intent.putExtra("MUTESPEAKER", controller.isSpeakerOn());
        intent.putExtra("ISHEADSETON", controller.isHeadsetPlugged());
        intent.putExtra("MUTESELFVIEW", controller.isSelfViewMuted());
        intent.putExtra("ISAUDIO", controller.isAudioOnly());
        intent.putExtra("FROM", "PROMVIDEO");
        intent.putExtra("ISSHAREPIC", controller.isSharingPic());
        intent.putExtra("picturePath", picturePath);
        intent.putExtra(conferenceBeanKey, controller.getConferenceInfo());
        FloatVideoWindowHelper.getInstance().show(this, intent);
        Logger.tag(TAG).debug("showFloatWindow end");
    }

    /**
     * Hands the token and conference info to the meeting control screen and then finishes this
     * one.
     */
    private void goMeetingControlActivity() {
        Logger.tag(TAG).debug("goMeetingControlActivity");
        Intent jumpControlIntent = new Intent(this, MeetingControlActivity.class);
        jumpControlIntent.putExtra(Constants.EXTRA_TOKEN_KEY, controller.getToken());
        jumpControlIntent.putExtra(Constants.EXTRA_CONFERENCE, controller.getConferenceInfo());
        jumpControlIntent.putExtra(Constants.EXTRA_NO_ACCOUNT, true);
        startActivity(jumpControlIntent);
        Logger.tag(TAG).debug("goMeetingControlActivity end");
        finish();
    }

    /**
     * Works as a toggle. If the bottom bar is hidden, all four bars slide in and a new hide is
     * scheduled after the default delay; if it is already visible, the bars hide at once (delay
     * 0). The page indicator returns only while a presentation is active.
     */
    private void showControlsLand() {
        Logger.tag(TAG).debug("displayVideoCallControlsIfHiddenLand");
        if (bottomLandLayout == null)
            return;
        if (bottomLandLayout.getVisibility() != View.VISIBLE) {
            bottomLandLayout.setVisibility(View.VISIBLE);

            Animation bottomAnim = slideInBottom;
            Animation topAnim = slideInTop;
            Animation leftAnim = slideInLeft;
            Animation rightAnim = slideInRight;

            bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears the listener from the shared Animation so a later start of the same
                    // instance does not call this one again.
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomLandLayout.startAnimation(bottomAnim);
            topLandLayout.setVisibility(View.VISIBLE);
            topAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            topLandLayout.startAnimation(topAnim);


            rightSidebar.setVisibility(View.VISIBLE);
            leftAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rightSidebar.startAnimation(leftAnim);
            leftSidebar.setVisibility(View.VISIBLE);
            rightAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            leftSidebar.startAnimation(rightAnim);

            // Restarts the countdown so the bars that just appeared hide again after the default
            // delay.
            scheduleHideControls(Constants.CONTROLS_HIDE_DELAY);
            if (MyApplication.getInstance().isDataVideoActive()) {
                indicatorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            scheduleHideControls(0);
        }
    }

    /**
     * 显示控制条
     */
    private void showControlsPort() {
        // Same toggle as the landscape version, applied to the portrait bars; the page indicator
        // is not touched here.
        Logger.tag(TAG).debug("displayVideoCallControlsIfHiddenPort");
        if (bottomPortLayout == null)
            return;
        if (bottomPortLayout.getVisibility() != View.VISIBLE) {
            bottomPortLayout.setVisibility(View.VISIBLE);
            Animation bottomAnim = slideInBottom;
            Animation topAnim = slideInTop;
            Animation leftAnim = slideInLeft;
            Animation rightAnim = slideInRight;

            bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomPortLayout.startAnimation(bottomAnim);
            topPortLayout.setVisibility(View.VISIBLE);
            topAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            topPortLayout.startAnimation(topAnim);


            rightSidebar.setVisibility(View.VISIBLE);
            leftAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rightSidebar.startAnimation(leftAnim);
            leftSidebar.setVisibility(View.VISIBLE);
            rightAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            leftSidebar.startAnimation(rightAnim);

            scheduleHideControls(Constants.CONTROLS_HIDE_DELAY);
        } else {
            scheduleHideControls(0);
        }
    }

    /**
     * Re-encodes as JPEG until length / 1024 is no longer above 400, then decodes the bytes back.
     * The loop starts again at quality 100, then goes 90, 80 and so on. Example: 900 KB at 100,
     * 900 KB on the first loop pass, 380 KB at 90 ends the loop. A bitmap whose first encoding is
     * small enough is encoded once only.
     */
    private Bitmap compressBitmap(Bitmap sourceBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        while (baos.toByteArray().length / 1024 > 400) {
            baos.reset();
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static VideoNewActivity getInstance() {
        return instance;
    }

    /**
     * Refreshes host-dependent state first, then shows the chosen orientation's top and bottom
     * bars and the chat text; the side bars are made visible in both orientations.
     */
    private void setLayoutVisibility(int landVisibility, int portVisibility) {
        refreshCallControlsState();
        if (topLandLayout != null && topPortLayout != null) {
            topLandLayout.setVisibility(landVisibility);
            topPortLayout.setVisibility(portVisibility);
        }

        if (bottomLandLayout != null && bottomPortLayout != null) {
            bottomLandLayout.setVisibility(landVisibility);
            bottomPortLayout.setVisibility(portVisibility);
        }
        if (chatText != null)
            chatText.setVisibility(landVisibility);

        if (rightSidebar != null)
            rightSidebar.setVisibility(View.VISIBLE);

        if (leftSidebar != null)
            leftSidebar.setVisibility(View.VISIBLE);

    }

    /*
     * adjust the videoview width and height
     */
    private void resizeVideoView(View videoView) {
        // A null view is ignored; otherwise the cached box size for the tracked orientation is
        // applied through new layout params.
        if (videoView == null)
            return;
        computeVideoSize();
        ViewGroup.LayoutParams para = videoView.getLayoutParams();
        if (isPortrait()) { //竖屏
            para.width = portWidth;
            para.height = portHeight;
        } else {//横屏
            para.height = landHeight;
            para.width = landWidth;
        }
        Logger.tag(TAG).debug("videoView:" + para.width + "+" + para.height);
        videoView.setLayoutParams(para);
    }

    /**
     * Each invite option has an image and a text, and both route their clicks to onClick.
     */
    private void bindInviteViews(View view) {
        view.findViewById(R.id.invite_mes_img).setOnClickListener(this);
        view.findViewById(R.id.invite_mes_text).setOnClickListener(this);
        view.findViewById(R.id.invite_weichar_img).setOnClickListener(this);
        view.findViewById(R.id.invite_weichar_text).setOnClickListener(this);
        view.findViewById(R.id.invite_ema_img).setOnClickListener(this);
        view.findViewById(R.id.invite_ema_text).setOnClickListener(this);
        view.findViewById(R.id.invite_link_img).setOnClickListener(this);
        view.findViewById(R.id.invite_link_text).setOnClickListener(this);
    }

    /**
     * 延迟一段时间(秒)隐藏控制条
     */
    private void scheduleHideLand(int seconds) {
        // Only one hide task exists at a time: a pending one is removed before a new one is
        // posted, so each call restarts the countdown and a delay of 0 hides on the next pass of
        // the main loop. When it runs, each bar slides out and is set GONE as its animation ends;
        // the bottom bar also hides a visible page indicator.
        Logger.tag(TAG).debug("resetControlsHidingCallBackLand");
        if (hideHandler != null && hideControlsRunnable != null) {
            hideHandler.removeCallbacks(hideControlsRunnable);
        }
        hideControlsRunnable = null;
        if (hideHandler != null) {
            hideControlsRunnable = new Runnable() {
                public void run() {
                    Animation bottomAnim = slideOutTop;
                    bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bottomLandLayout.setVisibility(View.GONE);
                            if (indicatorLayout.getVisibility() == View.VISIBLE)
                                indicatorLayout.setVisibility(View.INVISIBLE);
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    bottomLandLayout.startAnimation(bottomAnim);

                    Animation topAnim = slideOutBottom;
                    topAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topLandLayout.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    topLandLayout.startAnimation(topAnim);

                    Animation rightAnim = slideOutRight;
                    rightAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rightSidebar.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    rightSidebar.startAnimation(rightAnim);

                    Animation leftAnim = slideOutLeft;
                    leftAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            leftSidebar.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    leftSidebar.startAnimation(leftAnim);
                }
            };
            // Seconds become milliseconds here; a delay of 5 posts the task 5000 ms ahead.
            hideHandler.postDelayed(hideControlsRunnable, seconds * 1000);
        }
    }

    /**
     * The account field is read later by getInputAccounts, and the call button's click goes to the
     * controller.
     */
    private void bindAccountViews(View view) {
        accountEdit = (ClearEditText) view.findViewById(R.id.add_account_edit);
        view.findViewById(R.id.call_button).setOnClickListener(this);
    }

    /**
     * Same as scheduleHideLand for the portrait bars; both share hideControlsRunnable, so
     * scheduling in one orientation cancels a pending hide in the other.
     */
    private void schedulePortHide(int seconds) {
        Logger.tag(TAG).debug("resetControlsHidingCallBackPort");
        if (hideHandler != null && hideControlsRunnable != null) {
            hideHandler.removeCallbacks(hideControlsRunnable);
        }
        hideControlsRunnable = null;
        if (hideHandler != null) {

            hideControlsRunnable = new Runnable() {
                public void run() {
                    Animation bottomAnim = slideOutTop;
                    bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bottomPortLayout.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    bottomPortLayout.startAnimation(bottomAnim);

                    Animation topAnim = slideOutBottom;
                    topAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topPortLayout.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    topPortLayout.startAnimation(topAnim);

                    Animation rightAnim = slideOutRight;
                    rightAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rightSidebar.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    rightSidebar.startAnimation(rightAnim);

                    Animation leftAnim = slideOutLeft;
                    leftAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            leftSidebar.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    leftSidebar.startAnimation(leftAnim);
                }
            };
            hideHandler.postDelayed(hideControlsRunnable, seconds * 1000);
        }
    }

    /**
     * 实时媒体数据统计
     */
    private void bindStatsViews(View view) {
        // Binds the statistics popup; refreshPerSecond writes these TextViews only while dataPopup
        // is showing, and captureDataBitmap draws dataRelative.
        dataGrid = (GridLayout) view.findViewById(R.id.data_grid);
        dataRelative = (RelativeLayout) view.findViewById(R.id.data_relative);
        TextView close = (TextView) view.findViewById(R.id.close_text);
        TextView shot = (TextView) view.findViewById(R.id.shot_text);
        close.setOnClickListener(this);
        shot.setOnClickListener(this);
        sendAudioText = (TextView) view.findViewById(R.id.package_send_audio_text);
        sendVideoText = (TextView) view.findViewById(R.id.package_send_video_text);
        receiveAudioText = (TextView) view.findViewById(R.id.package_receive_audio_text);
        receiveVideoText = (TextView) view.findViewById(R.id.package_receive_video_text);
        lostSentAudioText = (TextView) view.findViewById(R.id.package_lost_sent_audio_text);
        lostSentVideoText = (TextView) view.findViewById(R.id.package_lost_sent_video_text);
        lostReceiveAudioText = (TextView) view.findViewById(R.id.package_lost_receive_audio_text);
        lostReceiveVideoText = (TextView) view.findViewById(R.id.package_lost_receive_video_text);
        lostRateSendAudioText = (TextView) view.findViewById(R.id.package_lostrate_send_audio_text);
        lostRateSendVideoText = (TextView) view.findViewById(R.id.package_lostrate_send_video_text);
        lostRateReceiveAudioText = (TextView) view.findViewById(R.id.package_lostrate_receive_audio_text);
        lostRateReceiveVideoText = (TextView) view.findViewById(R.id.package_lostrate_receive_video_text);
        curLostRateSendAudioText = (TextView) view.findViewById(R.id.package_curlostrate_send_audio_text);
        curLostRateSendVideoText = (TextView) view.findViewById(R.id.package_curlostrate_send_video_text);
        curLostRateReceiveAudioText = (TextView) view.findViewById(R.id.package_curlostrate_receive_audio_text);
        curLostRateReceiveVideoText = (TextView) view.findViewById(R.id.package_curlostrate_receive_video_text);
        bandwidthSendAudioText = (TextView) view.findViewById(R.id.bandwidth_send_audio_text);
        bandwidthSendVideoText = (TextView) view.findViewById(R.id.bandwidth_send_video_text);
        bandwidthReceiveAudioText = (TextView) view.findViewById(R.id.bandwidth_receive_audio_text);
        bandwidthReceiveVideoText = (TextView) view.findViewById(R.id.bandwidth_receive_video_text);
        resolutionSendVideoText = (TextView) view.findViewById(R.id.resolution_send_video_text);
        resolutionReceiveVideoText = (TextView) view.findViewById(R.id.resolution_receive_video_text);
        protocolSendAudioText = (TextView) view.findViewById(R.id.protocol_send_audio_text);
        protocolSendVideoText = (TextView) view.findViewById(R.id.protocol_send_video_text);
        protocolReceiveAudioText = (TextView) view.findViewById(R.id.protocol_receive_audio_text);
        protocolReceiveVideoText = (TextView) view.findViewById(R.id.protocol_receive_video_text);
    }

    /**
     * Invite and recording items are hidden for non-hosts. Labels and colors follow the current
     * recording and picture-share state, and the speak-control badge copies a non-blank count from
     * speakNumText.
     */
    private void bindMoreViews(View view) {
        refreshHostState();
        ContentTextView inviteTextView = (ContentTextView) view.findViewById(R.id.v_invite);
        if (!isHost) {
            inviteTextView.setVisibility(View.GONE);
        }
        inviteTextView.setOnClickListener(this);
        ContentTextView shareTextView = (ContentTextView) view.findViewById(R.id.v_share_meeting);
        shareTextView.setOnClickListener(this);
        shareTextView.setContent(getString(R.string.str_share_link));
        ContentTextView recordTextView = (ContentTextView) view.findViewById(R.id.v_record);
        if (!isHost) {
            recordTextView.setVisibility(View.GONE);
        }
        recordTextView.setOnClickListener(this);
        recordTextView.setContent(getString(controller.isRecording() ? R.string.str_StopRecord : R.string.str_StartRecord));
        if (controller.isRecording()) {
            recordTextView.setContentTextColor(getColor(R.color.cci_ff4824));
        }
        ContentTextView shareimgTextView = (ContentTextView) view.findViewById(R.id.v_share_img);
        shareimgTextView.setOnClickListener(this);
        if (controller.isSharingPic()) {
            shareimgTextView.setContent(getString(R.string.str_share_stop));
            shareimgTextView.setContentTextColor(getColor(R.color.cci_ff4824));
        } else {
            shareimgTextView.setContent(getString(R.string.str_share_pic));
        }
        ContentTextView videoDataTextView = (ContentTextView) view.findViewById(R.id.v_video_data);
        videoDataTextView.setOnClickListener(this);
        videoDataTextView.setContent(getString(R.string.str_video_quality));
        ContentTextView speakControlTextView = (ContentTextView) view.findViewById(R.id.v_speak_control);
        // Only a host makes the speak-control item visible here; for others its visibility is
        // whatever the layout sets.
        if (isHost) {
            speakControlTextView.setVisibility(View.VISIBLE);
        }
        speakControlTextView.setOnClickListener(this);
        speakControlTextView.setContent(getString(R.string.str_speak_control));
        if (!speakNumText.getText().toString().trim().isEmpty()) {
            speakControlTextView.setNumVisibility(true);
            speakControlTextView.setNumText(speakNumText.getText().toString().trim());
        }
        ContentTextView handSpeakTextView = (ContentTextView) view.findViewById(R.id.v_hand_speak);
        handSpeakTextView.setOnClickListener(this);
        handSpeakTextView.setContent(getString(R.string.str_speak_want));
        // The hand-raise item appears only for an online non-host participant with a non-blank
        // address; while a request is in progress it is disabled and greyed.
        if (!TextUtils.isEmpty(controller.getSelfParticipant().getAddress().trim())) {
            if (controller.getSelfParticipant().isOnline()) {
                if (!isHost) {
                    handSpeakTextView.setVisibility(View.VISIBLE);
                    if (speakRequestDisabled) {
                        handSpeakTextView.setEnabled(false);
                        handSpeakTextView.setContentTextColor(getResources().getColor(R.color.ccidarkgray));

                    } else {
                        handSpeakTextView.setEnabled(true);
                        handSpeakTextView.setContentTextColor(getResources().getColor(R.color.cciwhite));
                    }
                }
            }
        }
    }

    /**
     * Opening the share popup captures the statistics panel into shareBitmap, so the stats popup
     * must have been bound and laid out before this runs.
     */
    private void bindShareViews(View view) {
        thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
        LinearLayout wechatLayout = (LinearLayout) view.findViewById(R.id.share_data_weixin_linear);
        LinearLayout qqLayout = (LinearLayout) view.findViewById(R.id.share_data_qq_linear);
        LinearLayout emailLayout = (LinearLayout) view.findViewById(R.id.share_data_email_linear);
        LinearLayout moreLayout = (LinearLayout) view.findViewById(R.id.share_data_more_linear);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        shareBitmap = captureDataBitmap();
        thumbnailImage.setImageBitmap(shareBitmap);
    }

    /**
     * The count starts at "0" until controller.fetchApplicants answers through setApplicants; the
     * adapter gets this activity as both accept and refuse listener.
     */
    private void bindApplicantViews(View view) {
        applicantNumText = (TextView) view.findViewById(R.id.cur_applicant_num_text);
        applicantNumText.setText(String.format(getResources().getString(R.string.str_current_applicant), "0"));
        allDisagreeText = (TextView) view.findViewById(R.id.all_disagree_text);
        allDisagreeText.setOnClickListener(this);
        allAgreeText = (TextView) view.findViewById(R.id.all_agree_text);
        allAgreeText.setOnClickListener(this);
        applicantList = (ListView) view.findViewById(R.id.appliant_video_list);
        applicantAdapter = new ApplicantAdapter(this, applicants, this, this);
        applicantList.setAdapter(applicantAdapter);
    }

    /**
     * Fades the view from fully opaque to transparent over 500 ms and repeats without end until
     * stopBlink clears the animation.
     */
    private void startBlink(View view) {
        if (view == null)
            return;
        Animation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(500); // duration - half a second
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(0);
        view.startAnimation(alphaAnim);
    }

    private void stopBlink(View view) {
        if (view == null)
            return;
        view.clearAnimation();
    }

    /**
     * A picture share keeps the screen; otherwise the video layout is rebuilt through showNoVideo.
     */
    @Override
    public void refreshRemoteVideo() {
        if (!controller.isSharingPic()) {
            showNoVideo();
        }
    }

    @Override
    public void showShareMeeting() {
            // Full-screen popup; a touch no child handles reaches the root listener, which
            // dismisses it, and returning false leaves the event unconsumed.
            View addAttendView = getLayoutInflater().inflate(R.layout.menu_add_attenders_video, null, false);
            addAttendPopup = new PopupWindow(addAttendView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            bindInviteViews(addAttendView);
            addAttendPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            addAttendPopup.showAtLocation(addAttendView, Gravity.BOTTOM, 0, 0);
            addAttendView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPopup(addAttendPopup);
                    return false;
                }
            });
    }

    /**
     * Opens the contact picker in selection mode with empty selected and existing lists; the
     * choice returns to onActivityResult under REQUEST_CHOOSE_CONTACT.
     */
    @Override
    public void showContactInvite() {
        Intent intent = new Intent(this, ChooseFromContactActivity.class);
        intent.putExtra(Constants.EXTRA_FROM_MEETING, true);
        intent.putExtra(Constants.EXTRA_CREATE_MEETING, false);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, true);
        intent.putExtra(Constants.EXTRA_SELECTED_LIST, new ArrayList<>());
        intent.putExtra(Constants.EXTRA_EXISTING_LIST, new ArrayList<>());
        intent.putExtra("defaultHost", new Contact());
        startActivityForResult(intent, Constants.REQUEST_CHOOSE_CONTACT);
    }

    @Override
    public void showGuestInvite() {
            // Account-entry popup anchored at the top and resized for the soft keyboard; the typed
            // text is read through getInputAccounts.
            View localAccountView = getLayoutInflater().inflate(R.layout.menu_add_attendersbyaccount_video, null, false);
            addByAccountPopup = new PopupWindow(localAccountView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            bindAccountViews(localAccountView);
            addByAccountPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            addByAccountPopup.showAtLocation(localAccountView, Gravity.TOP, 0, 0);
            localAccountView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPopup(addByAccountPopup);
                    return false;
                }
            });
    }

    @Override
    public void showVideoData() {
            // Opens the statistics popup; while it shows, refreshPerSecond fills its fields on
            // each sample.
            this.getWindowManager();
            View dataView = getLayoutInflater().inflate(R.layout.popup_video_data, null, false);
            dataPopup = new PopupWindow(dataView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            bindStatsViews(dataView);
            dataPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dataPopup.showAtLocation(dataView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showMorePortrait() {
            // Full-screen variant of the more menu for portrait, dismissed by a touch outside its
            // items.
            View morePortView = getLayoutInflater().inflate(R.layout.popup_video_more_port, null, false);
            morePopup = new PopupWindow(morePortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            bindMoreViews(morePortView);
            morePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            morePopup.showAtLocation(morePortView, Gravity.BOTTOM, 0, 0);

            morePortView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPopup(morePopup);
                    return false;
                }
            });
    }

    @Override
    public void showMoreLandscape() {
            // Landscape variant: a 200 dp wide panel on the right. The background drawable
            // together with outside-touchable lets a tap outside the panel close it.
            View moreView = getLayoutInflater().inflate(R.layout.popup_video_more, null, false);
            morePopup = new PopupWindow(moreView, CommonUtils.dip2px(this, 200.0f), ViewGroup.LayoutParams.MATCH_PARENT, true);
            bindMoreViews(moreView);
            morePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setOutsideTouchable(true);
            moreView.measure(0, 0);
            morePopup.showAtLocation(moreView, Gravity.RIGHT, 0, 0);

            morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
    }

    @Override
    public void takeScreenshot() {
            // Opening this popup calls bindShareViews, which captures the statistics panel as the
            // picture to share.
            View shareDataView = getLayoutInflater().inflate(R.layout.popup_share_data, null, false);
            sharePopup = new PopupWindow(shareDataView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            bindShareViews(shareDataView);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            sharePopup.showAtLocation(shareDataView, Gravity.CENTER, 0, 0);
            shareDataView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPopup(sharePopup);
                    return false;
                }
            });
    }

    @Override
    public void showHangUpDialog() {
        // Confirming disconnects from the SDK and then finishes the activity; cancel only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoNewActivity.this);
        builder.setTitle(getString(R.string.app_name));
        String text = getString(R.string.str_OK);
        builder.setMessage(getString(R.string.str_confirm_hangupmeeting));
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                sdk.disconnect();
                closeActivity();
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void showLastHostHangUpDialog() {
            // Shown to the last host on hang-up: appoint a successor in meeting control, exit
            // anyway, or close the popup.
            final View hostView = getLayoutInflater().inflate(R.layout.popup_appoint_host, null, false);
            appointHostPopup = new PopupWindow(hostView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            TextView hintText = hostView.findViewById(R.id.hint_text);
            String hintStr = "";
            // In Chinese the highlighted second part sits between parts one and three; in other
            // languages it comes first. Html.fromHtml renders the font-color markup.
            if ("zh".equals(Locale.getDefault().getLanguage())) {
                hintStr = getResources().getString(R.string.str_confirm_endmeeting_only1) + "<font color='#ff001f'>" + getResources().getString(R.string.str_confirm_endmeeting_only2) + "</font>" + getResources().getString(R.string.str_confirm_endmeeting_only3);
            } else {
                hintStr = "<font color='#ff001f'>" + getResources().getString(R.string.str_confirm_endmeeting_only2) + "</font>" + getResources().getString(R.string.str_confirm_endmeeting_only1) + getResources().getString(R.string.str_confirm_endmeeting_only3);
            }

            hintText.setText(Html.fromHtml(hintStr));
            TextView appointText = hostView.findViewById(R.id.to_appoint_text);
            appointText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup(appointHostPopup);
                    goMeetingControlActivity();
                }
            });
            TextView exitText = hostView.findViewById(R.id.exit_text);
            // Exit disconnects and closes without appointing a new host.
            exitText.setOnClickListener((View v) -> {
                sdk.disconnect();
                closeActivity();
            });
            ImageView closeImage = hostView.findViewById(R.id.close_image);
            closeImage.setOnClickListener((View v) -> {
                dismissPopup(appointHostPopup);
            });
            appointHostPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            appointHostPopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
            hostView.setOnTouchListener((v, event) -> {
                dismissPopup(appointHostPopup);
                return false;
            });
    }

    @Override
    public void showSpeakControl() {
            this.getWindowManager();
            View applicantView = getLayoutInflater().inflate(R.layout.popup_applicant_video, null, false);
            // Created non-focusable and then made focusable; the applicant list is filled when
            // controller.fetchApplicants answers through setApplicants.
            applicantPopup = new PopupWindow(applicantView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            applicantPopup.setFocusable(true);
            applicantPopup.setBackgroundDrawable(new ColorDrawable(0xB0000000));
            bindApplicantViews(applicantView);
            applicantPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            applicantPopup.showAtLocation(applicantView, Gravity.RIGHT, 0, 0);
            applicantView.setOnTouchListener((v, event) -> {
                dismissPopup(applicantPopup);
                return false;
            });

        controller.fetchApplicants();
    }

    @Override
    public void showRecordLimitDialog() {
        // Positive button only closes the dialog; negative button dials the hotline number from
        // resources.
        new android.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.str_record_memory_error))
                .setPositiveButton(getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.str_dial), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number), getApplicationContext());
                    }
                }).create().show();
    }

    @Override
    public void refreshPerSecond() {
        // Each call starts a new thread. The SDK callback computes loss rates, delay and
        // bandwidth, may show a poor-network toast and, only while the stats popup is open, writes
        // the values on the main thread. A failure callback does nothing, and exceptions from
        // getCallStats are printed.
        new Thread(() -> {
            try {
                sdk.getCallStats(new ConnectionStatsCallBack() {
                    @Override
                    public void onSuccess(CallStat callStat) {
                        // Negative counters are clamped to 0 so they cannot give negative rates.
                        int audioPacketsLost = callStat.getAudioSend().packetsLost;
                        audioPacketsLost = audioPacketsLost < 0 ? 0 : audioPacketsLost;
                        int audioPacketsTotal = callStat.getAudioSend().packetsTotal;
                        audioPacketsTotal = audioPacketsTotal < 0 ? 0 : audioPacketsTotal;

                        int videoPacketsTotal = callStat.getVideoSend().packetsTotal;
                        videoPacketsTotal = videoPacketsTotal < 0 ? 0 : videoPacketsTotal;
                        int videoPacketsLost = callStat.getVideoSend().packetsLost;
                        videoPacketsLost = videoPacketsLost < 0 ? 0 : videoPacketsLost;
                        int audioPacketsRecvLost = callStat.getAudioReceive().packetsLost;
                        audioPacketsRecvLost = audioPacketsRecvLost < 0 ? 0 : audioPacketsRecvLost;
                        int audioPacketsRecvTotal = callStat.getAudioReceive().packetsTotal;
                        audioPacketsRecvTotal = audioPacketsRecvTotal < 0 ? 0 : audioPacketsRecvTotal;
                        int videoPacketsRecvTotal = callStat.getVideoReceive().packetsTotal;
                        videoPacketsRecvTotal = videoPacketsRecvTotal < 0 ? 0 : videoPacketsRecvTotal;
                        int videoPacketsRecvLost = callStat.getVideoReceive().packetsLost;
                        videoPacketsRecvLost = videoPacketsRecvLost < 0 ? 0 : videoPacketsRecvLost;
                        DecimalFormat df = new DecimalFormat("0.0%");
                        // Drops the oldest sample once more than 60 are held: 61 becomes 60, then
                        // the add makes 61 again, so the window settles at 61 entries.
                        if (callStats.size() > 60) {
                            callStats.remove(0);
                        }
                        callStats.add(callStat);
                        String videoRecvLossText = "0.0%", audioRecvLossText = "0.0%";
                        String audioSendLossText = "0.0%", videoSendLossText = "0.0%";
                        float audioLossFloat = 0, videoLossFloat = 0;
                        float sendAudioLost = 0, sendVideoLost = 0;
                        // Cumulative rates since the call began; each needs both a positive loss
                        // and a positive total, otherwise it stays "0.0%". Example: 30 lost of
                        // 1,000 gives 0.03, shown as "3.0%".
                        if (videoPacketsRecvLost > 0 && videoPacketsRecvTotal > 0) {
                            videoLossFloat = videoPacketsRecvLost / (float) videoPacketsRecvTotal;
                            videoRecvLossText = df.format(videoLossFloat);
                        }
                        if (audioPacketsRecvLost > 0 && audioPacketsRecvTotal > 0) {
                            audioLossFloat = audioPacketsRecvLost / (float) audioPacketsRecvTotal;
                            audioRecvLossText = df.format(audioLossFloat);
                        }
                        if (audioPacketsTotal > 0 && audioPacketsLost > 0) {
                            sendAudioLost = audioPacketsLost / (float) audioPacketsTotal;
                            audioSendLossText = df.format(sendAudioLost);
                        }
                        if (videoPacketsLost > 0 && videoPacketsTotal > 0) {
                            sendVideoLost = videoPacketsLost / (float) videoPacketsTotal;
                            videoSendLossText = df.format(sendVideoLost);
                        }
                        // With fewer than 60 samples the worst of the four cumulative rates is
                        // used; after these three steps videoLossFloat holds the maximum.
                        if (callStats.size() < 60) {
                            videoLossFloat = videoLossFloat >= sendVideoLost ? videoLossFloat : sendVideoLost;
                            videoLossFloat = videoLossFloat > audioLossFloat ? videoLossFloat : audioLossFloat;
                            videoLossFloat = videoLossFloat > sendAudioLost ? videoLossFloat : sendAudioLost;
                        } else {
                            int sendLost = callStats.get(59).getAudioSend().packetsLost - callStats.get(0).getAudioSend().packetsLost;
                            int sendTotal = callStats.get(59).getAudioSend().packetsTotal - callStats.get(0).getAudioSend().packetsTotal;
                            if (sendTotal != 0)
                                sendAudioLost = (float) sendLost / sendTotal;
                            sendLost = callStats.get(59).getVideoSend().packetsLost - callStats.get(0).getVideoSend().packetsLost;
                            sendTotal = callStats.get(59).getVideoSend().packetsTotal - callStats.get(0).getVideoSend().packetsTotal;
                            if (sendTotal != 0)
                                sendVideoLost = (float) sendLost / sendTotal;
                            int recvAudioLoss = callStats.get(59).getAudioReceive().packetsLost - callStats.get(0).getAudioReceive().packetsLost;
                            int recvAudioTotal = callStats.get(59).getAudioReceive().packetsTotal - callStats.get(0).getAudioReceive().packetsTotal;
                            if (recvAudioTotal != 0)
                                audioLossFloat = (float) recvAudioLoss / recvAudioTotal;
                            int recvVideoLoss = callStats.get(59).getVideoReceive().packetsLost - callStats.get(0).getVideoReceive().packetsLost;
                            int recvVideoTotal = callStats.get(59).getVideoReceive().packetsTotal - callStats.get(0).getVideoReceive().packetsTotal;
                            if (recvVideoTotal != 0)
                                videoLossFloat = (float) recvVideoLoss / recvVideoTotal;
                            videoLossFloat = videoLossFloat >= sendVideoLost ? videoLossFloat : sendVideoLost;
                            videoLossFloat = videoLossFloat > audioLossFloat ? videoLossFloat : audioLossFloat;
                            videoLossFloat = videoLossFloat > sendAudioLost ? videoLossFloat : sendAudioLost;
                        }
                        int avgDelay = 0;
                        // Each sample is the larger of the video and audio receive delays.
                        int sampleDelay = (callStat.getVideoReceive().delay > callStat.getAudioReceive().delay
                                ? callStat.getVideoReceive() : callStat.getAudioReceive()).delay;
                        if (delayHistory.size() >= 10) {
                            delayHistory.remove(0);
                        }
                        delayHistory.add(sampleDelay);
                        // The average is taken only with ten samples; before that avgDelay stays
                        // 0, so only loss can trigger the toast. Example: ten samples summing
                        // 1,600 give 160, which reaches the 150 threshold.
                        if (delayHistory.size() >= 10) {
                            for (Integer delay : delayHistory) {
                                avgDelay += delay;
                            }
                            avgDelay = avgDelay / 10;
                        }
                        // Toast only when the call duration is a multiple of 5, worst loss is at
                        // least 3% or average delay at least 150, and five whole minutes have
                        // passed since the last one: (ms / 1000) / 60 >= 5 needs 300,000 ms or
                        // more.
                        if ((controller.getDurationSeconds() % 5 == 0) && (videoLossFloat >= 0.03 || avgDelay >= 150)
                                && ((System.currentTimeMillis() - lastPoorNetToast) / 1000) / 60 >= 5) {
                            lastPoorNetToast = System.currentTimeMillis();
                            CommonUtils.showToast(VideoNewActivity.this, VideoNewActivity.this.getResources().getString(R.string.str_poor_net), 5000L);
                        }
                        // Display values are computed only while the stats popup is open.
                        if (dataPopup != null && dataPopup.isShowing()) {
                            // Before 60 samples the current-rate row repeats the cumulative text;
                            // after that it shows windowed rates, and a zero window total keeps
                            // the previous string.
                            if (callStats.size() < 60) {
                                audioSendLoss = audioSendLossText;
                                videoSendLoss = videoSendLossText;
                                audioRecvLoss = audioRecvLossText;
                                videoRecvLoss = videoRecvLossText;
                            } else {
                                int sendLost = callStats.get(59).getAudioSend().packetsLost - callStats.get(0).getAudioSend().packetsLost;
                                int sendTotal = callStats.get(59).getAudioSend().packetsTotal - callStats.get(0).getAudioSend().packetsTotal;
                                if (sendTotal != 0)
                                    audioSendLoss = df.format(sendLost / (float) sendTotal);
                                int sendVideoLoss = callStats.get(59).getVideoSend().packetsLost - callStats.get(0).getVideoSend().packetsLost;
                                sendTotal = callStats.get(59).getVideoSend().packetsTotal - callStats.get(0).getVideoSend().packetsTotal;
                                if (sendTotal != 0)
                                    videoSendLoss = df.format(sendVideoLoss / (float) sendTotal);
                                int recvAudioLoss = callStats.get(59).getAudioReceive().packetsLost - callStats.get(0).getAudioReceive().packetsLost;
                                int recvAudioTotal = callStats.get(59).getAudioReceive().packetsTotal - callStats.get(0).getAudioReceive().packetsTotal;
                                if (recvAudioTotal != 0)
                                    audioRecvLoss = df.format(recvAudioLoss / (float) recvAudioTotal);
                                int recvVideoLoss = callStats.get(59).getVideoReceive().packetsLost - callStats.get(0).getVideoReceive().packetsLost;
                                int recvVideoTotal = callStats.get(59).getVideoReceive().packetsTotal - callStats.get(0).getVideoReceive().packetsTotal;
                                if (recvVideoTotal != 0)
                                    videoRecvLoss = df.format(recvVideoLoss / (float) recvVideoTotal);
                            }
                            String sendVideoResolution = callStat.getVideoSend().resolution;
                            String recvVideoResolution = callStat.getVideoReceive().resolution;
                            String audioSendProtocol = callStat.getAudioSend().codec;
                            String videoSendProtocol = callStat.getVideoSend().codec;
                            String audioRecvProtocol = callStat.getAudioReceive().codec;
                            String videoRecvProtocol = callStat.getVideoReceive().codec;
                            int audioSendBandwidth = 0, videoSendBandwidth = 0, audioRecvBandwidth = 0, videoRecvBandwidth = 0;
                            // Bandwidth comes from the last two samples: the byte change is
                            // integer-divided by 1024, times 8, over the seconds between
                            // audio-send timestamps, which serve all four streams. Example: 64,000
                            // bytes in 1.0 s gives 64,000 / 1024 = 62, times 8 = 496 kbps.
                            if (callStats.size() >= 2) {
                                CallStat lastStat = callStats.get(callStats.size() - 2);
                                CallStat currentStat = callStats.get(callStats.size() - 1);
                                int sendAudioBytes = currentStat.getAudioSend().bytesTotal - lastStat.getAudioSend().bytesTotal;
                                double duration = (currentStat.getAudioSend().lastTimestamp - lastStat.getAudioSend().lastTimestamp) / 1000.0;
                                audioSendBandwidth = (int) ((sendAudioBytes / 1024 * 8) / duration);
                                int sendVideoBytes = currentStat.getVideoSend().bytesTotal - lastStat.getVideoSend().bytesTotal;
                                videoSendBandwidth = (int) ((sendVideoBytes / 1024 * 8) / duration);
                                int recvAudioBytes = currentStat.getAudioReceive().bytesTotal - lastStat.getAudioReceive().bytesTotal;
                                audioRecvBandwidth = (int) ((recvAudioBytes / 1024 * 8) / duration);
                                int recvVideoBytes = currentStat.getVideoReceive().bytesTotal - lastStat.getVideoReceive().bytesTotal;
                                videoRecvBandwidth = (int) ((recvVideoBytes / 1024 * 8) / duration);
                            }

                            // Copies into effectively final locals so the Runnable below can
                            // capture them.
                            int finalAudioSendTotal = audioPacketsTotal;
                            int finalVideoSendTotal = videoPacketsTotal;
                            int finalAudioRecvTotal = audioPacketsRecvTotal;
                            int finalVideoRecvTotal = videoPacketsRecvTotal;
                            int finalAudioSendLost = audioPacketsLost;
                            int finalVideoSendLost = videoPacketsLost;
                            int finalAudioRecvLost = audioPacketsRecvLost;
                            int finalVideoRecvLost = videoPacketsRecvLost;
                            String finalAudioSendLostRate = audioSendLossText;
                            String finalVideoSendLostRate = videoSendLossText;
                            String finalAudioRecvLostRate = audioRecvLossText;
                            String finalVideoRecvLostRate = videoRecvLossText;
                            int finalAudioSendBandwidth = audioSendBandwidth;
                            int finalAudioRecvBandwidth = audioRecvBandwidth;
                            int finalVideoRecvBandwidth = videoRecvBandwidth;
                            int finalVideoSendBandwidth = videoSendBandwidth;
                            // TextViews may only be changed on the main thread, so all writes are
                            // posted there.
                            VideoNewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                @SuppressLint("SetTextI18n")
                                public void run() {
                                    sendAudioText.setText("" + finalAudioSendTotal);
                                    sendVideoText.setText("" + finalVideoSendTotal);
                                    receiveAudioText.setText("" + finalAudioRecvTotal);
                                    receiveVideoText.setText("" + finalVideoRecvTotal);
                                    lostSentAudioText.setText("" + finalAudioSendLost);
                                    lostSentVideoText.setText("" + finalVideoSendLost);
                                    lostReceiveAudioText.setText("" + finalAudioRecvLost);
                                    lostReceiveVideoText.setText("" + finalVideoRecvLost);
                                    lostRateSendAudioText.setText(finalAudioSendLostRate);
                                    lostRateSendVideoText.setText(finalVideoSendLostRate);
                                    lostRateReceiveAudioText.setText(finalAudioRecvLostRate);
                                    lostRateReceiveVideoText.setText(finalVideoRecvLostRate);
                                    // The current-rate row reads the fields when the Runnable
                                    // runs, not the values captured above.
                                    curLostRateSendAudioText.setText(audioSendLoss);
                                    curLostRateSendVideoText.setText(videoSendLoss);
                                    curLostRateReceiveAudioText.setText(audioRecvLoss);
                                    curLostRateReceiveVideoText.setText(videoRecvLoss);
                                    bandwidthSendAudioText.setText(finalAudioSendBandwidth + "kbps");
                                    bandwidthSendVideoText.setText(finalVideoSendBandwidth + "kbps");
                                    bandwidthReceiveAudioText.setText(finalAudioRecvBandwidth + "kbps");
                                    bandwidthReceiveVideoText.setText(finalVideoRecvBandwidth + "kbps");
                                    resolutionSendVideoText.setText(sendVideoResolution);
                                    resolutionReceiveVideoText.setText(recvVideoResolution);
                                    protocolSendAudioText.setText(audioSendProtocol);
                                    protocolSendVideoText.setText(videoSendProtocol);
                                    protocolReceiveAudioText.setText(audioRecvProtocol);
                                    protocolReceiveVideoText.setText(videoRecvProtocol);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String s) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Answers from the tracked flag, so it can differ from the Configuration between a request and
     * its onConfigurationChanged.
     */
    public boolean isPortrait() {
        return !landscape;
    }

    /**
     * Places the notice overlay from the cached box size. Portrait with portWidth 1080: right =
     * 0.28 * 1080 + 20 = 322, bottom 5. Landscape 1920 x 1080: right = 537.6 + 30 = 567, bottom =
     * 0.08 * 1080 = 86.
     */
    public void updateNoticeMargins() {
        int bottom, right;

        if (isPortrait()) {
            right = (int) (0.28 * portWidth + 20);
            bottom = 5;
        } else {
            right = (int) (0.28 * landWidth + 30);
            bottom = (int) (0.08 * landHeight);
        }
        setControlsMargin(right, bottom);
    }

    /**
     * onConfigurationChanged calls this before resizing, so no popup stays open across a rotation.
     */
    @Override
    public void dismissAllPopups() {
        if (dataPopup != null)
            dismissPopup(dataPopup);
        if (addAttendPopup != null)
            dismissPopup(addAttendPopup);
        if (addByAccountPopup != null)
            dismissPopup(addByAccountPopup);

        if (appointHostPopup != null)
            dismissPopup(appointHostPopup);
        if (sharePopup != null)
            dismissPopup(sharePopup);
        if (applicantPopup != null)
            dismissPopup(applicantPopup);
        if (noticePopup != null)
            dismissPopup(noticePopup);
        if (morePopup != null)
            dismissPopup(morePopup);
    }

    @Override
    public void showSlideNotice() {
        // The first-use flag is stored as false before showing, so the notice appears once; a
        // touch no child handles dismisses it.
        controller.saveSlideFirstShown(false);
        View slideView = getLayoutInflater().inflate(R.layout.popup_notice_slide, null, false);
        ImageView videoHandNotice = (ImageView) slideView.findViewById(R.id.video_hand_image);
        CommonUtils.startSlideAnimation(videoHandNotice, -0.5f);
        noticePopup = new PopupWindow(slideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        noticePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        noticePopup.showAtLocation(slideView, Gravity.CENTER, 0, 0);
        slideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(noticePopup);
                return false;
            }
        });
    }

    /**
     * Draws the stats panel at its current size into an ARGB_8888 bitmap. Bitmap.createBitmap
     * throws if the panel has zero width or height, as before it has been laid out.
     */
    public Bitmap captureDataBitmap() {
        Bitmap dataBit = Bitmap.createBitmap(dataRelative.getWidth(), dataRelative.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dataBit);
        dataRelative.draw(c);
        return dataBit;
    }

    @Override
    public File getScreenshotFile() {
        // saveBitmapToFile recycles the compressed copy it receives, so shareBitmap itself stays
        // usable.
        return saveBitmapToFile(compressBitmap(shareBitmap));
    }

    @Override
    public Bitmap getScreenshot() {
        // Returns a newly decoded compressed copy; shareBitmap must have been captured by
        // takeScreenshot first.
        return compressBitmap(shareBitmap);
    }

    @Override
    public void showChat() {
        Intent intent = new Intent(this, ChatroomActivity.class);
        intent.putExtra(conferenceBeanKey, controller.getConferenceInfo());
        // Opening the chat room counts as reading the messages: the dot is hidden and the flag
        // cleared.
        startActivity(intent);
        msgDotImage.setVisibility(View.GONE);
        hasNewMessage = false;
    }

    @Override
    public void hideInviteDialog() {
        // Closes the invite popup if it is open; otherwise nothing happens.
        Logger.tag(TAG).info("hideAddAttendersPopMenu");
            if (addAttendPopup != null && addAttendPopup.isShowing()) {
                addAttendPopup.dismiss();
            }
    }

    @Override
    public void hideCallDialog() {
        // Closes the account-entry popup if it is open.
        Logger.tag(TAG).info("hideCallPopMenu");
            if (addByAccountPopup != null && addByAccountPopup.isShowing()) {
                addByAccountPopup.dismiss();
            }
    }

    @Override
    public void hideSharePanel() {
        // Dismisses the statistics popup (dataPopup) through the null-safe helper.
        Logger.tag(TAG).info("hideVideoDataPopMenu");
            if (dataPopup != null) {
                dismissPopup(dataPopup);
            }
    }

    @Override
    public String getInputAccounts() {
        // Returns "" when the account popup was never opened, otherwise the trimmed text.
        return accountEdit != null ? accountEdit.getText().toString().trim() : "";
    }

    /**
     * Sample size from opts.outWidth and outHeight: landscape wider than 480 divides by width /
     * 480, portrait taller than 800 by height / 800, else 1. Example: 1920 x 1080 gives 4, 1080 x
     * 2400 gives 3, a square image 1. A size of -1 returns null. Any exception leaves the result
     * null unless decoding already succeeded.
     */
    public Bitmap decodeSharePicture(BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        try {
            ContentResolver resolver = getContentResolver();
            InputStream inputStream = resolver.openInputStream(pictureUri);
            int width = opts.outWidth;
            int height = opts.outHeight;
            if (width == -1 || height == -1) {
                return null;
            }
            int inSampleSize = (width > height && width > 480) ? (int) (width / 480f) : (width < height && height > 800) ? (int) (height / 800f)
                    : 1;
            if (inSampleSize <= 0)
                inSampleSize = 1;
            opts.inSampleSize = inSampleSize;
            opts.inDither = true;
            // RGB_565 with dithering uses two bytes per pixel instead of four.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
            inputStream.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a full-quality JPEG named by the current time in milliseconds, on
     * external storage when mounted, else in the app's files directory, under
     * Constants.SHARE_PICTURE_DIR. It then asks the media scanner to index the file.
     */
    public File saveBitmapToFile(Bitmap bitmap) {
        int quality = 100;
        File picFile = null;
        String fileDir;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            fileDir = Environment.getExternalStorageDirectory() + "";
        } else {
            fileDir = getFilesDir() + File.separator;
        }
        fileDir = fileDir + Constants.SHARE_PICTURE_DIR;
        File dirFile = new File(fileDir);
        if (!dirFile.exists()) {
            // mkdir creates only the last directory level.
            dirFile.mkdir();
        }
        picFile = new File(fileDir, System.currentTimeMillis() + ".jpg");
        if (picFile.exists()) {
            picFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(picFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            // The bitmap is recycled after writing, so callers must not draw or compress it again.
            bitmap.recycle();
            Intent intent;
            // From Android N on, the scan intent carries a FileProvider content URI instead of a
            // file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri;
                uri = FileProvider.getUriForFile(this, "com.pelderex.webrtcclient.provider", picFile);

                intent.setData(uri);
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picFile));
            }
            this.sendBroadcast(intent);
            MediaScannerConnection.scanFile(this, new String[]{picFile.getPath()}, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back picFile whether or not the write succeeded; I/O
            // exceptions are only printed.
            return picFile;
        }
    }

    @Override
    public void onZoom(float scale, float originX, float originY) {

        // Scaling pivots on the pinch point, so the content under the fingers stays in place.
        zoomLayout.setPivotX(originX);
        zoomLayout.setPivotY(originY);
        zoomLayout.setScaleX(scale);
        zoomLayout.setScaleY(scale);

    }

    @Override
    public void setNoticeVisibility(int visibility) {
        if (noticeRelative != null) {
            noticeRelative.setVisibility(visibility);
        }
    }

    @Override
    public void setDurationText(String time) {
        // Both labels are written only when both orientations' views are bound.
        if (timeText != null && timePortText != null) {
            timeText.setText(time);
            timePortText.setText(time);
        }
    }

    @Override
    public void setApplicants(ArrayList<Applicant> added, ArrayList<Applicant> list) {
        // Both lists are replaced with added; the count label uses the size of list, and the bulk
        // buttons are enabled only when added has entries.
        applicants.clear();
        applicants.addAll(added);
        applicantsBackup.clear();
        applicantsBackup.addAll(added);

        if (applicantNumText != null && applicantsBackup != null)
            applicantNumText.setText(String.format(getResources().getString(R.string.str_current_applicant), "" + list.size()));
        if (allAgreeText != null && allDisagreeText != null) {
            if (applicantsBackup != null && applicantsBackup.size() == 0) {
                allAgreeText.setTextColor(getResources().getColor(R.color.cci_777));
                allDisagreeText.setTextColor(getResources().getColor(R.color.cci_777));
                allAgreeText.setClickable(false);
                allDisagreeText.setClickable(false);
            } else {
                allAgreeText.setTextColor(getResources().getColor(R.color.cciblue));
                allDisagreeText.setTextColor(getResources().getColor(R.color.cci_ff4824));
                allAgreeText.setClickable(true);
                allDisagreeText.setClickable(true);
            }
        }
        if (applicantAdapter != null)
            applicantAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStompMessage(JSONObject json) {
        // Posted to the main thread because it changes views. Meeting info is loaded first, then
        // the online count is updated if the key is present; JSON errors are printed.
        runOnUiThread(() -> {
            try {
                controller.loadMeetingInfo(json);
                if (CommonUtils.hasKey(json, "onlineTerminalAmount")) {
                    updateOnlineCount(json.getInt("onlineTerminalAmount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onSharingChanged(boolean isSharing) {
        // Ignored unless a presentation or picture share is active and the screen is landscape.
        if (!(MyApplication.getInstance().isDataVideoActive() || controller.isSharingPic()) || isPortrait()) {
            return;
        } else if (isSharing) {
            showSharingView();
        } else {
            showNoSharingView();
        }
    }

    @Override
    public boolean isSlideNoticePending() {
        return slideNoticePending;
    }

    @Override
    public void agreeClick(View view) {
        // The action string is passed as-is to the controller; disagreeClick sends "refused".
        controller.handleApplicantAction(view, "accepted");
    }

    @Override
    public void scheduleHideControls(int seconds) {
        // Chooses the hide routine for the tracked orientation; both use the same pending task.
        if (isPortrait()) {  //竖屏
            schedulePortHide(seconds);
        } else {
            scheduleHideLand(seconds);
        }
    }

    @Override
    public void showMessage(String toastText) {
        CommonUtils.showToast(VideoNewActivity.this, toastText);
    }

    @Override
    public void setUndoApplicants(ArrayList<Applicant> applicants) {
        // The request badge shows the count only for a host with at least one pending request;
        // otherwise it is cleared and hidden in both layouts.
        if (applicants != null && applicants.size() > 0 && isHost) {
            speakNumText.setVisibility(View.VISIBLE);
            speakNumText.setText("" + applicants.size());
            speakNumPortText.setVisibility(View.VISIBLE);
            speakNumPortText.setText("" + applicants.size());
        } else {
            speakNumText.setText("");
            speakNumPortText.setText("");
            speakNumText.setVisibility(View.GONE);
            speakNumPortText.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateMeetingInfo(JSONObject json) {
        // Recording state comes from the controller; the indicators blink while recording and the
        // blink is cleared when they hide.
        if (controller.isRecording()) {
            recordingText.setVisibility(View.VISIBLE);
            recordingImage.setVisibility(View.VISIBLE);
            startBlink(recordingImage);
            recordingTextPort.setVisibility(View.VISIBLE);
            recordingImagePort.setVisibility(View.VISIBLE);
            startBlink(recordingImagePort);
        } else {
            recordingText.setVisibility(View.GONE);
            recordingImage.setVisibility(View.GONE);
            stopBlink(recordingImage);
            recordingTextPort.setVisibility(View.GONE);
            recordingImagePort.setVisibility(View.GONE);
            stopBlink(recordingImagePort);
        }
    }

    @Override
    public void setSlideNoticePending(boolean pending) {
        this.slideNoticePending = pending;
    }

    /**
     * Pushes speaker, video and mic mute states and the self-view placement to the SDK; the self
     * view is closed whenever the camera is muted.
     */
    @Override
    public void applySelfViewState() {
        sdk.muteSelfSpeaker(controller.isFirstRun());
        sdk.muteSelfVideo(controller.isVideoMuted());
        sdk.muteSelfMicPhone(controller.isMicMuted());
        sdk.moveSelfView(72, 72, 25, 25);
        sdk.closeSelfView(controller.isVideoMuted());
    }

    @Override
    public void showToast(int resourceId) {
        CommonUtils.showToast(VideoNewActivity.this, getResources().getString(resourceId));
    }

    @Override
    public void setCheckedIn(boolean checkedIn) {
    }

    public void checkLocalVideoViewState(View videoView) {
    }

    @Override
    public void updateOnlineCount(int onlineCount) {
        // A count of 0 or less hides the members badge in both layouts.
        if (onlineCount > 0) {
            membersNumText.setText("" + onlineCount);
            membersNumText.setVisibility(View.VISIBLE);
            membersNumPortText.setText("" + onlineCount);
            membersNumPortText.setVisibility(View.VISIBLE);
        } else {
            membersNumText.setVisibility(View.GONE);
            membersNumPortText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMemberList(final boolean toMeeting) {

        /**
         * the floating window needs the overlay permission
         */
        if (!PermissionUtils.hasFloatPermission(this)) {
            // Without the overlay permission the user is told and asked for it; nothing else
            // happens until the next attempt.
            CommonUtils.showToast(VideoNewActivity.this, getResources().getString(R.string.str_permission_float));
            PermissionUtils.requestFloatPermission(this);
        } else {
            Logger.tag(TAG).debug("askForPermission1");
            // showFloatWindow finishes this activity, but finish takes effect later, so meeting
            // control can still be opened here.
            showFloatWindow();
            if (toMeeting) {
                goMeetingControlActivity();
            }
        }
    }

    @Override
    public void disagreeClick(View view) {
        controller.handleApplicantAction(view, "refused");
    }

    @Override
    public void showTipsIfFirst() {
        // The preference defaults to true, so the overlay shows on first use; the bars hide at
        // once, the margins follow the video box, and the controller stores false so it does not
        // return.
        if (prefs.getBoolean(getString(R.string.PREF_VIDEO_TIPS_ISFIRST), true)) {
            noticeRelative.setVisibility(View.VISIBLE);
            updateNoticeMargins();
            scheduleHideControls(0);
            controller.saveTipsFirstShown(false);
        } else {
            noticeRelative.setVisibility(View.GONE);
        }
    }

    public void refreshPresentation() {
        // A null presentation leaves whatever the images already show.
        if (sdk.getPresentation() != null) {
            if (pstImage != null) {
                pstImage.setImageBitmap(sdk.getPresentation());
            }
            if (pstPortImage != null) {
                pstPortImage.setImageBitmap(sdk.getPresentation());
            }
        }
    }

    @Override
    public void sharePicture() {
        // The flag is set first, so showSharingView and later checks treat the picture as on
        // screen.
        controller.setSharingPic(true);

        String tmppath = getCacheDir().getAbsolutePath() + "/cciwebrtcsharepic.jpg";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes from pictureUri with fresh Options; a failed decode gives null and clears both
        // images.
        Bitmap bitmap = decodeSharePicture(opts);
        pstImage.setImageBitmap(bitmap);
        pstPortImage.setImageBitmap(bitmap);
        // As in refreshPresentation, a null presentation does not clear the picture.
        if (sdk.getPresentation() != null) {
            pstImage.setImageBitmap(sdk.getPresentation());
            pstPortImage.setImageBitmap(sdk.getPresentation());
        }
        showSharingView();
    }

    @Override
    public void startSharePic() {
        // The chosen image comes back to onActivityResult under REQUEST_SHARE_PICTURE.
        MyApplication.getInstance().notifyBackground = false;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "请选择共享图片"), Constants.REQUEST_SHARE_PICTURE);
    }

    @Override
    public void stopSharePic() {
        // Stops the SDK presentation, clears the app-wide flag, restores the video layout, and
        // only then clears the controller's picture flag.
        sdk.stopSharePresentation();
        MyApplication.getInstance().setDataVideoActive(false);
        showNoVideo();
        controller.setSharingPic(false);
    }

    @Override
    public void showNoSharingView() {
        // Audio-only hides every video area and the notice; otherwise the video surface returns
        // and the tips may show. The sidebar highlight moves to the share side.
        if (controller.isAudioOnly()) {
            pstImage.setVisibility(View.GONE);
            pstPortImage.setVisibility(View.GONE);
            videoSurface.setVisibility(View.GONE);
            noticeRelative.setVisibility(View.GONE);
            hideVideoView();
        } else {
            pstPortImage.setVisibility(View.GONE);
            pstImage.setVisibility(View.GONE);
            videoSurface.setVisibility(View.VISIBLE);
            showTipsIfFirst();
        }
        setVideoOnTop();
        if (bottomLandLayout != null && bottomLandLayout.getVisibility() == View.VISIBLE)
            indicatorLayout.setVisibility(View.VISIBLE);
        leftText.setTextColor(getResources().getColor(R.color.cciwhite_trans));
        leftImage.setImageDrawable(getResources().getDrawable(R.drawable.slide_video_gray));
        rightText.setTextColor(getResources().getColor(R.color.cciwhite));
        rightImage.setImageDrawable(getResources().getDrawable(R.drawable.slide_share));
    }

    @Override
    public void showSharingView() {
        // In landscape the land image replaces the video surface and the notice, and the slide
        // notice may show; in portrait only the image visibilities change, leaving the surface as
        // it was.
        if (controller.isAudioOnly()) {
            if (!isPortrait()) {//横屏
                checkSlideFirstShown();
                setNoticeVisibility(View.GONE);
                pstPortImage.setVisibility(View.GONE);
                pstImage.setVisibility(View.VISIBLE);
                videoSurface.setVisibility(View.GONE);
                videoSurface.getVisibility();
            } else {  //竖屏

                pstPortImage.setVisibility(View.VISIBLE);
                pstImage.setVisibility(View.GONE);

            }
        } else {
            if (!isPortrait()) {//横屏
                checkSlideFirstShown();
                setNoticeVisibility(View.GONE);
                pstPortImage.setVisibility(View.GONE);
                pstImage.setVisibility(View.VISIBLE);
                videoSurface.setVisibility(View.GONE);
            } else {  //竖屏
                pstPortImage.setVisibility(View.VISIBLE);
                pstImage.setVisibility(View.GONE);
            }
        }

        setVideoOnTop();
        if (bottomLandLayout != null && bottomLandLayout.getVisibility() == View.VISIBLE) {
            indicatorLayout.setVisibility(View.VISIBLE);
        }

        // Highlights the video side of the sidebars, the reverse of showNoSharingView.
        leftText.setTextColor(getResources().getColor(R.color.cciwhite));
        leftImage.setImageDrawable(getResources().getDrawable(R.drawable.slide_video));
        rightText.setTextColor(getResources().getColor(R.color.cciwhite_trans));
        rightImage.setImageDrawable(getResources().getDrawable(R.drawable.slide_share_gray));
    }

    @Override
    public void updateMicIcon() {

        // The landscape icon is set if bound; a missing portrait icon ends the method early.
        if (controller.isMicMuted()) {
            if (micImage != null) {
                micImage.setImageResource(R.drawable.tabble_mk_close);
            }
            if (micImagePort == null)
                return;
            micImagePort.setImageResource(R.drawable.tabble_mk_close);
        } else {
            if (micImage != null) {
                micImage.setImageResource(R.drawable.tabble_mk);
            }
            if (micImagePort == null)
                return;
            micImagePort.setImageResource(R.drawable.tabble_mk);
        }
    }

    @Override
    public void updateVideoIcon() {
        // The camera switch buttons hide while video is muted; switchView and switchPortView must
        // already be bound.
        if (controller.isVideoMuted()) {
            if (videoImage != null) {
                videoImage.setImageResource(R.drawable.tabble_sxt_close);
            }
            if (videoImagePort != null) {
                videoImagePort.setImageResource(R.drawable.tabble_sxt_close);
            }

            switchView.setVisibility(View.GONE);
            switchPortView.setVisibility(View.GONE);

        } else {
            if (videoImage != null) {
                videoImage.setImageResource(R.drawable.tabble_sxt);
            }
            if (videoImagePort != null) {
                videoImagePort.setImageResource(R.drawable.tabble_sxt);
            }

            switchView.setVisibility(View.VISIBLE);
            switchPortView.setVisibility(View.VISIBLE);

        }
    }

    public void prepareVideoUnmute() {
    }

    @Override
    public void refreshSpeakerIcon() {
        // Same pattern as updateMicIcon: landscape icon if bound, then return early without a
        // portrait icon.
        if (controller.isSpeakerOn()) {
            if (speakerImage != null)
                speakerImage.setImageResource(R.drawable.tabble_syin);
            if (speakerImagePort == null)
                return;
            speakerImagePort.setImageResource(R.drawable.tabble_syin);
        } else {
            if (speakerImage != null)
                speakerImage.setImageResource(R.drawable.tabble_syin_close);
            if (speakerImagePort == null)
                return;
            speakerImagePort.setImageResource(R.drawable.tabble_syin_close);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The picked picture's path is resolved and posted to the SDK; displaying it is left to
        // sharePicture.
        if (requestCode == Constants.REQUEST_SHARE_PICTURE && resultCode == RESULT_OK && null != intent) {
            pictureUri = intent.getData(); //获取系统返回的照片的Uri
            picturePath = pictureUri.getPath();//获取照片路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                picturePath = FileUtils.getPath(this, pictureUri);
            } else {
                if (pictureUri != null) {
                    String shotPathUri = pictureUri.toString();
                    // Before KitKat, the first ten characters of the URI string are dropped and
                    // pictures whose rest starts with this gallery prefix are skipped.
                    String access = shotPathUri.substring(10, shotPathUri.length());
                    if (access.startsWith("com.sec.android.gallery3d")) {
                        Logger.tag(TAG).warn("It's auto backup pic shotPath:" + shotPathUri);
                        return;
                    }
                }

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The path is read from the DATA column of the first row; a null cursor keeps the
                // URI path.
                Cursor cursor = getContentResolver().query(pictureUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }
            }
            try {
                // Errors from posting the presentation are printed and otherwise ignored.
                sdk.postPresentation(picturePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((requestCode == Constants.REQUEST_CHOOSE_CONTACT && resultCode == Constants.RESULT_CONFIRM) && null != intent) {
            // Each chosen contact becomes an invited member, addressed by its groups (when not
            // empty or "[]"), else its email, else its mobile; a contact with none of these gets
            // no address.
            ArrayList<Contact> resultList = (ArrayList<Contact>) intent.getExtras().get(Constants.EXTRA_RESULT_LIST);
            ArrayList<ConferenceMember> dialList = new ArrayList<>();
            for (Contact result : resultList) {
                ConferenceMember member = new ConferenceMember();
                member.setName(result.getName());
                if (!CommonUtils.isEmpty(result.getGroups()) && !"[]".equals(result.getGroups())) {
                    member.setAddress(result.getGroups());
                } else if (!CommonUtils.isEmpty(result.getEmail())) {
                    member.setAddress(result.getEmail());
                } else if (!CommonUtils.isEmpty(result.getMobile())) {
                    member.setAddress(result.getMobile());
                }
                member.setInvited(true);
                dialList.add(member);
            }
            // Calls the chosen terminals through the controller from the JSON built for the member
            // list.
            controller.callTerminals(controller.buildParticipantJson(dialList));
            // Chosen contacts are notified only for a logged-in user. Guests still
            // get the invitation.
            if (app.getLoginStatus()) {
                controller.noticeTerminals(resultList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The bars hide at once and the controller decides how to hang up; super is not called, so
        // back does not finish the activity directly.
        scheduleHideControls(0);
        controller.onHangUp();
    }

    @Override
    public void onClick(View view) {
        // Every view here that registers this activity as listener ends up in the controller's
        // click handling.
        controller.onClick(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Popups close first; the views are then resized for the tracked orientation before
        // updateNoticeMargins reads the new box size.
        dismissAllPopups();
        resizeVideoView(videoSurface);
        resizeVideoView(pstImage);
        resizeVideoView(pstPortImage);
        refreshSizes();
        updateNoticeMargins();
        // With the tips overlay visible the bars hide at once, otherwise after the default delay.
        if (noticeRelative != null && noticeRelative.getVisibility() == View.VISIBLE)
            scheduleHideControls(0);
        else
            scheduleHideControls(Constants.CONTROLS_HIDE_DELAY);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoRelative != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoRelative.getLayoutParams();
                params.bottomMargin = CommonUtils.dip2px(this, 10.0f);

            }
            if (pstPortImage != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pstPortImage.getLayoutParams();
                // In portrait the portrait presentation image is 210 dp high.
                params.height = CommonUtils.dip2px(this, 210.0f);
                pstPortImage.setLayoutParams(params);
                Logger.tag(TAG).log(pstPortImage.getHeight());
            }
            setLayoutVisibility(View.GONE, View.VISIBLE);
            // During a share, the land image is hidden, showNoSharingView restores the video side,
            // and the portrait image is shown again after it, so portrait shows the share below
            // the video.
            if (app.isDataVideoActive() || controller.isSharingPic()) {
                if (pstImage != null)
                    pstImage.setVisibility(View.GONE);
                showNoSharingView();
                pstPortImage.setVisibility(View.VISIBLE);
            }
            // The page indicator is never left visible in portrait.
            if (indicatorLayout != null && indicatorLayout.getVisibility() == View.VISIBLE)
                indicatorLayout.setVisibility(View.INVISIBLE);
        } else {
            if (videoRelative != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoRelative.getLayoutParams();
                params.bottomMargin = 0;
            }
            if (pstPortImage != null) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pstPortImage.getLayoutParams();
                // In landscape the portrait image is stretched to the full display height before
                // the swap below.
                params.height = metrics.heightPixels;
                pstPortImage.setLayoutParams(params);
                Logger.tag(TAG).log(pstPortImage.getHeight());
            }
            if (controller.isSharingPic() || app.isDataVideoActive()) {
                // landSharePending chooses whether landscape opens on the share or on the video.
                if (!landSharePending) {
                    showSharingView();
                } else {
                    showNoSharingView();
                }
            }
            setLayoutVisibility(View.VISIBLE, View.GONE);
            // The indicator shows while the portrait image is still visible; then that image is
            // swapped for the landscape one.
            if (indicatorLayout != null && pstPortImage.getVisibility() == View.VISIBLE)
                indicatorLayout.setVisibility(View.VISIBLE);
            if (pstPortImage != null && pstPortImage.getVisibility() == View.VISIBLE) {
                pstPortImage.setVisibility(View.GONE);
                pstImage.setVisibility(View.VISIBLE);
            }
        }
        // The base class is told last, after the layout has been adjusted.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is set up before super.onCreate; the controller, SDK and preferences are all
        // ready before initViews, which reads them.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        Logger.tag(TAG).info("Created");
        instance = this;
        controller = new VideoPresenter(this, this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);
        // The starting value of the tracked flag comes from the Configuration; afterwards only the
        // orientation listener changes it.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        initOrientationListener();
        boolean headphonePlugged;
        app = MyApplication.getInstance();
        sdk = app.getSdk();
        prefs = getSharedPreferences(getString(R.string.PREF_VIDEO_TIPS), Context.MODE_PRIVATE);
        slideFirstShown = prefs.getBoolean(getString(R.string.PREF_VIDEO_SLIDE_ISFIRST), true);
        // finish only marks the activity for closing; the rest of onCreate, including initViews,
        // still runs.
        if (!sdk.isLoggedIn()) {
            VideoNewActivity.this.finish();
        }
        controller.readIntentData(getIntent());
        initViews();

        // Speaker output is turned on only when neither a wired headset nor a connected Bluetooth
        // headset is found.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadsetOn = am.isWiredHeadsetOn();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter.
        boolean isBluetoothConnected = mBluetoothAdapter != null
                && BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        headphonePlugged = isWiredHeadsetOn || isBluetoothConnected;
        controller.setHeadsetPlugged(headphonePlugged);
        controller.setSpeakerOn(!headphonePlugged);
        controller.setSpeakerphone(this, controller.isSpeakerOn());
        // The timer starts after the views exist, since setDurationText writes into them.
        controller.startTimer();

        refreshCallControlsState();
        controller.fetchSessionId();

        // Check-in is judged only for a logged-in user in a conference that uses check-in.
        if (MyApplication.getInstance().getLoginStatus() && controller.getConferenceInfo().isCheckIn()) {
            controller.judgeCheckIn();
        } else {
            setCheckedIn(false);
        }
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Logger.tag(TAG).debug("created end");
    }

    @Override
    protected void onDestroy() {
        Logger.tag(TAG).info("onDestroy begin");
        // Dismissed before the controller is torn down so no dialog outlives the window.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        controller.onDestroy();
        if (orientationListener != null)
            orientationListener.disable();
        // Clearing the static reference stops getInstance from returning a destroyed activity.
        instance = null;
        Logger.tag(TAG).info("onDestroy end");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        // Going to the background opens the float window when the overlay permission is held;
        // other event types are ignored.
        switch (event.getType()) {
            case APP_BACKGROUND:
                if (PermissionUtils.hasFloatPermission(this)) {
                    showFloatWindow();
                }
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume keys change the voice-call stream with the system UI and are consumed; other keys
        // get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.tag(TAG).info("onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which the controller reads before the
        // icons and tips are refreshed.
        setIntent(intent);
        controller.readIntentData(getIntent());
        updateVideoIcon();
        updateMicIcon();
        refreshSpeakerIcon();
        if (!controller.isVideoMuted()) {
            showTipsIfFirst();
        } else {
            if (noticeRelative != null) {
                noticeRelative.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        Logger.tag(TAG).info("onPause");
        // Receivers are registered in onResume and unregistered here, so they run only while the
        // screen is in front.
        controller.unregisterReceivers(this);
        super.onPause();
        // Only the appoint-host popup is dismissed and dropped on pause; the other popups stay.
        if (appointHostPopup != null && appointHostPopup.isShowing()) {
            appointHostPopup.dismiss();
            appointHostPopup = null;
        }
        try {
            if (null != videoSurface) {
                // GLSurfaceView must be paused and resumed along with the activity; errors are
                // printed.
                videoSurface.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.tag(TAG).info("onPause end");
        // The page end here pairs with the page start in onResume under the same name.
        MobclickAgent.onPageEnd("join_meet_duration");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is locked to the tracked orientation; later rotations come only from the
        // orientation listener's requests.
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        controller.registerReceivers(this);
        Logger.tag(TAG).info("onResume");
        try {
            if (null != videoSurface) {
                videoSurface.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onPageStart("join_meet_duration");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.tag(TAG).info("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        Logger.tag(TAG).info("onStop");
        super.onStop();
    }

    @Override
    public void closeActivity() {
        Logger.tag(TAG).debug("closeActivity");
        // finish takes effect after the caller returns, so code after closeActivity still runs.
        VideoNewActivity.this.finish();
        Logger.tag(TAG).debug("closeActivity end");
    }

    @Override
    public void refreshCallControlsState() {
        // Host state is refreshed first; a non-host has any speak request flag cleared, and a host
        // hides hintLayout if it is bound.
        refreshHostState();
        if (!isHost) {
            if (controller.isSpeakingRequested()) {
                controller.setSpeakingRequested(false);
            }
        } else {
                if (CommonUtils.isEmpty(controller.getConferenceInfo().getCreatorId())) {
                    if (hintLayout != null) {
                        hintLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (hintLayout != null) {
                        hintLayout.setVisibility(View.GONE);
                    }
                }
        }
        // Marks the conference info as consumed after the controls have been updated from it.
        controller.getConferenceInfo().setChanged(false);
    }

    @Override
    public void hideApplyProgress() {
        // Re-enables the hand-raise item the next time the more menu is built.
        speakRequestDisabled = false;
    }

    @Override
    public void showApplyProgress() {
        // Disables the hand-raise item the next time the more menu is built.
        speakRequestDisabled = true;
    }

    @Override
    public void onIntentDataLoaded() {
    }

    @Override
    public void showPhoneIn() {
        // Keeps only the part before "@", so "12345@host" becomes "12345". A host gets the host
        // PIN, others the guest PIN, and an empty PIN switches to the message without PIN.
        String number = controller.getConferenceInfo().getNumber();
        if (number.contains("@")) {
            number = number.split("@")[0];
        }
        String pin = "";
        if (isHost) {
            pin = controller.getConferenceInfo().getMcPin();
        } else {
            pin = controller.getConferenceInfo().getGuestPin();
        }
        String msg = String.format(getResources().getString(R.string.str_attend_meeting_by_phone), number, pin);
        if (CommonUtils.isEmpty(pin)) {
            msg = String.format(getResources().getString(R.string.str_attend_meeting_by_phone_nopin), number);
        }
        final String dialMessage = msg;
        new android.app.AlertDialog.Builder(VideoNewActivity.this).setPositiveButton(R.string.str_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The whole message text is handed to callPhone when the user taps call.
                CommonUtils.callPhone(dialMessage, getApplicationContext());
            }
        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage(msg).show();
    }

    @Override
    public boolean isTipsShowing() {
        // True only when the tips overlay is bound and visible.
        return noticeRelative != null && noticeRelative.getVisibility() == View.VISIBLE;
    }

    @Override
    public void toggleControlBar() {
        // Toggles the bars of the tracked orientation; each show routine hides them if they are
        // already up.
        if (isPortrait()) {  //竖屏
            showControlsPort();
        } else {
            showControlsLand();
        }
    }

    @Override
    public void onHeadsetStateChanged() {
        // The speaker icon follows controller.isSpeakerOn(), which the controller updates for
        // headset changes.
        refreshSpeakerIcon();
    }

    @Override
    public void switchToFloat() {
        // The loading dialog closes first; the camera buttons are then enabled in audio-only mode
        // and disabled, with the surface hidden, otherwise.
        DialogUtils.dismissDialog(this.loadingDialog);
        prepareVideoUnmute();
        if (controller.isAudioOnly()) {
            enableVideoButtons();
        } else {
            hideVideoView();
            disableVideoButtons();
        }
    }

    @Override
    public void onAudioModeChanged() {
        // The camera buttons follow the new mode: disabled in audio-only mode, enabled with the
        // video shown otherwise.
        DialogUtils.dismissDialog(this.loadingDialog);
        if (controller.isAudioOnly()) {
            disableVideoButtons();
        } else {
            enableVideoButtons();
        }
    }

    @Override
    public void hideMorePanel() {
        // Closes the more menu in either orientation; both variants use morePopup.
        dismissPopup(morePopup);
    }

    /**
     * The apply list is the applicant popup.
     */
    @Override
    public boolean isApplyListShowing() {
        // False until showSpeakControl has created the popup.
        return applicantPopup != null && applicantPopup.isShowing();
    }

    @Override
    public void setApplyListVisibility(int visibility) {
        // Only hiding is supported; a request to show does nothing, since showSpeakControl builds
        // the popup.
        if (visibility != View.VISIBLE) {
            dismissPopup(applicantPopup);
        }
    }

    @Override
    public boolean isSoftInputShowing() {
        return softInputShowing;
    }

    @Override
    public void hideSoftInput() {
        // Uses the decor view's window token, so the keyboard closes whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void setSoftInputShowing(boolean showing) {
        // Written by the controller; read back through isSoftInputShowing.
        softInputShowing = showing;
    }

    /**
     * The host accepted this participant's request to speak, so it is no longer pending.
     */
    @Override
    public void onSpeakingAccepted() {
        controller.setSpeakingRequested(false);
    }

    /**
     * The remote presentation ended: the video takes its place again.
     */
    @Override
    public void onDataVideoStopped() {
        MyApplication.getInstance().setDataVideoActive(false);
        refreshRemoteVideo();
    }

    /**
     * Nothing to redraw: the statistics panel samples the connection every second already.
     */
    @Override
    public void updateQuality() {
    }
}
