/*
 * Holds every attribute of one meeting as plain fields behind getters and setters, whether the
 * server reported them or the new-meeting screen filled them in. Every String starts as "" and
 * every list as an empty ArrayList, so a getter whose setter never ran returns an empty value
 * rather than null. The enum fields, noticeFeedback and thirdLive stay null until set. The few
 * methods with logic (hasShortCid, getStartTimeText, isHost, getLiveStream, needsCalendarSync)
 * derive their answer from the current fields on each call and change nothing. No method is
 * synchronized, so nothing here guards one instance against concurrent writers.
 */
package com.pelderex.webrtcclient.conference.model;

import com.pelderex.webrtcclient.conference.ParticipantState;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One meeting as the server describes it (filled by ConferenceJsonParser) or as the new-meeting
 * screen builds it. Serializable, since screens pass it to each other as an extra. Times are in
 * milliseconds, the duration in minutes.
 */
public class Conference implements Serializable {

    /**
     * Java serialization stores enum constants by name, so renaming a constant of this or the
     * other nested enums stops a Conference holding the old name from being read back.
     */
    public enum ConferenceStatus {ready, going, end, cancel, prepare}

    /**
     * Live state is kept apart from status, and needsCalendarSync never reads it, so a finished
     * stream does not by itself take a meeting out of the calendar.
     */
    public enum ConferenceLiveStatus {Live_UnStart, Living, Live_Pause, Live_End, Live_Deleted}

    public enum ConferenceReadyStatus {Accessible, Going, Waiting, Unknown}

    public enum CommunicationMode {host, voicing}

    /**
     * A setter given null still stores null, so the "" default only protects fields whose setter
     * was never called.
     */
    private String id = "";
    private String name = "";
    private String title = "";
    private String number = "";
    private String type = "";
    private String agenda = "";
    private String pin = "";
    private String guestPin = "";
    private String mcPin = "";
    /** The PIN this device joined with (host or guest). */
    private String joinPin = "";
    private String extractedCode = "";
    private String transactionNo = "";
    private String conferenceUserId = "";
    private String creatorId = "";
    private String creatorName = "";
    private String creatorDeptName = "";
    private String creatorPhone = "";
    private String cid = "";
    private String shortCid = "";

    /**
     * Milliseconds since the epoch, the unit java.util.Date takes in getStartTimeText; it stays 0
     * until setStartTime runs, and 0 would be formatted as the epoch in the device's time zone.
     */
    private long startTime;
    private long createDatetime;
    private long modifyDatetime;
    private long timeSpan;
    private long timeToStart;
    /**
     * Defaults to 60, so a conference built without a duration counts as one hour long.
     */
    private int duration = 60;
    /**
     * Starts at -1 so a caller can tell a countdown that was never set from a real value of 0.
     */
    private int countdown = -1;
    private int noticeFeedbacked;
    private int noticeFeedbacks;

    private boolean live;
    private boolean readed;
    /**
     * Defaults to true, so isVideo answers true until setVideo(false) is called.
     */
    private boolean video = true;
    /**
     * True until the parser finds the current user as creator or as a non-guest participant.
     */
    private boolean guest = true;
    private boolean record;
    private boolean mobile;
    private boolean hasTransferedRecord;
    private boolean hasHost;
    private boolean needHost;
    private boolean autoCall;
    private boolean beforeNotice;
    private boolean checkIn;
    /** Whether members who join are muted at once (the state's "mute"). */
    private boolean autoMute;
    /** Set when the conference changed and the in-call controls have not shown it yet. */
    private boolean changed;

    /**
     * getStatus and getLiveStatus can return null on a conference that was never filled, so
     * callers comparing them with == must allow for no value.
     */
    private ConferenceStatus status;
    private ConferenceLiveStatus liveStatus;
    private ConferenceReadyStatus readyStatus;
    private CommunicationMode communicationMode;
    private FeedbackDetail noticeFeedback;
    private ThirdLiveInfo thirdLive;
    /**
     * Never null on a fresh object, so getMeetingType().getTypeName() returns "" before any type
     * is chosen; setMeetingType(null) would remove that guarantee.
     */
    private MeetingType meetingType = new MeetingType();

    /**
     * The list getters hand out these same instances, so adding to getParticipants() or
     * getNotices() changes this conference. The setters keep the list they are given rather than
     * copying it, so the caller and this object then share it.
     */
    private ArrayList<Contact> participants = new ArrayList<>();
    private ArrayList<ParticipantState> rooms = new ArrayList<>();
    private ArrayList<ConferenceFile> confFiles = new ArrayList<>();
    private ArrayList<ConferenceRecordFile> recordFiles = new ArrayList<>();
    private ArrayList<String> notices = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    /**
     * The meeting PIN, which guests join with; hosts join with the meeting-control PIN (mcpin).
     */
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getGuestPin() {
        return guestPin;
    }

    /**
     * Starts as "" and nothing here copies pin or mcPin into it, so it stays empty until
     * setJoinPin is called with the PIN actually used.
     */
    public String getJoinPin() {
        return joinPin;
    }

    public void setJoinPin(String joinPin) {
        this.joinPin = joinPin;
    }

    public void setGuestPin(String guestPin) {
        this.guestPin = guestPin;
    }

    /**
     * The meeting-control PIN, which the host joins with.
     */
    public String getMcPin() {
        return mcPin;
    }

