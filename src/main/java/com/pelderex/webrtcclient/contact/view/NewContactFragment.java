/*
 * Runs the contacts screen, which has two top tabs: contacts, shown as a six-page pager with a tab
 * strip, and call history, a list with all/missed sub-tabs, an edit mode and a clear-all action.
 * Clicks, list item clicks and slide-menu clicks all go straight to a ContactPresenter, which
 * calls back into the ContactView methods here to switch tabs, fill the list and change modes.
 * onCreateView must bind views and set showNameLayout before initViews runs, and only then start
 * the presenter. The historyItems list is shared with the history adapter and is refilled in
 * place.
 */
package com.pelderex.webrtcclient.contact.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.logging.core.Logger;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.BaseFragment;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.MenuHelper;
import com.pelderex.webrtcclient.common.ui.MyViewPager;
import com.pelderex.webrtcclient.conference.adapter.FragmentListAdapter;
import com.pelderex.webrtcclient.contact.AddGroupActivity;
import com.pelderex.webrtcclient.contact.AddPersonalContactActivity;
import com.pelderex.webrtcclient.contact.SearchActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.presenter.ContactPresenter;
import com.pelderex.webrtcclient.contact.presenter.ContactPresenterImpl;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.myhomepage.MyHomePageFragment;
import com.pelderex.webrtcclient.myhomepage.UserInfoActivity;
import com.pelderex.webrtcclient.p2pcall.CallHistoryAdapter;
import com.pelderex.webrtcclient.p2pcall.CallParams;

import java.util.ArrayList;

public class NewContactFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SlideAndDragListView.OnMenuItemClickListener, ContactView, CallHistoryAdapter.HistoryListener {

    /**
     * Held from onCreateView to onDestroyView so the bound view fields can be cleared when the
     * view goes away.
     */
    private Unbinder unbinder;
    @BindView(R.id.contact_person)
    public TextView contact_person;
    @BindView(R.id.call_history)
    public TextView call_history;
    @BindView(R.id.contact_tab)
    public View contact_tab;
    @BindView(R.id.call_history_tab)
    public View call_history_tab;
    @BindView(R.id.history_relative)
    public View history_relative;
    @BindView(R.id.all_history_text)
    public TextView all_history_text;
    @BindView(R.id.all_history_line)
    public View all_history_line;
    @BindView(R.id.miss_history_text)
    public TextView miss_history_text;
    @BindView(R.id.miss_history_line)
    public View miss_history_line;
    @BindView(R.id.search_linear)
    public View search_linear;
    @BindView(R.id.contact_tablayour)
    public TabLayout contact_tablayour;
    @BindView(R.id.contact_viewpager)
    public MyViewPager contact_viewpager;
    @BindView(R.id.history_list)
    public SlideAndDragListView history_list;
    @BindView(R.id.nodata_text)
    public TextView nodata_text;
    @BindView(R.id.edit_text)
    public TextView edit_text;
    @BindView(R.id.clear_all_text)
    public TextView clear_all_text;
    @BindView(R.id.edit_history_text)
    public TextView edit_history_text;
    @BindView(R.id.miss_num_text)
    public TextView miss_num_text;
    @BindView(R.id.add_img)
    public ImageView add_img;

    /**
     * Created anew in each onCreateView and destroyed in onDestroyView; every click handler here
     * forwards to it.
     */
    private ContactPresenter presenter;
    private CallHistoryAdapter historyAdapter;

    /**
     * One page fragment per tab title, in the same order as the titles array in initViewPager.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The same list instance is handed to CallHistoryAdapter, so showHistoryList changes its
     * contents and never swaps the reference.
     */
    private ArrayList<CallParams> historyItems = new ArrayList<>();

    /**
     * Set in onCreateView before initViews, which reads it to show or hide the name row.
     */
    private boolean showNameLayout = false;
    /**
     * Holds only the most recent popup from showMorePopup, so dismissPopup can close it.
     */
    private PopupWindow popupWindow;

