/*
 * An immutable pair of a feature's title and description. Both are set once in the constructor and
 * read through getters by the version list.
 */
package com.pelderex.webrtcclient.loginhomepage.bean;

/**
 * One new feature of a version: a title and what it does.
 */
public class VersionItem {
    private final String title;
    private final String description;

    public VersionItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
