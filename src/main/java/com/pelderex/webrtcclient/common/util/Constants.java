/*
 * String and int constants that screens, broadcasts and results are matched on. All matching is by
 * exact value, so a sender and its receiver must use the same constant. Names that look alike here
 * have different values and are not interchangeable.
 */
package com.pelderex.webrtcclient.common.util;

/**
 * Names shared between screens: broadcast actions, intent extras, request codes and image tags.
 */
public class Constants {
    // broadcast actions
    public static final String ACTION_USER_INFO_CHANGED = "com.pelderex.webrtcclient.USER_INFO_CHANGED";
    /**
     * Each action starts with the app's package, so it does not clash with system or other apps'
     * actions. A receiver gets a broadcast only if it registered the exact string.
     */
    public static final String ACTION_CONTACT_CHANGED = "com.pelderex.webrtcclient.CONTACT_CHANGED";
    public static final String ACTION_GROUP_CHANGED = "com.pelderex.webrtcclient.GROUP_CHANGED";
    public static final String ACTION_LOGIN_SUCCESS = "com.pelderex.webrtcclient.LOGIN_SUCCESS";
    public static final String ACTION_LOGIN_FAILURE = "com.pelderex.webrtcclient.LOGIN_FAILURE";
    public static final String ACTION_FILL_MEETING_INFO = "com.pelderex.webrtcclient.FILL_MEETING_INFO";
    public static final String ACTION_MEETING_READY = "com.pelderex.webrtcclient.MEETING_READY";
    /**
     * Renaming any action value silently stops delivery to receivers registered under the old one.
     */
    public static final String ACTION_LANGUAGE_CHANGED = "com.pelderex.webrtcclient.LANGUAGE_CHANGED";

