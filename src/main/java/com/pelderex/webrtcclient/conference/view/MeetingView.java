/*
 * Meeting list screen: the presenter sets the conference list or an empty state, toggles loading,
 * reports success, shows a password or meeting info, and opens, edits or deletes a conference.
 */
package com.pelderex.webrtcclient.conference.view;

import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.MeetingInfo;

import java.util.ArrayList;

public interface MeetingView {
	void onResult(boolean success);
	void showPassword(String password);
	void showLoading();
	void hideLoading();
	void refreshList();
	void showEmpty();
	void openConference(Conference conference);
	void showMeetingInfo(MeetingInfo info);
	void setConferences(ArrayList<Conference> conferenceList);
	void editConference(Conference conference);
	void deleteConference(Conference conference);
}
