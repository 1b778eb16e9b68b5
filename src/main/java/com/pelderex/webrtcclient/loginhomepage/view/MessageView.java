/*
 * Minimal screen contract: show a toast message and close the screen.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

/**
 * 消息界面抽象
 */

public interface MessageView {

    void showToast(String msg);

    void close();
}