    // intent extras
    public static final String EXTRA_FEATURE_VERSION = "featureVersion";
    /**
     * Each extra is read back under the same key it was put with. An extra put under headUrl is
     * not found under any other key here.
     */
    public static final String EXTRA_HEAD_URL = "headUrl";
    public static final String EXTRA_CAN_CHANGE_HEAD = "canChangeHead";
    /**
     * These keys have no prefix. SELECTED_CONTACTS ("selectedContacts") and
     * EXTRA_SELECTED_CONTACTS ("extraSelectedContacts") are two different extras.
     */
    public static final String DOCUMENT_ITEM = "documentItem";
    public static final String IS_SELECT_MODE = "isSelectMode";
    public static final String SELECTED_DOCUMENTS = "selectedDocuments";
    public static final String IS_CHOOSE_MODE = "isChooseMode";
    public static final String FROM_DOCUMENT = "fromDocument";
    public static final String SELECTED_CONTACTS = "selectedContacts";
    public static final String SELECTED_GROUPS = "selectedGroups";
    public static final String FILE_CATEGORY = "fileCategory";
    public static final String SEARCH_KEYWORD = "searchKeyword";
    /**
     * CONFERENCE, EXTRA_CONFERENCE and KEY_CONFERENCE are three separate keys, one each for
     * "conference", "extraConference" and "keyConference".
     */
    public static final String CONFERENCE = "conference";
    // contact choosers: one name per value along the chain of pickers (ChooseFromContactActivity's names)
    public static final String EXTRA_SELECT_MODE = "extraSelectMode";
    /**
     * EXTRA_SINGLE_SELECT, EXTRA_SINGLE_CHOICE and KEY_IS_SINGLE_CHOICE have different values, so
     * the pickers along a chain must agree on which one they pass.
     */
    public static final String EXTRA_SINGLE_SELECT = "extraSingleSelect";
    public static final String EXTRA_SELECTED_LIST = "extraSelectedList";
    public static final String EXTRA_EXISTING_LIST = "extraExistingList";
    public static final String EXTRA_RESULT_LIST = "extraResultList";
    public static final String EXTRA_SELECTED_CONTACT = "extraSelectedContact";
    public static final String EXTRA_RECORDER_LIST = "extraRecorderList";
    public static final String EXTRA_CONTACT = "extraContact";
    public static final String EXTRA_DETAIL_FLAG = "extraDetailFlag";
    public static final String EXTRA_GROUP_ID = "extraGroupId";
    /**
     * A flag missing from the intent reads as the default the receiver passes to getBooleanExtra
     * or a similar call, not as an error.
     */
    public static final String EXTRA_DEFAULT_RESULT = "extraDefaultResult";
    public static final String EXTRA_SHOW_PHONE_CONTACTS = "extraShowPhoneContacts";
    public static final String EXTRA_SEARCH_CONTACTS_ONLY = "extraSearchContactsOnly";
    public static final String EXTRA_SHOW_SEARCH = "extraShowSearch";
    public static final String EXTRA_SHOW_CHECK_BOX = "extraShowCheckBox";
    public static final String EXTRA_EXCLUDE_SELF = "extraExcludeSelf";
    public static final String EXTRA_INVITE_ONLY = "extraInviteOnly";
    public static final String EXTRA_FROM_GROUP = "extraFromGroup";
    public static final String EXTRA_ALLOW_EDIT = "extraAllowEdit";
    public static final String EXTRA_NEED_RESULT = "extraNeedResult";
    public static final String EXTRA_SHOW_SELECTED = "extraShowSelected";
    public static final String EXTRA_FROM_MEETING = "extraFromMeeting";
    public static final String EXTRA_CALL_PARAMS = "extraCallParams";
    public static final String EXTRA_CALL_DIRECTION = "extraCallDirection";
    public static final String EXTRA_CONFERENCE = "extraConference";
    public static final String ARG_REQUIRE_GROUPS = "argRequireGroups";
    public static final String ARG_SELECT_ALL = "argSelectAll";
    public static final String ARG_SELECT_FIRST = "argSelectFirst";
    public static final String IS_COMPANY_CONTACT = "isCompanyContact";
    public static final String IS_RECORDER_MODE = "isRecorderMode";
    public static final String SHOW_ADD_ENTRY = "showAddEntry";
    public static final String SHOW_COMPANY_INFO = "showCompanyInfo";
    /**
     * The KEY_ names follow the same exact-match rule as the EXTRA_ names. KEY_IS_MULTI_SELECT and
     * EXTRA_SELECT_MODE are separate keys.
     */
    public static final String KEY_HIDE_SELF = "keyHideSelf";
    public static final String KEY_IS_ADD_MEMBER = "keyIsAddMember";
    public static final String KEY_IS_INVITE = "keyIsInvite";
    public static final String KEY_IS_MULTI_SELECT = "keyIsMultiSelect";
    public static final String KEY_SHOW_CHECKBOX = "keyShowCheckbox";
    public static final String KEY_CONFERENCE = "keyConference";
    public static final String KEY_OUTGOING = "keyOutgoing";
    public static final String CONFERENCE_ROOM = "conferenceRoom";
    public static final String CONFERENCE_ROOMS = "conferenceRooms";
    // login and mine: what to bind (email or phone), guide opened from the mine page, join at once
    public static final String BIND_TYPE_KEY = "bindType";
    /**
     * The value under BIND_TYPE_KEY is one of these two strings; any other text matches neither.
     */
    public static final String BIND_TYPE_EMAIL = "email";
    public static final String BIND_TYPE_PHONE = "phone";
    public static final String FROM_HOMEPAGE_KEY = "fromHomepage";
    /**
     * KEY_JOIN_WITH_CONFERENCE and KEY_CONFERENCE differ, so the first is a key of its own, not a
     * variant of the second.
     */
    public static final String KEY_JOIN_WITH_CONFERENCE = "keyJoinWithConference";

    // request codes
    public static final int REQUEST_CODE_HEAD_IMAGE = 101;
    // contact choosers
    public static final int REQUEST_SINGLE_SELECT = 201;
    /**
     * Request codes must fit in 16 bits when a FragmentActivity starts the request; every code in
     * this file is well below that.
     */
    public static final int REQUEST_MULTI_SELECT = 202;
    public static final int REQUEST_CHOOSE_CONTACTS = 203;
    public static final int REQUEST_SEARCH_SINGLE = 204;
    public static final int REQUEST_CONFERENCE_ROOM = 205;

