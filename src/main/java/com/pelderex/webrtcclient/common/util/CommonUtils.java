/*
 * Static helpers for the screens: window setup, toasts, text and address checks, avatar loading,
 * intents, keyboard and network checks, settings encryption, account names and looping animations.
 * Their only shared state is lastClickTime, which every caller of isFastClick uses.
 */
package com.pelderex.webrtcclient.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small helpers shared by the screens.
 */
public class CommonUtils {

    /**
     * Window setup every screen runs in onCreate: portrait, status bar in the title bar's colour.
     */
    public static void initWindow(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String text) {
        // Also treats the literal text "null" as empty, so a value turned into the text "null"
        // counts as missing.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    /**
     * Loads an image into the view under a Picasso tag; with no address the view keeps its default
     * head and the name view, if given, stays visible.
     */
    public static void loadAvatar(String url, String tag, ImageView imageView, TextView nameView) {
        // With no address, the view gets the default head and nameView is left as it is.
        if (isEmpty(url)) {
            imageView.setImageResource(R.drawable.default_head);
            return;
        }
        if (nameView != null) {
            // A picture is coming, so any initials in the name view are cleared.
            nameView.setText("");
        }
        // The tag lets callers pause or cancel these loads as a group. The placeholder shows until
        // the image arrives, and also stays if the load fails.
        Picasso.with(imageView.getContext()).load(url).tag(tag).placeholder(R.drawable.default_head).into(imageView);
    }

    /**
     * Saves the bitmap to the gallery and says where.
     */
    public static void saveBitmap(Bitmap bitmap, Context context) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "head_" + System.currentTimeMillis(), null);
        // insertImage returns null when the write fails; that is what picks the failure message.
        showToast(context, context.getString(url == null ? R.string.str_save_failed : R.string.str_save_success));
    }

    /** Shows the message for about the given time: a long toast from 3.5 seconds on, else a short one. */
    public static void showToast(Context context, String message, long durationMillis) {
        // 3500 ms picks a long toast; 3000 ms picks a short one. The toast cannot show for any
        // other length.
        Toast.makeText(context, message, durationMillis >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** A toast for code that has no context at hand. */
    public static void showMessage(String message) {
        showToast(MyApplication.getInstance(), message);
    }

    /** Empty, "null", or only white space. */
    public static boolean isBlank(String text) {
        // Trimming first means that "   " and " null " also count as blank.
        return text == null || isEmpty(text.trim());
    }

    /** Whether the object has the key, whatever its value (JSON null included). */
    public static boolean hasKey(JSONObject object, String key) {
        return object != null && object.has(key);
    }

    /** Whether the object has the key with a value other than JSON null. */
    public static boolean hasValue(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    public static int dip2px(Context context, float dp) {
        // Rounded to the nearest pixel: 16 dp on a density-2 screen gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void callPhone(String number, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK is set because the context may be an application or service context, and
        // starting an activity from one of those needs the flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Hides the soft keyboard that is open for the view's window. */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** A telephone number: digits, optionally after a "+", 6 to 15 of them. */
    public static boolean isPhone(String text) {
        // The whole text must match and no spaces are allowed. "+123456" passes, while "12345"
        // (five digits) and "123 456" fail.
        return text != null && text.matches("\\+?\\d{6,15}");
    }

    private static final Pattern SIP_ADDRESS = Pattern.compile("(sip:)?[\\w.%+-]+@[A-Za-z0-9.-]+(:\\d+)?");

    /** A SIP address: user@host, optionally with "sip:" before it and a port after it. */
    public static boolean isSipAddress(String text) {
        return text != null && SIP_ADDRESS.matcher(text.trim()).matches();
    }

    /** A terminal number that can't be called: empty, or neither plain digits nor a SIP address. */
    public static boolean isInvalidNumber(String number) {
        // A number is callable if its trimmed text is all digits or a SIP address. " 1001 " is
        // valid, "abc" is invalid, and "" is invalid through isBlank.
        return isBlank(number) || !(number.trim().matches("\\d+") || isSipAddress(number));
    }

    /**
     * One timestamp for the whole app, so a recent click on any button also blocks a quick click
     * on a different button.
     */
    private static long lastClickTime = 0;

    /** Whether this click comes less than the given seconds after the last one that got through. */
    public static boolean isFastClick(int seconds) {
        long now = System.currentTimeMillis();
        // Multiplying by 1000L keeps the sum in long arithmetic. With seconds = 1, a click 600 ms
        // after the last accepted one is reported as fast.
        if (now - lastClickTime < seconds * 1000L) {
            return true;
        }
        // Only accepted clicks move the mark, so a run of quick taps cannot keep pushing the
        // window forward.
        lastClickTime = now;
        return false;
    }

    /**
     * Whether the signed-in user has an account on the media server (an SDK account name): such
     * users get the name bar with that name and the newer "use and grasp" guide.
     */
    public static boolean isNewUser(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // Any value other than empty or "null" counts as having an account.
        return !isEmpty(app.getContactManager().getSdk());
    }

    /** Voice control listens through the microphone, so it is offered only on devices with one. */
    public static boolean isVoiceControlAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /** Sets the field up for a secret: hidden characters, no suggestions. */
    public static void configurePasswordEdit(EditText editText) {
        // Both calls are needed: the input type keeps the keyboard from suggesting words, and the
        // transformation hides the characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * 16 bytes, so AES-128. Changing these bytes makes every value already stored unreadable.
     */
    private static final byte[] STORE_KEY = "pelderex-webrtc!".getBytes(StandardCharsets.UTF_8);

    /** Encrypts text for keeping in the app's settings (AES), as Base64. */
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(STORE_KEY, "AES"));
        // NO_WRAP keeps the Base64 on one line, and decrypt must use the same flag to read it
        // back.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Reverses encrypt. */
    public static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(STORE_KEY, "AES"));
        // Input that was not made by encrypt with this key fails with an exception instead of
        // returning text.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /** The user id as a name the call server accepts: URL-safe Base64 of its UTF-8 bytes. */
    public static String encodeId(String id) {
        // String.valueOf turns a null id into the text "null". URL-safe letters without padding
        // turn "ab" into "YWI".
        return Base64.encodeToString(String.valueOf(id).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }

    /**
     * The person-to-person call account of the user with this id: the name that user signs in to
     * the call service with (see encodeId).
     */
    public static String toAccountAddress(String id) {
        // Another user's account name is worked out locally from their id, with no server lookup.
        return encodeId(id);
    }

    /** Makes the notice image blink, so it draws the eye. */
    public static void animateNoticeImage(ImageView imageView) {
        // Fades to 20% opacity over 600 ms and back, without end, until the view's animation is
        // cleared.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(600);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(blink);
    }

    /** Slides the image sideways by the fraction of its width and back, over and over. */
    public static void startSlideAnimation(ImageView imageView, float widthFraction) {
        // The offset is a fraction of the view's own width: 0.5 on a 100 px view moves it 50 px
        // and back every 800 ms.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, widthFraction, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(800);
        slide.setRepeatMode(Animation.REVERSE);
        slide.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(slide);
    }
}