    public void setMcPin(String mcPin) {
        this.mcPin = mcPin;
    }

    public void setExtractedCode(String extractedCode) {
        this.extractedCode = extractedCode;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getConferenceUserId() {
        return conferenceUserId;
    }

    public void setConferenceUserId(String conferenceUserId) {
        this.conferenceUserId = conferenceUserId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorDeptName(String creatorDeptName) {
        this.creatorDeptName = creatorDeptName;
    }

    public void setCreatorPhone(String creatorPhone) {
        this.creatorPhone = creatorPhone;
    }

    /**
     * The conference address to dial, and its short form when the server gave one.
     */
    public String getCid() {
        return cid;
    }

    public String getShortCid() {
        return shortCid;
    }

    /**
     * Checks for null as well as empty, so neither null nor "" counts as a short form. Any other
     * string returns true, including one made only of spaces such as " ".
     */
    public boolean hasShortCid() {
        return shortCid != null && !shortCid.isEmpty();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** The start time as shown in an invitation, e.g. "2024-05-06 14:30". */
    public String getStartTimeText() {
        // A new SimpleDateFormat is built on every call because SimpleDateFormat is not
        // thread-safe, so no shared formatter can be corrupted. The text follows the device's
        // default time zone and locale, and HH gives a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(startTime));
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

    public long getModifyDatetime() {
        return modifyDatetime;
    }

    public void setModifyDatetime(long modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setTimeToStart(long timeToStart) {
        this.timeToStart = timeToStart;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setNoticeFeedbacked(int noticeFeedbacked) {
        this.noticeFeedbacked = noticeFeedbacked;
    }

    public void setNoticeFeedbacks(int noticeFeedbacks) {
        this.noticeFeedbacks = noticeFeedbacks;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * Whether the meeting is streamed live.
     */
    public boolean isLiveEnabled() {
        return live;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * The current user joins as host unless the server listed them as a guest.
     */
    public boolean isHost() {
        // Because guest starts true, a Conference whose guest flag was never changed reports
        // false; only setGuest(false) makes this true.
        return !guest;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public void setHasTransferedRecord(boolean hasTransferedRecord) {
        this.hasTransferedRecord = hasTransferedRecord;
    }

    public void setHasHost(boolean hasHost) {
        this.hasHost = hasHost;
    }

    public boolean isNeedHost() {
        return needHost;
    }

    public void setNeedHost(boolean needHost) {
        this.needHost = needHost;
    }

    public boolean isAutoCall() {
        return autoCall;
    }

    public void setAutoCall(boolean autoCall) {
        this.autoCall = autoCall;
    }

    public boolean isBeforeNotice() {
        return beforeNotice;
    }

    public void setBeforeNotice(boolean beforeNotice) {
        this.beforeNotice = beforeNotice;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public boolean isAutoMute() {
        return autoMute;
    }

    public void setAutoMute(boolean autoMute) {
        this.autoMute = autoMute;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public ConferenceStatus getStatus() {
        return status;
    }

    /**
     * needsCalendarSync reads this field on every call, so a new status changes its answer at
     * once.
     */
    public void setStatus(ConferenceStatus status) {
        this.status = status;
    }

    public void setLiveStatus(ConferenceLiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }

    public ConferenceLiveStatus getLiveStatus() {
        return liveStatus;
    }

    public void setReadyStatus(ConferenceReadyStatus readyStatus) {
        this.readyStatus = readyStatus;
    }

    public void setCommunicationMode(CommunicationMode communicationMode) {
        this.communicationMode = communicationMode;
    }

    public void setNoticeFeedback(FeedbackDetail noticeFeedback) {
        this.noticeFeedback = noticeFeedback;
    }

    public void setThirdLive(ThirdLiveInfo thirdLive) {
        this.thirdLive = thirdLive;
    }

    /** The third-party live stream; an empty one when the meeting has none. */
    public ThirdLiveInfo getLiveStream() {
        // The fallback is a fresh object on every call and is not stored, so two calls return
        // different instances and changes made to the fallback are lost. Its getUrl() returns "",
        // so callers can test for a stream without a null check.
        return thirdLive != null ? thirdLive : new ThirdLiveInfo();
    }

    public MeetingType getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(MeetingType meetingType) {
        this.meetingType = meetingType;
    }

    public ArrayList<Contact> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<Contact> participants) {
        this.participants = participants;
    }

    public ArrayList<ParticipantState> getRooms() {
        return rooms;
    }

    public void setRooms(ArrayList<ParticipantState> rooms) {
        this.rooms = rooms;
    }

    public void setConfFiles(ArrayList<ConferenceFile> confFiles) {
        this.confFiles = confFiles;
    }

    public void setRecordFiles(ArrayList<ConferenceRecordFile> recordFiles) {
        this.recordFiles = recordFiles;
    }

    public ArrayList<String> getNotices() {
        return notices;
    }

    public void setNotices(ArrayList<String> notices) {
        this.notices = notices;
    }

    /**
     * A meeting that has not ended or been cancelled belongs in the device calendar.
     */
    public boolean needsCalendarSync() {
        // A null status, never set, counts as needing sync, as do prepare, ready and going; only
        // end and cancel return false. Example: status going gives true, and status cancel gives
        // false.
        return status != ConferenceStatus.end && status != ConferenceStatus.cancel;
    }
}
