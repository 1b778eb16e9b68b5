package com.pelderex.webrtcclient.contact.model;

import java.io.Serializable;

/**
 * Every field starts as an empty string or zero, except groupNote, which starts null. Only name,
 * code (the id) and member count have accessors.
 */
public class ContactGroup implements Serializable {

    private String groupName = "";
    private String groupCode = "";
    private String groupRemark = "";
    private String groupNote = null;
    private int memberCount = 0;

    public ContactGroup() {
    }

    /**
     * A user group as the group lists show it: its name, member count and server id (kept as the
     * group code).
     */
    public ContactGroup(String name, int memberCount, String id) {
        this.groupName = name;
        this.memberCount = memberCount;
        this.groupCode = id;
    }

    public String getId() {
        return groupCode;
    }

    public String getName() {
        return groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
