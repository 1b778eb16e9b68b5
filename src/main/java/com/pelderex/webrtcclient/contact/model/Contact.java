/*
 * Holds one contact row's data as a serializable bean read by the contact list adapters. Text
 * fields default to "" (sortKey and index to "1"), flags default to false (visible to true), and
 * type defaults to ptPerson. Several accessors share one field under different names. checked
 * backs isChecked and isSelected, online backs isOnline and isLocked, and setPreselected writes
 * verified. pinyin doubles as the user id, department as the first letter and email as the phone
 * number, and the three source setters all write source. Writing through one name therefore
 * changes what every alias returns.
 */
package com.pelderex.webrtcclient.contact.model;

import java.io.Serializable;

public class Contact implements Serializable {

    public boolean isPinned() {
        return pinned;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public String getPhotoKey() {
        return photoKey;
    }

    public enum ContactType {
        ptCompany, // 公司
        ptPerson   // 个人
    }

    /**
     * Backs isChecked, setChecked, isSelected and setSelected. In selection mode without
     * select-all, the adapters draw it as the pressed icon.
     */
    private boolean checked = false;
    /**
     * Backs isOnline and isLocked. ContactAdapter disables an online row, and both adapters draw
     * it with the grey pressed icon outside select-all mode.
     */
    private boolean online = false;
    private boolean favorite = false;

    private String name = "";  //联系人姓名
    private String mobile = "";
    /**
     * Read by getPhoneNumber. PhoneContactAdapter shows it as the number, and ContactAdapter
     * passes it to the office-call dialog.
     */
    private String email = "";
    private String address = "";  //地址
    /**
     * Holds a string, not a list. ContactAdapter treats both "" and "[]" as no groups;
     * PhoneContactAdapter treats as empty only what CommonUtils.isEmpty reports.
     */
    private String groups = "";  //分组信息
    private String sortName = "";
    private String avatarUrl = "";
    /**
     * Also written by setFirstLetter. ContactAdapter takes its upper-cased first character as the
     * section code and shows the whole string as the header, so it must not be empty there.
     */
    private String department = "";
    private String nickname = "";
    private ContactType type = ContactType.ptPerson;

    private String company = "";
    private String street = "";
    /**
     * ContactAdapter uses it as the call account, passes it to CommonUtils.toAccountAddress and
     * picks the avatar background from it.
     */
    private String city = "";
    /**
     * Defaults to "1". ContactAdapter shows the call buttons for a row whose sortKey equals "0",
     * ignoring case.
     */
    private String sortKey = "1";

    private String index = "1";
    /**
     * Shared with setUserId and getUserIds, so setPinyin and setUserId overwrite each other.
     */
    private String pinyin = "";
    private String notes = "";

    /**
     * Also written by setPreselected. In ContactAdapter's selection mode without select-all, a
     * true value gives the grey pressed icon, as online does.
     */
    private boolean verified = false;
    /**
     * In select-all mode, both adapters draw the select icon from this flag instead of from
     * checked.
     */
    private boolean starred = false;
    private String remark = "";
    private boolean pinned = false;
    private boolean shareable = false;
    private boolean selectable = false;
    private String photoKey = "";
    private String alias = "";
    private boolean visible = true;

    private String id = "";
    private String phone = "";
    private String number = "";
    private String deptName = "";
    private String positionName = "";
    /**
     * "0" for a company contact, "1" for a personal one.
     */
    private String source = "";
    /**
     * Has a getter but no setter, so it stays "" unless changed by deserialization.
     */
    private String contactType = "";
    private boolean recorder = false;
    private boolean recorderCancelled = false;
    private boolean singleSelected = false;
    private boolean previouslySelected = false;
    private boolean companySelected = false;
    /**
     * Meeting participants: the IM phone, whether they attend, and their account's status.
     */
    private String imPhone = "";
    /**
     * attendee and accountStatus, like imPhone, have setters but no getters in this class.
     */
    private boolean attendee = false;
    private String accountStatus = "";


    public String getNickname() {
        return nickname;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getGroups() {
        return groups;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getAddress() {
        return address;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getCompany() {
        return company;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getStreet() {
        return street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndex() {
        return index;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public ContactType getType() {
        return type;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCity() {
        return city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDepartment() {
        return department;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isOnline() {
        return online;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNumber() {
        return number;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    /**
     * The source flag and the source type always come together and hold one value.
     */
    public void setSourceFlag(String source) {
        this.source = source;
    }

    /**
     * Writes the same field as setSource and setSourceFlag, so whichever of the three runs last
     * decides getSource.
     */
    public void setSourceType(String source) {
        this.source = source;
    }

    public String getContactType() {
        return contactType;
    }

    /**
     * The account user id is kept in pinyin, as the list parsers store it.
     */
    public String getUserIds() {
        return pinyin;
    }

    /**
     * Overwrites whatever setPinyin stored, and setPinyin overwrites it in turn.
     */
    public void setUserId(String userId) {
        this.pinyin = userId;
    }

    /**
     * The index letter is kept in department, which ContactAdapter reads for its sections.
     */
    public void setFirstLetter(String firstLetter) {
        this.department = firstLetter;
    }

    /**
     * A phone contact's number is kept in email, as PhoneContactAdapter shows it.
     */
    public String getPhoneNumber() {
        return email;
    }

    /**
     * Selected is the checked state ContactAdapter draws.
     */
    public boolean isSelected() {
        return checked;
    }

    /**
     * Writes checked, so this and setChecked overwrite each other.
     */
    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    /**
     * A contact the caller started with is shown as verified (grey preselected icon).
     */
    public void setPreselected(boolean preselected) {
        this.verified = preselected;
    }

    /**
     * A fixed contact (the default host) is marked online and cannot be deselected.
     */
    public boolean isLocked() {
        return online;
    }

    /**
     * ContactAdapter and PhoneContactAdapter read none of the recorder and selection flags below.
     * They are plain stored values.
     */
    public boolean isRecorder() {
        return recorder;
    }

    public void setRecorder(boolean recorder) {
        this.recorder = recorder;
    }

    public boolean isRecorderCancelled() {
        return recorderCancelled;
    }

    public void setRecorderCancelled(boolean recorderCancelled) {
        this.recorderCancelled = recorderCancelled;
    }

    public boolean isSingleSelected() {
        return singleSelected;
    }

    public void setSingleSelected(boolean singleSelected) {
        this.singleSelected = singleSelected;
    }

    public boolean isPreviouslySelected() {
        return previouslySelected;
    }

    public void setPreviouslySelected(boolean previouslySelected) {
        this.previouslySelected = previouslySelected;
    }

    public boolean isCompanySelected() {
        return companySelected;
    }

    public void setCompanySelected(boolean companySelected) {
        this.companySelected = companySelected;
    }

    public void setImPhone(String imPhone) {
        this.imPhone = imPhone;
    }

    public void setAttendee(boolean attendee) {
        this.attendee = attendee;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }
}
