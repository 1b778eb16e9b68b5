/*
 * Version history screen contract: close, open a version's feature page, or list other versions.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

/**
 * 版本历史界面抽象
 */

public interface VersionHistoryView {

    void close();

    void openFeature(int version);

    void openOtherVersions();

    void openVersion240Feature();
}
