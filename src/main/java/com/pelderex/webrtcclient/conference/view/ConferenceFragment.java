/*
 * Runs the meetings tab: a view pager holds a my-meetings page and a history page under a
 * badge-capable tab strip, with a search row, a more popup of meeting actions, and guide and name
 * rows that change for new users. Every click is passed to a ConferenceFragmentPresenter, which
 * calls back through the ConferenceFragmentView methods here to open screens, show or dismiss the
 * popup, move tabs or update badges. The presenter is created once the views exist, is attached to
 * the host activity, and is detached in onDestroyView. A QR scan comes back through
 * onActivityResult and opens the terminal info screen only for a SIP address.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.Zxing.CaptureActivity;
import com.pelderex.webrtcclient.BaseFragment;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.ui.MySlidingTabLayout;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.adapter.FragmentListAdapter;
import com.pelderex.webrtcclient.conference.presenter.ConferenceFragmentPresenter;
import com.pelderex.webrtcclient.conference.presenter.ConferencePresenter;
import com.pelderex.webrtcclient.contact.SearchActivity;
import com.pelderex.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.pelderex.webrtcclient.loginhomepage.view.NewUseGraspActivity;
import com.pelderex.webrtcclient.loginhomepage.view.UseGraspActivity;
import com.pelderex.webrtcclient.myhomepage.MyHomePageFragment;
import com.pelderex.webrtcclient.myhomepage.UserInfoActivity;

import java.util.ArrayList;

public class ConferenceFragment extends BaseFragment implements View.OnClickListener,ConferenceFragmentView {

    private ViewPager viewPager;
    private MySlidingTabLayout tabLayout;
    private ViewGroup moreLayout;
    private FragmentListAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Replaced by each call to showMorePopup, so dismissMorePopup acts on the latest popup; it
     * stays null until the first popup is shown.
     */
    private PopupWindow morePopup;
    /**
     * Set in onCreateView after initViews, and used by onClick and onDestroyView.
     */
    private ConferencePresenter presenter;
    private String[] tabTitles;
    private BroadcastReceiver receiver = null;

    /**
     * Read from CommonUtils.isNewUser each time the view is created; initViews and openUseGrasp
     * branch on it, so it must be set before initViews runs.
     */
    private boolean isNewUser = false;

    public static String conferenceDetailKey = "CONFERENCE_DETAIL";
    /**
     * Request code for the QR scanner started by openQrScan.
     */
    public static int scanRequestCode = 10000;

    /**
     * Builds the two-tab pager and wires the top-bar rows; this fragment is every listener, so all
     * clicks reach the presenter through onClick.
     */
    private void initViews(View view){
        ViewGroup searchButton = view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);

        // Titles come from string resources in the same order as the pages added below.
        tabTitles = new String[]{getActivity().getResources().getString(R.string.str_my_meeting),
                getActivity().getResources().getString(R.string.str_history_meeting)
        };
        tabLayout = view.findViewById(R.id.tablayout);
        viewPager = view.findViewById(R.id.viewpager);
        // Page order must match tabTitles: index 0 is my meetings, index 1 is history.
        // showFirstTab relies on index 0. A view made again starts from an empty list.
        fragments.clear();
        fragments.add(new ConferenceExtras());
        fragments.add(new MeetingHistoryFragment());
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip is bound only after the pager has its adapter and titles.
        tabLayout.setViewPager(viewPager);

        moreLayout = view.findViewById(R.id.more_relative);
        moreLayout.setOnClickListener(this);

        RelativeLayout useGraspLayout = view.findViewById(R.id.use_grasp_relative);
        useGraspLayout.setOnClickListener(this);

        RelativeLayout nameLayout = view.findViewById(R.id.name_relative);
        nameLayout.setOnClickListener(this);
        TextView nameText = view.findViewById(R.id.name_text);
        MyApplication myApplication = MyApplication.getInstance();
        nameText.setText(myApplication.getContactManager().getName());
        // The name row shows only for new users, and the guide text switches between the new-user
        // string and the regular string.
        nameLayout.setVisibility(isNewUser?View.VISIBLE:View.GONE);
        TextView useGraspText = view.findViewById(R.id.use_grasp_text);
        useGraspText.setText(isNewUser?getString(R.string.str_use_grasp_new):getString(R.string.str_use_grasp));
    }

    private void openHardwareTerminalInfo(String scan){
        Intent intent = new Intent();
        intent.setClass(getActivity(), HardwareTerminalInfoActivity.class);
        intent.putExtra(Constants.EXTRA_TERMINAL_ADDRESS, scan);
        startActivity(intent);
    }

    /**
     * Wires the action rows inside the more popup; it runs on each newly inflated popup view, so
     * the listeners are attached again every time the popup is shown.
     */
    private void initMeetingButtons(View view){
        ViewGroup commonMeeting = view.findViewById(R.id.common_meeting_relative);
        commonMeeting.setOnClickListener(this);
        ViewGroup immediateMeeting = view.findViewById(R.id.immediate_meeting_relative);
        immediateMeeting.setOnClickListener(this);
        ViewGroup joinMeeting = view.findViewById(R.id.join_meeting_relative);
        // Hides join meeting for new users; this checks CommonUtils again rather than reading the
        // isNewUser field.
        joinMeeting.setVisibility(CommonUtils.isNewUser(getActivity()) ? View.GONE : View.VISIBLE);
        joinMeeting.setOnClickListener(this);
        ViewGroup meetingRoom = view.findViewById(R.id.meeting_room_relative);
        meetingRoom.setOnClickListener(this);
        ViewGroup terminalCall = view.findViewById(R.id.terminal_call_relative);
        terminalCall.setOnClickListener(this);
        ViewGroup meetingControl = view.findViewById(R.id.meeting_control_relative);
        meetingControl.setOnClickListener(this);

        String username = MyApplication.getInstance().getContactManager().getUsername();
        int index = username.indexOf('@');
        String domain = username.substring(index + 1).trim();
        Log.d("substring",domain);
    }

    @Override
    public void openNewMeeting(int meetingNum) {
        // Passes the chosen meeting mode number, an empty invitee list and this tab's label as the
        // back text, and starts the screen with request code 61.
        Intent intent = new Intent(getActivity(), NewMeetingActivity.class);
        intent.putExtra(NewMeetingActivity.meetingModelKey, meetingNum);
        intent.putExtra(NewMeetingActivity.personListKey, new ArrayList<String>());
        intent.putExtra(NewMeetingActivity.backTextKey,getResources().getString(R.string.str_menu_meeting));
        startActivityForResult(intent, 61);
    }

    @Override
    public void updateTabBadge(int tab, int count) {
        // A zero count removes the badge; any other count, negative included, shows it with a
        // fixed 30 by 5 margin.
        if (count==0)
            tabLayout.hideMsg(tab);
        else{
            tabLayout.showMsg(tab,count);
            tabLayout.setMsgMargin(tab,30f,5f);
        }
    }

    @Override
    public void showFirstTab() {
        // Index 0 is the my-meetings page added first in initViews.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showMorePopup() {
        //初始化PopupWindow
        View morePopupView = getActivity().getLayoutInflater().inflate(R.layout.popup_meetingfragment_more,null,false);
        // Full-screen and focusable, so the popup covers the fragment and takes touches; the
        // semi-transparent black background dims the screen beneath it.
        morePopup = new PopupWindow(morePopupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        morePopup.setBackgroundDrawable(colorDrawable);
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);

        //初始化菜单按钮
        initMeetingButtons(morePopupView);

        //初始化PopupWindow位置以及点击事件
        morePopup.showAtLocation(morePopupView, Gravity.BOTTOM,0,0);
        // A touch that reaches the popup root, and is not taken by one of its buttons, dismisses
        // the popup; returning false lets the event carry on.
        morePopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissMorePopup();
                return false;
            }
        });
    }

    @Override
    public void openMeetingLogin() {
        Intent intent = new Intent(getActivity(), MeetingLoginActivity.class);
        intent.putExtra(Constants.KEY_CONFERENCE,new Conference());
        startActivity(intent);
    }

    @Override
    public void openMeetingRoom() {
        Intent intent = new Intent(getActivity(), VmrListActivity.class);
        startActivity(intent);
    }

    @Override
    public void openSearch() {
        Intent intent = new Intent(getActivity(),SearchActivity.class);
        intent.putExtra("SEARCH_TYPE", "SEARCH_MEETING");
        intent.putExtra("SEARCH_HINT", R.string.str_search_meet_hint);
        startActivity(intent);
    }

    @Override
    public void openMeetingControlLogin(){
        Intent intent = new Intent(getActivity(),MeetingControlLoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void dismissMorePopup() {
        // Does nothing when no popup has been created yet or the popup is already closed.
        if (morePopup!=null&&morePopup.isShowing()){
            morePopup.dismiss();
        }
    }

    @Override
    public void refreshTabs() {
        // Titles are read again from resources; the adapter and tab strip are updated only once
        // initViews has created them, otherwise only the array is replaced.
        tabTitles = new String[]{getActivity().getResources().getString(R.string.str_my_meeting),
                getActivity().getResources().getString(R.string.str_history_meeting)
        };
        if (pagerAdapter !=null && tabLayout != null){
            pagerAdapter.setTitles(tabTitles);
            pagerAdapter.notifyDataSetChanged();
            tabLayout.notifyDataSetChanged();
        }
    }

    @Override
    public void openUseGrasp() {
        Intent intent = new Intent();
        // New users get the new-user guide screen, and everyone else gets the regular one.
        intent.setClass(getActivity(), isNewUser?NewUseGraspActivity.class:UseGraspActivity.class);
        startActivity(intent);
    }

    @Override
    public void openUserInfo() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserInfoActivity.class);
        intent.putExtra(MyHomePageFragment.CURRENT_USER_INFO, MyApplication.getInstance().getContactManager());
        startActivity(intent);
    }

    @Override
    public void openQrScan() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, scanRequestCode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only result code 3 is acted on; its extras carry the scanned text under ScanResult.
        switch (resultCode)
        {
            case 3:
                Bundle bundle = intent.getExtras();
                String scanResult = bundle.getString("ScanResult");
                // A SIP address opens the hardware terminal info screen for that address; anything
                // else only shows the SIP error toast.
                if (CommonUtils.isSipAddress(scanResult))
                    openHardwareTerminalInfo(scanResult);
                else
                    CommonUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.str_sip_error_hint));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the top bar and from the more popup all go to the presenter together with
        // the clicked view.
        presenter.handleClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meeting, container,false);

        // Must run before initViews, which reads it.
        isNewUser = CommonUtils.isNewUser(getActivity());

        initViews(rootView);
        // The presenter is built after the views and attached to the host activity; onDestroyView
        // detaches it from that activity.
        presenter = new ConferenceFragmentPresenter(this);
        presenter.attach(getActivity());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Paired with attach in onCreateView, and done before the base class tears down the view.
        presenter.detach(getActivity());
        super.onDestroyView();
    }
}
