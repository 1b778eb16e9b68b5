/*
 * Sends one named event to the analytics service each time a feature is used, with the application
 * as the context. Every public method is a one-line wrapper that passes a fixed event id.
 */
package com.pelderex.webrtcclient.common.util;

import com.pelderex.webrtcclient.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Counts how features are used, through the analytics service: one event per use.
 */
public class AnalyticsEvents {

    private static void record(String eventId) {
        // The application instance is used rather than a screen, so these calls work from any
        // class.
        MobclickAgent.onEvent(MyApplication.getInstance(), eventId);
    }

    /** The contact chooser was opened. */
    public static void recordChooseContact() {
        // Counts are kept under these id strings, so renaming one makes its uses count under a new
        // event.
        record("choose_contact");
    }

    public static void recordInviteWeChat() {
        record("invite_wechat");
    }

    public static void recordInviteEmail() {
        record("invite_email");
    }

    public static void recordInviteSms() {
        record("invite_sms");
    }

    public static void recordInviteLink() {
        record("invite_link");
    }

    public static void trackAgenda() {
        record("meeting_agenda");
    }

    public static void trackAutoRecord() {
        record("meeting_auto_record");
    }

    public static void trackRecorder() {
        record("meeting_recorder");
    }

    public static void onEmailNoticeToggled() {
        record("notice_email");
    }

    public static void onSmsNoticeToggled() {
        record("notice_sms");
    }

    public static void onWechatNoticeToggled() {
        record("notice_wechat");
    }
}