    // result codes (contact choosers)
    public static final int RESULT_SINGLE_SELECT = 301;
    /**
     * Result codes start at 301, away from RESULT_OK (-1) and RESULT_CANCELED (0), so a chooser's
     * result cannot be mistaken for a plain back press.
     */
    public static final int RESULT_CONFIRM = 302;
    public static final int RESULT_CONFIRM_NO_DEFAULT = 303;
    /**
     * Each result code names one way a chooser finished. A caller that checks only for
     * RESULT_CONFIRM does not see RESULT_PARTIAL or RESULT_ROOMS.
     */
    public static final int RESULT_PARTIAL = 304;
    public static final int RESULT_ROOMS = 305;
    public static final int RESULT_CONFERENCE_ROOM = 306;

    // cache keys: the phone contacts; the company contacts (after the user id)
    public static final String CACHED_CONTACTS = "cachedContacts";
    /**
     * Both cache keys point into CacheStore, which is only in memory. After a restart, reads under
     * these keys return null until something is put there again.
     */
    public static final String CACHE_KEY_COMPANY_CONTACTS = "cacheKeyCompanyContacts";

    // image-load tags
    public static final String HEAD_IMAGE_TYPE = "headImage";
    /**
     * HEAD_IMAGE_TYPE ("headImage") and HEAD_IMAGE_TAG ("headImageTag") are different strings.
     */
    public static final String HEAD_IMAGE_TAG = "headImageTag";
    /**
     * A Picasso tag groups loads so they can be paused, resumed or cancelled together. Only loads
     * that were given the same tag value are affected.
     */
    public static final String PICASSO_TAG = "avatar";

    // conference: broadcast actions, extras of the meeting screens, their request and result codes
    public static final String ACTION_CONFERENCE_CHANGED = "com.pelderex.webrtcclient.CONFERENCE_CHANGED";
    /**
     * ACTION_LOGIN_STATUS is a separate action from ACTION_LOGIN_SUCCESS and ACTION_LOGIN_FAILURE;
     * a receiver registered for one does not get the others.
     */
    public static final String ACTION_LOGIN_STATUS = "com.pelderex.webrtcclient.LOGIN_STATUS";
    public static final String CONFERENCE_FLAG = "conferenceFlag";
    public static final String ROOM_LIST_KEY = "roomList";
    public static final String MEETING_KEY = "meeting";
    public static final String MORE_SETTINGS_VALID_KEY = "moreSettingsValid";
    public static final String RECORDER_LIST_KEY = "recorderList";
    /**
     * "fromMeeting" is not the same key as EXTRA_FROM_MEETING ("extraFromMeeting") or
     * EXTRA_FROM_MEETING_CONTROL.
     */
    public static final String FROM_MEETING_KEY = "fromMeeting";
    public static final String KEY_HIDE_GROUPS = "keyHideGroups";
    public static final String KEY_CHOOSE_SIP_ADDRESS = "keyChooseSipAddress";
    public static final String EXTRA_TERMINAL_ADDRESS = "terminalAddress";
    /**
     * 701 is distinct from every other request code in the file, so one onActivityResult can
     * handle it next to the 200s and 400s without a clash.
     */
    public static final int CHOOSE_CONTACT_REQUEST_CODE = 701;
    /**
     * ROOM_RESULT_CODE is a result code, even though its value sits next to a request code. It is
     * compared with the resultCode argument, not the requestCode.
     */
    public static final int ROOM_RESULT_CODE = 702;

