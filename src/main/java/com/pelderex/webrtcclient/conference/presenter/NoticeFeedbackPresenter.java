/*
 * Contract for loading the feedback summary of the item with the given id.
 */
package com.pelderex.webrtcclient.conference.presenter;

public interface NoticeFeedbackPresenter {
    void loadFeedbacks(String id);
}
