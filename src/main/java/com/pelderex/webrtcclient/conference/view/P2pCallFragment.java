/*
 * Shows the point-to-point call history: a slide-menu list of CallParams records, all and missed
 * filter tabs, an edit mode with clear all, and voice and video call buttons beside an alias
 * field. Row taps, slide-menu taps and button clicks all go to a ListEventListener presenter,
 * which drives the screen through the P2pCallView methods here, such as setCallRecords, the tab
 * switches and the confirmation dialogs. In onCreateView the presenter is made first, watches the
 * keyboard and registers a records receiver before the views exist; onDestroyView unregisters that
 * receiver.
 */
package com.pelderex.webrtcclient.conference.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.BaseFragment;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.MenuHelper;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.conference.presenter.CallHistoryPresenter;
import com.pelderex.webrtcclient.conference.presenter.ListEventListener;
import com.pelderex.webrtcclient.p2pcall.CallHistoryAdapter;
import com.pelderex.webrtcclient.p2pcall.CallParams;

import java.util.ArrayList;

public class P2pCallFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SlideAndDragListView.OnMenuItemClickListener, P2pCallView, CallHistoryAdapter.HistoryListener {
    private RelativeLayout noDataLayout;
    private RelativeLayout oldTitleLayout;
    private RelativeLayout newTitleLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout callLayout;
    private RelativeLayout chooseLayout;
    private TextView clearAllText;
    private TextView editText;
    private TextView callHistoryText;
    private TextView callText;
    private TextView allHistoryText;
    private TextView missedHistoryText;
    private TextView titleAllText;
    private TextView titleMissedText;
    private View allView;
    private View missedView;
    private CallHistoryAdapter callAdapter;
    private SlideAndDragListView historyList;
    /**
     * Only the starting edit state that onCreateView applies; setEditMode uses its own argument
     * and never writes back to this field.
     */
    private boolean editMode = false;
    /**
     * Backing list given to the adapter in initViews; setCallRecords clears and refills this same
     * object instead of assigning a new one.
     */
    private ArrayList<CallParams> callRecords = new ArrayList<CallParams>();
    private ClearEditText aliasEdit;
    /**
     * A CallHistoryPresenter made in onCreateView; every click, row tap and slide-menu tap is
     * forwarded to it.
     */
    private ListEventListener presenter;

    /**
     * Looks up the views, makes this fragment the click listener for the tab, filter, edit and
     * call controls, and builds the slide-menu list over callRecords.
     */
    private void initViews(final View rootView){
        noDataLayout = (RelativeLayout)rootView.findViewById(R.id.nodata_relative);
        oldTitleLayout = (RelativeLayout)rootView.findViewById(R.id.old_title_relative);
        newTitleLayout = (RelativeLayout)rootView.findViewById(R.id.new_title_relative);
        callHistoryText = (TextView)rootView.findViewById(R.id.callhistory_text);
        callHistoryText.setOnClickListener(this);

        callText = (TextView)rootView.findViewById(R.id.call_text);
        callText.setOnClickListener(this);
        historyLayout = (RelativeLayout)rootView.findViewById(R.id.history_relative);
        callLayout = (RelativeLayout)rootView.findViewById(R.id.call_relative);

        clearAllText = (TextView)rootView.findViewById(R.id.clear_all_text);
        clearAllText.setOnClickListener(this);
        titleAllText = (TextView)rootView.findViewById(R.id.title_all_text);
        titleAllText.setOnClickListener(this);
        allView = rootView.findViewById(R.id.all_view);
        titleMissedText = (TextView)rootView.findViewById(R.id.title_missed_text);
        titleMissedText.setOnClickListener(this);
        missedView = rootView.findViewById(R.id.missed_view);
        chooseLayout = (RelativeLayout)rootView.findViewById(R.id.choose_relative);
        allHistoryText = (TextView)rootView.findViewById(R.id.all_history_text);
        allHistoryText.setOnClickListener(this);
        missedHistoryText = (TextView)rootView.findViewById(R.id.missed_history_text);
        missedHistoryText.setOnClickListener(this);

        historyList = (SlideAndDragListView)rootView.findViewById(R.id.history_list);
        setupMenu();
        historyList.setOnItemClickListener(this);
        historyList.setOnMenuItemClickListener(this);
        callAdapter = new CallHistoryAdapter(getActivity(), callRecords);
        // The adapter reports row events back through HistoryListener, which this fragment
        // implements.
        callAdapter.setHistoryListener(this);
        historyList.setAdapter(callAdapter);

        editText = (TextView)rootView.findViewById(R.id.edit_text);
        editText.setOnClickListener(this);

        RelativeLayout voiceCallLayout = (RelativeLayout)rootView.findViewById(R.id.voice_call_relative);
        voiceCallLayout.setOnClickListener(this);
        RelativeLayout videoCallLayout = (RelativeLayout)rootView.findViewById(R.id.video_call_relative);
        videoCallLayout.setOnClickListener(this);
        aliasEdit = (ClearEditText)rootView.findViewById(R.id.p2p_alias_edit);
    }

