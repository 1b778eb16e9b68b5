/*
 * Holds one account's data as a serializable record: profile text fields, display and edit flags,
 * call settings, homepage info, the login token, and the signed-in user's account and notification
 * settings. Several getters read a field under another name. getCity and getUserId return id,
 * getStreet returns deptName, getMobile returns phone, getSdk and getSipAddress return address,
 * and getAvatarUrl returns headImageUrl, so setting that one field changes every alias. reset
 * returns the fields to their declared defaults, sets state back to "new", and creates fresh
 * CallSettings and HomepageInfo objects.
 */
package com.pelderex.webrtcclient.contact.model;

import com.pelderex.webrtcclient.myhomepage.HomepageInfo;
import com.pelderex.webrtcclient.p2pcall.CallSettings;

import java.io.Serializable;

public class ContactRecord implements Serializable {
	/**
	 * The fields have package access, so classes in the same package can read or write them
	 * without using the accessors.
	 */
	String title = "";
	String alias = "";
	String company = "";
	String jobTitle = "";
	String department = "";
	String email = "";
	String phone = "";
	String fax = "";
	String address = "";
	String website = "";
	String nickname = "";
	String subtitle = "";
	String code = "";
	String zip = "";
	/**
	 * Starts as "new", which reset also restores.
	 */
	String state = "new";

	/**
	 * Never null after construction or reset. getCallSettings hands out this same object, so
	 * changes a caller makes land in the record.
	 */
	CallSettings callSettings = new CallSettings();
	/**
	 * setHomepage can replace it with null, which isPersonalVmrEnabled allows for. getHomepage and
	 * getHomepageInfo return the same object.
	 */
	HomepageInfo homepage = new HomepageInfo();
	String sortKey = "";
	boolean selected = false;
	boolean dirty = false;
	boolean visible = true;
	boolean enabled = true;
	boolean editable = true;
	boolean blocked = false;
	String tag = "";
	/**
	 * Written by both setToken and setSessionId.
	 */
	String token = "";
	/**
	 * Also returned by getAvatarUrl.
	 */
	String headImageUrl = "";

	/*
	 * The signed-in user's account, as the login and profile replies give it. address holds the
	 * user's first account (SIP) address, homepage the personal meeting room, tenantModel the
	 * server version ("old" or "new").
	 */
	String id = "";
	String name = "";
	String userName = "";
	String password = "";
	String displayName = "";
	String deptName = "";
	String tenantName = "";
	String positionName = "";
	String managerType = "";
	/**
	 * Read back only through getServerVersion.
	 */
	String tenantModel = "";
	String wxOpenId = "";
	String wechatNickName = "";
	/**
	 * cardNo and groups have getters but no setters here, so only code in this package, or
	 * deserialization, can change them from "".
	 */
	String cardNo = "";
	String groups = "";
	boolean needHost = false;
	boolean autoCall = false;
	boolean emailNotice = false;
	boolean wechatNotice = false;
	boolean smsNotice = false;
	/** A "user" account with no tenant. */
	boolean individualUser = false;


	public String getTag() {
		return tag;
	}

	public void setHomepage(HomepageInfo homepage) {
		this.homepage = homepage;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isEditable() {
		return editable;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public CallSettings getCallSettings() {
		return callSettings;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getState() {
		return state;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public HomepageInfo getHomepage() {
		return homepage;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEmail() {
		return email;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhone() {
		return phone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFax() {
		return fax;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAddress() {
		return address;
	}

	public String getWebsite() {
		return website;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getCode() {
		return code;
	}

	public String getZip() {
		return zip;
	}

	public String getTitle() {
		return title;
	}

	public String getAlias() {
		return alias;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	/**
	 * Restores each declared default except tag, which keeps its value. callSettings and homepage
	 * get new objects, so references handed out earlier no longer reach this record.
	 */
	public void reset() {
		title = "";
		alias = "";
		company = "";
		jobTitle = "";
		department = "";
		email = "";
		phone = "";
		fax = "";
		address = "";
		website = "";
		nickname = "";
		subtitle = "";
		code = "";
		zip = "";
		state = "new";

		callSettings = new CallSettings();
		homepage = new HomepageInfo();
		sortKey = "";
		selected = false;
		dirty = false;
		visible = true;
		enabled = true;
		editable = true;
		blocked = false;
		token = "";
		headImageUrl = "";
		id = "";
		name = "";
		userName = "";
		password = "";
		displayName = "";
		deptName = "";
		tenantName = "";
		positionName = "";
		managerType = "";
		tenantModel = "";
		wxOpenId = "";
		wechatNickName = "";
		cardNo = "";
		groups = "";
		needHost = false;
		autoCall = false;
		emailNotice = false;
		wechatNotice = false;
		smsNotice = false;
		individualUser = false;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The user id under the names other screens use. */
	public String getUserId() {
		return id;
	}

	/**
	 * Returns id, as getId and getUserId do.
	 */
	public String getCity() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Same value as getUserName.
	 */
	public String getUsername() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The login session id is the token of every API call. */
	public void setSessionId(String sessionId) {
		this.token = sessionId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDeptName() {
		return deptName;
	}

	/**
	 * Returns deptName.
	 */
	public String getStreet() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getManagerType() {
		return managerType;
	}

	public void setManagerType(String managerType) {
		this.managerType = managerType;
	}

	public String getServerVersion() {
		return tenantModel;
	}

	public void setTenantModel(String tenantModel) {
		this.tenantModel = tenantModel;
	}

	/**
	 * Returns phone, the field that setPhone writes.
	 */
	public String getMobile() {
		return phone;
	}

	public String getAvatarUrl() {
		return headImageUrl;
	}

	/**
	 * Same field as getSdk: the address that setAddress writes.
	 */
	public String getSipAddress() {
		return address;
	}

	/** The user's account on the media server (SDK), its SIP address; empty when the user has none. */
	public String getSdk() {
		return address;
	}

	public HomepageInfo getHomepageInfo() {
		return homepage;
	}

	/** True when the user has a personal meeting room. */
	public boolean isPersonalVmrEnabled() {
		// Checks for null before calling isEmpty, so a null homepage or a null id gives false
		// instead of an exception. An empty id also gives false.
		return homepage != null && homepage.getId() != null && !homepage.getId().isEmpty();
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	/**
	 * Same value as getWxOpenId.
	 */
	public String getWechatId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	public String getWechatNickName() {
		return wechatNickName;
	}

	public void setWechatNickName(String wechatNickName) {
		this.wechatNickName = wechatNickName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getGroups() {
		return groups;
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

	public boolean isEmailNotice() {
		return emailNotice;
	}

	public void setEmailNotice(boolean emailNotice) {
		this.emailNotice = emailNotice;
	}

	public boolean isWechatNotice() {
		return wechatNotice;
	}

	public void setWechatNotice(boolean wechatNotice) {
		this.wechatNotice = wechatNotice;
	}

	public boolean isSmsNotice() {
		return smsNotice;
	}

	public void setSmsNotice(boolean smsNotice) {
		this.smsNotice = smsNotice;
	}

	public void setIndividualUser(boolean individualUser) {
		this.individualUser = individualUser;
	}

	/** The record itself, for callers that ask the user record for its current user. */
	public ContactRecord getCurrentUser() {
		// Returns this record itself, so changes made through the result change this object.
		return this;
	}
}
