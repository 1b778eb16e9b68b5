/*
 * Turns meeting invitations, links and pictures into intents for other apps. Text goes out by SMS,
 * e-mail or ACTION_SEND. Pictures go as content URIs, taken either from the media store or from a
 * FileProvider. Every intent passes through start, which checks that some app can take it and adds
 * a new-task flag when the context is not an activity. Invitation texts come from string resources
 * with the meeting's details filled in, and times are formatted by formatTime.
 */
package com.pelderex.webrtcclient.conference;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.conference.model.Conference;

import java.io.File;

/**
 * Shares a meeting invitation or a picture through the apps on the device: SMS, WeChat, QQ,
 * e-mail, the clipboard or any app that takes it.
 */
public class ShareHelper {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile fails.
     */
    private static final String FILE_AUTHORITY = "com.pelderex.webrtcclient.provider";

    /** An SMS with the inviter, the start time and the link. */
    public static void shareBySms(Context context, long startTime, String userName, String info) {
        sendSms(context, context.getString(R.string.str_share_invite_time, userName, formatTime(startTime), info));
    }

    /** An SMS with the inviter, the meeting's title and the link. */
    public static void shareBySms(Context context, String title, String applicants, String shareStr) {
        sendSms(context, context.getString(R.string.str_share_invite_title, applicants, title, shareStr));
    }

    /**
     * The invitation as text: to WeChat when wechatOnly is set, else to any app that takes it.
     * The creator's id is not shown.
     */
    public static void shareToWeChat(Context context, boolean wechatOnly, String info, String creatorId,
                                     String meetingNumber, long startTime, int duration) {
        // The placeholders get the meeting number, the formatted start time, the duration as given
        // and the info, in that order.
        shareText(context, wechatOnly, context.getString(R.string.str_share_meeting_number,
                meetingNumber, formatTime(startTime), duration, info));
    }

    public static void shareToWeChat(Context context, boolean wechatOnly, String shareStr, String vmrAddress,
                                     String startTimeText, String title, String guestPin) {
        shareText(context, wechatOnly, context.getString(R.string.str_share_meeting_address,
                title, startTimeText, vmrAddress, guestPin, shareStr));
    }

    /** An e-mail titled with the meeting, inviting from userName. */
    public static void shareByEmail(Context context, String info, String userName, Conference conference) {
        // ACTION_SENDTO with a bare mailto URI lets only e-mail apps answer; the recipient is left
        // for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, conference.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.str_share_invite_title, userName, conference.getTitle(), info));
        start(context, intent);
    }

    public static void copyLink(Context context, String link) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        CommonUtils.showToast(context, context.getString(R.string.str_link_copied));
    }

    /** Sends a picture to a WeChat chat (scene 0, the only one the WeChat app takes from others). */
    public static void sharePictureToWeChat(Context context, int scene, Bitmap bitmap) {
        // Saves the bitmap into the device's image library under a title made from the current
        // time. The call returns a content URI string, or null when saving fails.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "share_" + System.currentTimeMillis(), null);
        if (url == null) {
            CommonUtils.showToast(context, context.getString(R.string.str_save_failed));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        // Only WeChat may take the picture; if it is not installed, start shows the no-app toast.
        intent.setPackage(WECHAT_PACKAGE);
        start(context, intent);
    }

    public static void shareFileToQq(Context context, File file) {
        Intent intent = fileIntent(context, file, "image/*");
        intent.setPackage(QQ_PACKAGE);
        start(context, intent);
    }

    public static void shareFileByEmail(Context context, File file) {
        // message/rfc822 is the e-mail type, but this ACTION_SEND is not tied to one app, so any
        // app that takes that type may answer.
        start(context, fileIntent(context, file, "message/rfc822"));
    }

    /** Lets the user pick any app that takes the picture. */
    public static void shareFileMore(Context context, File file) {
        // The chooser itself always resolves, so the no-app check in start does not stop this
        // share.
        start(context, Intent.createChooser(fileIntent(context, file, "image/*"), context.getString(R.string.str_share_pic)));
    }

    private static void sendSms(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // "sms_body" is the extra that SMS apps read as prefilled text for an smsto: URI.
        intent.putExtra("sms_body", text);
        start(context, intent);
    }

    private static void shareText(Context context, boolean wechatOnly, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Without a package, any app that accepts plain text can answer.
        if (wechatOnly) {
            intent.setPackage(WECHAT_PACKAGE);
        }
        start(context, intent);
    }

    private static Intent fileIntent(Context context, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_AUTHORITY, file));
        // Grants the receiving app read access to the content URI; without it, that app could not
        // open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static String formatTime(long time) {
        // Formats in the device's time zone, as 24-hour time down to the minute.
        return DateFormat.format("yyyy-MM-dd HH:mm", time).toString();
    }

    /** Starts the share; without an app that takes it the user is told so. */
    private static void start(Context context, Intent intent) {
        // Checking first avoids ActivityNotFoundException when no installed app takes the intent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            CommonUtils.showToast(context, context.getString(R.string.str_share_no_app));
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an activity, such as the application
            // context, requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