    /**
     * Needs the ButterKnife fields bound first. Every click listener set here is this fragment, so
     * all those clicks end up in presenter.onClick.
     */
    private void initViews(View view) {
        initViewPager();

        contact_person.setOnClickListener(this);
        call_history.setOnClickListener(this);
        search_linear.setOnClickListener(this);
        all_history_text.setOnClickListener(this);
        miss_history_text.setOnClickListener(this);
        edit_text.setOnClickListener(this);
        clear_all_text.setOnClickListener(this);
        add_img.setOnClickListener(this);

        // Installs the swipe menu; taps on its items come back through onMenuItemClick.
        history_list.setMenu(MenuHelper.createMenu(getActivity(), 55));
        history_list.setOnItemClickListener(this);
        history_list.setOnMenuItemClickListener(this);

        // The adapter reads historyItems directly, so later notifyDataSetChanged calls are enough
        // to redraw it.
        historyAdapter = new CallHistoryAdapter(getActivity(), historyItems);
        historyAdapter.setHistoryListener(this);
        history_list.setAdapter(historyAdapter);

        // The name row is looked up by id instead of being bound, and its clicks also go to the
        // presenter.
        RelativeLayout nameRelative = (RelativeLayout) view.findViewById(R.id.name_relative);
        nameRelative.setOnClickListener(this);

        TextView nameText = (TextView) view.findViewById(R.id.name_text);
        nameText.setText(MyApplication.getInstance().getContactManager().getName());
        nameRelative.setVisibility(showNameLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * Selected tabs use 24 text size in black, unselected ones 16 in gray, so the two methods must
     * be called as a pair.
     */
    private void setTabSelectedStyle(TextView text) {
        text.setTextSize(24);
        text.setTextColor(getResources().getColor(R.color.ccitextblack));
    }

    /**
     * The popup layout is not part of the fragment view, so its two rows are wired here; their
     * clicks reach the presenter through onClick.
     */
    private void initTopMenuListeners(View popupView) {
        ViewGroup addContactRltLayout = (ViewGroup) popupView.findViewById(R.id.newcontact_relative);
        addContactRltLayout.setOnClickListener(this);

        ViewGroup addGroupRltLayout = (ViewGroup) popupView.findViewById(R.id.newgroup_relative);
        addGroupRltLayout.setOnClickListener(this);
    }

    private void setTabUnselectedStyle(TextView text) {
        text.setTextSize(16);
        text.setTextColor(getResources().getColor(R.color.ccitextgray9));
    }

    private void initViewPager() {
        String titles[] = new String[]{getActivity().getString(R.string.str_recently), getActivity().getString(R.string.str_company2), getActivity().getString(R.string.str_favorite), getActivity().getString(R.string.str_outside), getActivity().getString(R.string.str_phone), getActivity().getString(R.string.str_group)};

        // A view made again starts the list again, so fragments[i] stays titles[i].
        fragments.clear();
        Fragment lastContactFragment = new LastContactFragment();
        lastContactFragment.setArguments(createFragmentArguments());
        fragments.add(lastContactFragment);

        Fragment companyContactFragment = new CompanyContactFragment();
        companyContactFragment.setArguments(createFragmentArguments());
        fragments.add(companyContactFragment);

        Fragment favoriteContactFragment = new FavoriteContactFragment();
        favoriteContactFragment.setArguments(createFragmentArguments());
        fragments.add(favoriteContactFragment);

        Fragment personalContactFragment = new PersonalContactFragment();
        personalContactFragment.setArguments(createFragmentArguments());
        fragments.add(personalContactFragment);

        Fragment phoneContactFragment = new PhoneContactFragment();
        phoneContactFragment.setArguments(createFragmentArguments());
        fragments.add(phoneContactFragment);

        Fragment groupContactFragment = new GroupContactFragment();
        groupContactFragment.setArguments(createFragmentArguments());
        fragments.add(groupContactFragment);

        // Uses the child fragment manager so the pages belong to this fragment and not to the host
        // activity.
        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        fragmentListAdapter.setTitles(titles);
        contact_viewpager.setAdapter(fragmentListAdapter);
        // Sets the offscreen limit to the page count (six), so every page stays created as the
        // user swipes.
        contact_viewpager.setOffscreenPageLimit(fragments.size());
        contact_tablayour.setupWithViewPager(contact_viewpager);
    }

    /**
     * Builds a new Bundle on each call, with every selection flag false and empty selection lists,
     * so pages open for browsing and never share the same list objects.
     */
    private Bundle createFragmentArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constants.EXTRA_SELECT_MODE, false);
        bundle.putBoolean(Constants.KEY_IS_MULTI_SELECT, false);
        bundle.putBoolean(Constants.KEY_IS_INVITE, false);
        bundle.putBoolean(Constants.KEY_SHOW_CHECKBOX, false);
        bundle.putBoolean(Constants.KEY_IS_ADD_MEMBER, false);
        bundle.putBoolean(Constants.KEY_HIDE_SELF, false);
        bundle.putSerializable("defaultHost", new Contact());
        bundle.putSerializable(Constants.EXTRA_SELECTED_LIST, new ArrayList<Contact>());
        bundle.putSerializable(Constants.SELECTED_GROUPS, new ArrayList<Contact>());
        return bundle;
    }

