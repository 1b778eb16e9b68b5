package com.pelderex.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.logging.core.Logger;
import com.pelderex.webrtcclient.BaseFragment;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.event.AppEvent.AppEventType;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.ui.MySlidingTabLayout;
import com.pelderex.webrtcclient.common.ui.NoScrollViewPager;
import com.pelderex.webrtcclient.conference.adapter.FragmentListAdapter;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.document.presenter.DocumentFragmentPresenter;
import com.pelderex.webrtcclient.document.presenter.DocumentFragmentPresenterImpl;
import com.pelderex.webrtcclient.loginhomepage.view.IndexActivity;
import com.pelderex.webrtcclient.myhomepage.MyHomePageFragment;
import com.pelderex.webrtcclient.myhomepage.UserInfoActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts two tabs, "my documents" and "my shared documents", and switches into a selection bar when
 * documents are being picked for sharing.
 */
public class DocumentFragment extends BaseFragment implements View.OnClickListener,DocumentFragmentView {
    @BindView(R.id.tablayout)
    MySlidingTabLayout tablayout;
    @BindView(R.id.viewpager)
    NoScrollViewPager viewPager;
    @BindView(R.id.title_relative)
    RelativeLayout title_relative;
    @BindView(R.id.cancel_text)
    TextView cancel_text;
    @BindView(R.id.share_text)
    TextView share_text;
    @BindView(R.id.selected_doc_num_text)
    TextView selected_doc_num_text;
    @BindView(R.id.search_linear)
    LinearLayout search_linear;
    Unbinder unbinder;

    private DocumentFragmentPresenter presenter;
    private String TAG="DocumentFragment";
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentListAdapter adapter;
    private String[] titles;
    private ArrayList<DocumentItem> selectedDocuments=new ArrayList<>();
    private boolean loaded=false;
    /**
     * Stays -1 until the user first selects a tab, so badges use the 15px margin until then.
     */
    private int tabIndex=-1;
    private int unreadCount=0;
    private boolean selectMode=false;
    private boolean showNameLayout=false;

    /**
     * Titles and fragments are added in the same order, so tab 0 is MyDocumentFragment and tab 1
     * is MyShareFragment.
     */
    private void initViews(View view){
        titles = new String[]{getActivity().getResources().getString(R.string.str_my_document),
                getActivity().getResources().getString(R.string.str_my_share_doc)};
        fragments.clear(); // initViews runs again each time the view is recreated
        fragments.add(new MyDocumentFragment());
        fragments.add(new MyShareFragment());
        adapter=new FragmentListAdapter(getChildFragmentManager(),fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        tablayout.setViewPager(viewPager);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabIndex=position;
                // Redraws badge 1 with the last count, so its margin follows the tab now selected.
                showUnreadCount(1,unreadCount);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        cancel_text.setOnClickListener(this);
        share_text.setOnClickListener(this);
        search_linear.setOnClickListener(this);
        // Looked up directly rather than bound, so unbinding does not clear it.
        RelativeLayout nameRelative=view.findViewById(R.id.name_relative);
        nameRelative.setOnClickListener(this);
        TextView nameText=(TextView)view.findViewById(R.id.name_text);
        nameText.setText(MyApplication.getInstance().getContactManager().getSdk());
        nameRelative.setVisibility(showNameLayout?View.VISIBLE:View.GONE);
    }

    private void startSearch(){
        Intent intent=new Intent(getActivity(), DocumentSearchActivity.class);
        intent.putExtra(Constants.IS_SELECT_MODE,selectMode);
        // The current selection travels with the search, so picks already made stay selected
        // there.
        intent.putExtra(Constants.SELECTED_DOCUMENTS,selectedDocuments);
        startActivity(intent);
    }

    private void startSelectContact(){
        Intent intent=new Intent(getActivity(), ChooseFromContactActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE,true);
        intent.putExtra(Constants.FROM_DOCUMENT,true);
        intent.putExtra(Constants.SELECTED_DOCUMENTS,selectedDocuments);
        intent.putExtra(Constants.EXTRA_SELECTED_LIST,new ArrayList<Contact>());
        intent.putExtra(Constants.EXTRA_EXISTING_LIST,new ArrayList<Contact>());
        intent.putExtra("defaultHost",new Contact());
        startActivity(intent);
    }

    private void openUserInfo() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserInfoActivity.class);
        intent.putExtra(MyHomePageFragment.CURRENT_USER_INFO, MyApplication.getInstance().getContactManager());
        startActivity(intent);
    }

    @Override
    public void showUnreadCount(int tab,int num){

        unreadCount=num;
        if (num==0){
            tablayout.hideMsg(tab);
        }
        else {
            tablayout.showMsg(tab,num);
            tablayout.setMsgMargin(tab,(tabIndex==1?50.0f:15.0f),5.0f);
        }
        ((IndexActivity)getActivity()).updateDocumentBadge();
    }

    /**
     * action 1 enters selection mode, where paging is locked, the tabs are hidden and the
     * cancel/share bar is shown; any other value leaves it. The documents are copied into this
     * fragment's own list, so later changes to the caller's list do not reach it.
     */
    public void updateSelection(int action,ArrayList<DocumentItem> documents){
        selectedDocuments.clear();
        selectedDocuments.addAll(documents);
        if (action==1){
            selectMode=true;
            viewPager.setScrollEnabled(false);
            tablayout.setVisibility(View.GONE);
            title_relative.setVisibility(View.VISIBLE);
        }
        else {
            selectMode=false;
            viewPager.setScrollEnabled(true);
            tablayout.setVisibility(View.VISIBLE);
            title_relative.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.showToast(getActivity(),message);
    }

    public void refreshUnread(){
        presenter.refreshUnreadCount();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_documet,container,false);
        unbinder= ButterKnife.bind(this,view);
        this.presenter=new DocumentFragmentPresenterImpl(this);
        showNameLayout= CommonUtils.isNewUser(getActivity());
        initViews(view);

        // Registration is checked first because EventBus rejects registering the same subscriber
        // twice, and the view can be recreated.
        loaded=true;
        presenter.refreshUnreadCount();
        if (EventBus.getDefault().isRegistered(this)==false){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view so events arriving after teardown cannot reach unbound
        // fields.
        if (EventBus.getDefault().isRegistered(this)==true){
            EventBus.getDefault().unregister(this);
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_text:
                presenter.postEvent(AppEventType.CANCEL_DOC_SELECTED);
                break;
            case R.id.share_text:
                startSelectContact();
                break;
            case R.id.search_linear:
                startSearch();
                break;
            case R.id.name_relative:
                openUserInfo();
                break;
        }
    }

    @Subscribe
    public void onEvent(AppEvent event) {
        if (event.getType() == AppEventType.DOC_UNREAD_CHANGED) {
            refreshUnread();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.tag(TAG).log("hidden"+hidden);
        // The unread count is refreshed each time the fragment becomes visible again.
        if (hidden==false){
            presenter.refreshUnreadCount();
        }
    }
}