    /**
     * 关闭清空全部弹窗
     */
    private void dismissPopup(PopupWindow popupWindow){
        // A null popup or one that is already closed is ignored.
        if (popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * 设置滑动显示菜单
     */
    private void setupMenu() {
        historyList.setMenu(MenuHelper.createMenu(getActivity(), 55));
    }

    @Override
    public void confirmDelete(final int position) {
        // Only OK calls presenter.deleteRecord with the row position; cancel just closes the
        // dialog and leaves the list alone.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_delete))
                .setPositiveButton(R.string.str_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                presenter.deleteRecord(position);
                            }
                        })
                .setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    @Override
    public void setCallRecords(final ArrayList<CallParams> callRecords) {
        // Copies into the field list in place, so an empty input leaves the list empty and
        // switches to the no-data layout below.
        this.callRecords.clear();
        this.callRecords.addAll(callRecords);
        // Null until initViews has built it.
        if (callAdapter != null)
            callAdapter.notifyDataSetChanged();

        // With records, the list and the edit button show and the no-data panel hides; with none
        // it is the reverse, so zero records also hides the edit button.
        if (this.callRecords.size()>0){
            historyList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            if (editText != null)
                editText.setVisibility(View.VISIBLE);
        }else{
            historyList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            if (editText != null)
                editText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyHint() {
    }

    @Override
    public void reopenSlidedItem(int position) {
        // Closes whichever row is slid open, then opens the given position, so that row is the one
        // left showing its menu.
        historyList.closeSlidedItem();
        Logger.tag("closeSlidedItem").log("closeSlidedItem2:position:"+position);
        historyList.openSlideItem(position, false);
    }

    @Override
    public void setSelectAll(final boolean isSelected) {
        // Forwards the flag to the adapter's edit mode.
        callAdapter.setEditMode(isSelected);
    }

    @Override
    public void showMissedTab() {
        // The missed tab turns its title and filter text black and shows its underline, while the
        // all tab's pair turns grey and hides its underline; showAllTab does the mirror image.
        titleAllText.setTextColor(getResources().getColor(R.color.ccitextgray9));
        allView.setVisibility(View.GONE);
        allHistoryText.setTextColor(getResources().getColor(R.color.ccitextgray9));

        titleMissedText.setTextColor(getResources().getColor(R.color.ccitextblack));
        missedView.setVisibility(View.VISIBLE);
        missedHistoryText.setTextColor(getResources().getColor(R.color.ccitextblack));
    }

    @Override
    public void refreshList() {
    }

    @Override
    public void showAllTab() {
        titleMissedText.setTextColor(getResources().getColor(R.color.ccitextgray9));
        missedView.setVisibility(View.GONE);
        missedHistoryText.setTextColor(getResources().getColor(R.color.ccitextgray9));

        titleAllText.setTextColor(getResources().getColor(R.color.ccitextblack));
        allView.setVisibility(View.VISIBLE);
        allHistoryText.setTextColor(getResources().getColor(R.color.ccitextblack));
    }

    @Override
    public void confirmClearAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.str_confirm_clear));
        builder.setTitle(getString(R.string.app_name));
        builder.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Sets the same adapter again, which resets the list, before the presenter clears
                // the stored records.
                historyList.setAdapter(callAdapter);
                presenter.clearAllRecords();
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void showClearAllPopup() {
        // Builds the clear-all sheet: its clear button goes to this fragment's onClick and so to
        // the presenter, while cancel and any touch the sheet does not consume dismiss it.
        final View clearPopupView = getActivity().getLayoutInflater().inflate(R.layout.popup_clear_all,null,false);
        final PopupWindow popupWindow = new PopupWindow(clearPopupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);

        //初始化clearAllText点击事件和cancelText点击事件
        TextView clearAllText = clearPopupView.findViewById(R.id.popup_clear_all_text);
        clearAllText.setOnClickListener(this);
        TextView cancelText = clearPopupView.findViewById(R.id.popup_clear_all_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(popupWindow);
            }
        });

        //初始化PopupWindow的Touch事件
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        clearPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    @Override
    public void hideSlidedItem() {
        // Closes any row whose slide menu is open.
        historyList.closeSlidedItem();
    }

    @Override
    public void onClick(View view) {
        // Receives the views wired in initViews and the clear button from the clear-all sheet.
        presenter.onClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The presenter has to exist first, since it watches the root for keyboard changes and
        // registers its receiver; the views come next, and only then are edit mode and the records
        // applied, because those need the views.
        View rootView = inflater.inflate(R.layout.fragment_p2p_call, container,false);
        presenter = new CallHistoryPresenter(this);
        presenter.watchKeyboard(rootView);
        // Unregistered in onDestroyView.
        presenter.registerRecordsReceiver();

        initViews(rootView);
        // Applies the starting non-edit layout: the edit label, a left-aligned filter row and a
        // hidden clear-all button.
        setEditMode(editMode);
        presenter.loadRecords();
        // The screen opens on the all filter.
        presenter.showAllCalls();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        presenter.unregisterRecordsReceiver();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @Override
    public int onMenuItemClick(View v, int pos, int buttonPosition, int subPosition) {
        // The presenter's result goes back to the list view unchanged.
        return presenter.onMenuItemClick(v, pos, buttonPosition, subPosition);
    }

    @Override
    public void setEditMode(boolean editMode){
        // New WRAP_CONTENT params on each call, so rules from the previous mode do not carry over.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Edit mode shows the complete label, centres the filter row and shows clear all; leaving
        // it restores the edit label, a left-aligned and vertically centred row, and hides clear
        // all.
        if (editMode){
            editText.setText(getResources().getString(R.string.str_complete));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            chooseLayout.setLayoutParams(layoutParams);
            clearAllText.setVisibility(View.VISIBLE);
        }
        else{
            editText.setText(getResources().getString(R.string.str_edit));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            chooseLayout.setLayoutParams(layoutParams);
            clearAllText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
