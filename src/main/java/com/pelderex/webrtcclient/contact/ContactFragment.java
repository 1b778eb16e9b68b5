/*
 * Hosts the contacts tab screen: a tab bar over a pager of six contact list fragments, plus a
 * search entry and an add-menu popup. onCreateView binds the views with ButterKnife, builds the
 * tabs and registers with the default EventBus, and onDestroyView undoes both. Each child fragment
 * gets the same arguments, with every mode flag false and empty selection lists. The popup's
 * new-contact and new-group rows are routed through the same onClick as the bound header views.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.BaseFragment;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.ui.MyViewPager;
import com.pelderex.webrtcclient.conference.adapter.FragmentListAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.view.CompanyContactFragment;
import com.pelderex.webrtcclient.contact.view.FavoriteContactFragment;
import com.pelderex.webrtcclient.contact.view.GroupContactFragment;
import com.pelderex.webrtcclient.contact.view.LastContactFragment;
import com.pelderex.webrtcclient.contact.view.PersonalContactFragment;
import com.pelderex.webrtcclient.contact.view.PhoneContactFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Public so ContactFragment_ViewBinding can fill them on bind and null them on unbind; they
     * are usable only between onCreateView and onDestroyView.
     */
    @BindView(R.id.contact_title_relative)
    public View mTitleRelative;

    @BindView(R.id.title_view)
    public View mTitleView;

    @BindView(R.id.contact_tablayour)
    public TabLayout mTablayout;

    @BindView(R.id.contact_viewpager)
    public MyViewPager mViewPager;

    private Unbinder unbinder;
    private PopupWindow morePopup;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Child fragments in tab order. The list is created once in the constructor and refilled by
     * initTabs.
     */
    private ArrayList<Fragment> fragments;

    private void bindPopupClicks(View popupView) {
        popupView.findViewById(R.id.newcontact_relative).setOnClickListener(this);
        popupView.findViewById(R.id.newgroup_relative).setOnClickListener(this);
    }

    /**
     * Builds six fragments and six titles that pair up by position, then hands both to the pager
     * adapter.
     */
    private void initTabs() {
        //初始化动画
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top_to_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom_to_top);

        String[] titles = new String[] {
                getActivity().getString(R.string.str_recently),
                getActivity().getString(R.string.str_company2),
                getActivity().getString(R.string.str_favorite),
                getActivity().getString(R.string.str_outside),
                getActivity().getString(R.string.str_phone),
                getActivity().getString(R.string.str_group)
        };

        // A view made again starts the list again, so tab i stays titles[i].
        fragments.clear();
        Fragment lastFragment = new LastContactFragment();
        lastFragment.setArguments(createArguments());
        fragments.add(lastFragment);

        Fragment companyFragment = new CompanyContactFragment();
        companyFragment.setArguments(createArguments());
        fragments.add(companyFragment);

        Fragment favoriteFragment = new FavoriteContactFragment();
        favoriteFragment.setArguments(createArguments());
        fragments.add(favoriteFragment);

        Fragment outerFragment = new PersonalContactFragment();
        outerFragment.setArguments(createArguments());
        fragments.add(outerFragment);

        Fragment phoneFragment = new PhoneContactFragment();
        phoneFragment.setArguments(createArguments());
        fragments.add(phoneFragment);

        Fragment groupFragment = new GroupContactFragment();
        groupFragment.setArguments(createArguments());
        fragments.add(groupFragment);

        //初始化分页适配器
        FragmentListAdapter listAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        listAdapter.setTitles(titles);
        mViewPager.setAdapter(listAdapter);
        // The offscreen limit equals the tab count, so the pager keeps all six pages alive instead
        // of recreating them while swiping.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // The tab labels come from the adapter's page titles, so the titles must be set before
        // this call.
        mTablayout.setupWithViewPager(mViewPager);
    }

    /**
     * Returns a fresh Bundle on every call, so no two fragments share an argument object; the
     * default host and both lists are new, empty objects.
     */
    private Bundle createArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constants.EXTRA_SELECT_MODE, false);
        bundle.putBoolean(Constants.EXTRA_SINGLE_CHOICE, false);
        bundle.putBoolean(Constants.EXTRA_ALLOW_EDIT, false);
        bundle.putBoolean(Constants.EXTRA_SHOW_ALL, false);
        bundle.putBoolean(Constants.EXTRA_FRAGMENT_OPTION, false);
        bundle.putBoolean(Constants.EXTRA_FRAGMENT_FLAG, false);
        bundle.putSerializable("defaultHost", new Contact());
        bundle.putSerializable(Constants.EXTRA_SELECTED_MEMBERS, new ArrayList<Contact>());
        bundle.putSerializable(Constants.EXTRA_ORIGINAL_SELECTED, new ArrayList<Contact>());
        return bundle;
    }

    private void openAddPersonal() {
        Intent intent = new Intent(getActivity(), AddPersonalContactActivity.class);
        startActivity(intent);
    }

    private void openAddGroup() {
        Intent intent = new Intent(getActivity(), AddGroupActivity.class);
        startActivity(intent);
    }

    /**
     * Inflates a new full-screen popup on each call, over a translucent dark background. Its rows
     * call back into onClick. A touch that reaches the popup's root view dismisses it, and
     * returning false lets the touch carry on.
     */
    private void showMorePopup() {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_contact_more, null, false);
        morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        morePopup.setBackgroundDrawable(dw);
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        bindPopupClicks(popupView);
        morePopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });
    }

    /**
     * Does nothing when no popup has been created or it is already hidden.
     */
    private void dismissPopup(){
        if(morePopup!=null && morePopup.isShowing()){
            morePopup.dismiss();
        }
    }

    private void openSearch(){
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, false);
        intent.putExtra(Constants.EXTRA_SINGLE_CHOICE, false);
        intent.putExtra("SEARCH_TYPE", "SEARCH_CONTACT");
        startActivity(intent);
    }

    //ButterKnife的DebouncingOnClickListener可以防止重复点击
    @OnClick({R.id.search_linear, R.id.add_relative})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_linear:
                openSearch();
                break;
            case R.id.add_relative:
                showMorePopup();
                break;
            case R.id.newcontact_relative:
                openAddPersonal();
                break;
            case R.id.newgroup_relative:
                openAddGroup();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must come before initTabs, which uses the bound pager and tab layout. The
        // isRegistered check keeps a recreated view from registering twice.
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.tag("ContactFragment").log("ContactFragment created");

        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        initTabs();

        //注册eventbus
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    public ContactFragment() {
        // The list is created here rather than in onCreateView, so it outlives view recreation and
        // initTabs clears it instead.
        this.fragments = new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views, and unregistering pairs with the registration in
        // onCreateView.
        super.onDestroyView();
        unbinder.unbind();

        //解除注册eventbus
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(AppEvent event){
    }

    @Override
    public void onPause() {
        // Dismisses the popup when the fragment pauses, so it does not stay over another screen.
        dismissPopup();
        super.onPause();
    }
}