    // common: the other names the screens use (one value each)
    public static final String ACTION_CALL_DISCONNECTED = "com.pelderex.webrtcclient.CALL_DISCONNECTED";
    /**
     * These actions use the same package prefix as the ones above. ACTION_CALL_END and
     * ACTION_CALL_DISCONNECTED are different strings.
     */
    public static final String ACTION_CALL_END = "com.pelderex.webrtcclient.CALL_END";
    public static final String ACTION_CALL_ERROR = "com.pelderex.webrtcclient.CALL_ERROR";
    public static final String ACTION_CONFERENCE_CLOSED = "com.pelderex.webrtcclient.CONFERENCE_CLOSED";
    public static final String ACTION_CONNECTED = "com.pelderex.webrtcclient.CONNECTED";
    public static final String ACTION_DATA_VIDEO_STARTED = "com.pelderex.webrtcclient.DATA_VIDEO_STARTED";
    public static final String ACTION_DATA_VIDEO_STOPPED = "com.pelderex.webrtcclient.DATA_VIDEO_STOPPED";
    public static final String ACTION_HEADSET_CHANGED = "com.pelderex.webrtcclient.HEADSET_CHANGED";
    public static final String ACTION_MIC_MUTED = "com.pelderex.webrtcclient.MIC_MUTED";
    public static final String ACTION_PARTICIPANTS_UPDATED = "com.pelderex.webrtcclient.PARTICIPANTS_UPDATED";
    public static final String ACTION_QUALITY_CHANGED = "com.pelderex.webrtcclient.QUALITY_CHANGED";
    public static final String ACTION_RECORDS_UPDATED = "com.pelderex.webrtcclient.RECORDS_UPDATED";
    public static final String ACTION_REFRESH_RECORDS = "com.pelderex.webrtcclient.REFRESH_RECORDS";
    public static final String ACTION_REMOTE_VIDEO_CHANGED = "com.pelderex.webrtcclient.REMOTE_VIDEO_CHANGED";
    public static final String ACTION_SELF_VIEW_CHANGED = "com.pelderex.webrtcclient.SELF_VIEW_CHANGED";
    public static final String ACTION_STREAM_UPDATED = "com.pelderex.webrtcclient.STREAM_UPDATED";
    public static final String ACTION_SWITCH_AUDIO_MODE = "com.pelderex.webrtcclient.SWITCH_AUDIO_MODE";
    public static final String ACTION_SWITCH_CAMERA = "com.pelderex.webrtcclient.SWITCH_CAMERA";
    public static final String ACTION_VIDEO_MUTED = "com.pelderex.webrtcclient.VIDEO_MUTED";
    /**
     * EXTRA_SELECTED_RESULT, EXTRA_SELECTED_MEMBERS and EXTRA_RESULT_LIST are separate keys; the
     * one a result is put under is the one the caller has to read.
     */
    public static final String EXTRA_CREATE_MEETING = "extraCreateMeeting";
    public static final String EXTRA_FRAGMENT_FLAG = "extraFragmentFlag";
    public static final String EXTRA_FRAGMENT_OPTION = "extraFragmentOption";
    public static final String EXTRA_FROM_MEETING_CONTROL = "extraFromMeetingControl";
    public static final String EXTRA_IS_SELECT_GROUP = "extraIsSelectGroup";
    public static final String EXTRA_NO_ACCOUNT = "extraNoAccount";
    public static final String EXTRA_ORIGINAL_SELECTED = "extraOriginalSelected";
    public static final String EXTRA_SELECTED_CONTACTS = "extraSelectedContacts";
    public static final String EXTRA_SELECTED_GROUPS = "extraSelectedGroups";
    public static final String EXTRA_SELECTED_MEMBERS = "extraSelectedMembers";
    public static final String EXTRA_SELECTED_RESULT = "extraSelectedResult";
    public static final String EXTRA_SHOW_ALL = "extraShowAll";
    public static final String EXTRA_SINGLE_CHOICE = "extraSingleChoice";
    public static final String EXTRA_TOKEN_KEY = "extraTokenKey";
    public static final String KEY_IS_SINGLE_CHOICE = "keyIsSingleChoice";
    public static final String KEY_IS_TERMINAL_CALL = "keyIsTerminalCall";
    /**
     * The value starts with a slash, so it is added directly after a directory path with no
     * separator of its own.
     */
    public static final String SHARE_PICTURE_DIR = "/SharePicture";
    /**
     * 403 to 405 sit apart from the 1xx, 2xx and 7xx request codes, so no two requests in the file
     * share a code.
     */
    public static final int REQUEST_CHOOSE_CONTACT = 403;
    public static final int REQUEST_SEARCH_MULTI = 404;
    public static final int REQUEST_SHARE_PICTURE = 405;
    /**
     * 501 and 502 are result codes and stay clear of RESULT_OK and RESULT_CANCELED, like the 3xx
     * codes.
     */
    public static final int RESULT_BACK = 501;
    public static final int RESULT_SINGLE_SELECTED = 502;
    /** Seconds the in-call controls stay before they hide. */
    public static final int CONTROLS_HIDE_DELAY = 5;
    /** Pixels by which the visible area must shrink to count as the soft keyboard being open. */
    public static final int MIN_KEYBOARD_HEIGHT = 200;
}
