package com.pelderex.webrtcclient.loginhomepage.view;

/**
 * 标记接口
 */
public interface ActionMarker {
}