    /**
     * Does nothing when no popup was created or it is already closed, so onPause and the touch
     * listener can call it at any time.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only OK passes the position to the presenter for deletion; Cancel just closes the dialog.
     */
    @Override
    public void showDeleteConfirm(final int position) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.str_delete))
                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteHistory(position);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void showHistoryList(ArrayList<CallParams> historyItems, boolean showMiss) {
        this.historyItems.clear();
        this.historyItems.addAll(historyItems);
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
        // For example, zero items with showMiss true hides the list and shows the "no missed
        // history" text; with showMiss false it shows the general empty text.
        if (this.historyItems.size() > 0) {
            history_list.setVisibility(View.VISIBLE);
            nodata_text.setVisibility(View.GONE);
        } else {
            history_list.setVisibility(View.GONE);
            nodata_text.setVisibility(View.VISIBLE);
            nodata_text.setText(getResources().getString(showMiss ? R.string.str_no_history_missed : R.string.str_no_history));
        }
    }

    @Override
    public void setEditMode(boolean showEdit) {
        if (showEdit) {
            edit_text.setText(getResources().getString(R.string.str_complete));
            edit_history_text.setVisibility(View.VISIBLE);
            clear_all_text.setVisibility(View.VISIBLE);
            contact_person.setVisibility(View.GONE);
            call_history.setVisibility(View.GONE);
        } else {
            edit_text.setText(getResources().getString(R.string.str_edit));
            edit_history_text.setVisibility(View.GONE);
            clear_all_text.setVisibility(View.GONE);
            contact_person.setVisibility(View.VISIBLE);
            call_history.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showContactTab() {
        setTabSelectedStyle(contact_person);
        setTabUnselectedStyle(call_history);
        contact_tab.setVisibility(View.VISIBLE);
        add_img.setVisibility(View.VISIBLE);
        call_history_tab.setVisibility(View.GONE);
        history_relative.setVisibility(View.GONE);
        edit_text.setVisibility(View.GONE);
    }

    @Override
    public void reopenSlidedItem(int position) {
        history_list.closeSlidedItem();
        Logger.tag("closeSlidedItem").log("closeSlidedItem2:position:" + position);
        history_list.openSlideItem(position, false);
    }

    @Override
    public void setAllChecked(boolean allChecked) {
        historyAdapter.setEditMode(allChecked);
    }

    @Override
    public void showCallHistoryTab() {
        setTabSelectedStyle(call_history);
        setTabUnselectedStyle(contact_person);
        contact_tab.setVisibility(View.GONE);
        add_img.setVisibility(View.GONE);
        call_history_tab.setVisibility(View.VISIBLE);
        history_relative.setVisibility(View.VISIBLE);
        edit_text.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateMissNum(int missNum) {
        IndexActivity activity = (IndexActivity) getActivity();
        if (missNum > 0) {
            miss_num_text.setText(missNum + "");
            miss_num_text.setVisibility(View.VISIBLE);
        } else {
            miss_num_text.setVisibility(View.GONE);
        }
        activity.updateMissNum(missNum);
    }

    @Override
    public void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, false);
        intent.putExtra(Constants.KEY_IS_MULTI_SELECT, false);
        intent.putExtra("SEARCH_TYPE", "SEARCH_CONTACT");
        startActivity(intent);
    }

    @Override
    public void showMorePopup() {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_contact_more, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        initTopMenuListeners(popupView);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup();
                return false;
            }
        });
    }

    @Override
    public void showMissHistoryTab() {
        all_history_text.setTextColor(getResources().getColor(R.color.ccitextgray9));
        all_history_line.setVisibility(View.GONE);
        miss_history_text.setTextColor(getResources().getColor(R.color.ccitextblack));
        miss_history_line.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAllHistoryTab() {
        all_history_text.setTextColor(getResources().getColor(R.color.ccitextblack));
        all_history_line.setVisibility(View.VISIBLE);
        miss_history_text.setTextColor(getResources().getColor(R.color.ccitextgray9));
        miss_history_line.setVisibility(View.GONE);
    }

    @Override
    public void showClearAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.str_confirm_clear));
        builder.setTitle(getString(R.string.app_name));
        builder.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                history_list.setAdapter(historyAdapter);
                presenter.clearAllHistory();
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void hideSlidedItem() {
        history_list.closeSlidedItem();
    }

    @Override
    public void openAddPersonalContact() {
        Intent intent = new Intent(getActivity(), AddPersonalContactActivity
                .class);
        startActivity(intent);
    }

    @Override
    public void openAddGroup() {
        Intent intent = new Intent(getActivity(), AddGroupActivity.class);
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
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_new_contact, container, false);
        unbinder = ButterKnife.bind(this, view);
        showNameLayout = CommonUtils.isNewUser(getActivity());
        presenter = new ContactPresenterImpl(this);
        initViews(view);
        presenter.init();
        presenter.loadData();
        presenter.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped while the views are still bound; unbind then nulls every bound
        // field.
        presenter.destroy();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int position, int direction) {
        return presenter.onMenuItemClick(v, itemPosition, position, direction);
    }

    @Override
    public void onPause() {
        dismissPopup();
        super.onPause();
    }

}
