/*
 * Shows company contacts in two forms: a list paged by first letter through the presenter and
 * ContactAdapter, and a department tree loaded one level at a time from
 * ContactApi.getCompanyContacts. A floating button switches between the two forms. In select mode,
 * the checked state of a contact is kept in four places that must agree: selectedContacts, the
 * Contact checked flag, the tree node and its icons, and the list rows. Tree clicks update the
 * presenter and post ADD or REMOVE events through EventBus, and onEvent applies those events back
 * to allContacts and the tree. initData relies on the presenter, lists and flags that initView
 * sets up.
 */
package com.pelderex.webrtcclient.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.logging.core.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.squareup.picasso.Picasso;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.BaseFragment2;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.sortlistview.SideBar;
import com.pelderex.webrtcclient.common.treeview.TreeAdapter;
import com.pelderex.webrtcclient.common.treeview.TreeNode;
import com.pelderex.webrtcclient.common.util.AvatarUtils;
import com.pelderex.webrtcclient.common.util.CacheStore;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.conference.view.CallActivity;
import com.pelderex.webrtcclient.contact.ContactApi;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.contact.ContactDetailActivity;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactGroup;
import com.pelderex.webrtcclient.contact.presenter.ContactPresenter;
import com.pelderex.webrtcclient.contact.presenter.ContactPresenterImpl;
import com.pelderex.webrtcclient.p2pcall.CallParams;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业联系人Fragment。
 */
public class CompanyContactFragment extends BaseFragment2 implements SideBar.OnLetterChangedListener, ContactView {
    //列表
    @BindView(R.id.company_contact_list)
    public ListView mContactListView;
    //联系人树
    @BindView(R.id.company_containerview)
    public RelativeLayout companyContainerView;
    //列表和树切换按钮
    @BindView(R.id.contact_switchbtn)
    public FloatingActionButton switchbtn;
    //置顶按钮
    @BindView(R.id.totop_btn)
    public FloatingActionButton totop_btn;
    @BindView(R.id.nodata_text)
    public TextView mNoDataText;
    /**
     * Pull-to-refresh asks for the previous page in "desc" order and load-more asks for the next
     * page in "asc" order, both for the current firstLetter.
     */
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mSmartRefresh;
    /**
     * Hidden by setupRefresh; the company list and tree are used instead.
     */
    @BindView(R.id.person_contact_list)
    public SlideAndDragListView contactperson_listview;
    //滑动条
    @BindView(R.id.letters_sidebar)
    public SideBar mSideBar;
    //滑动时显示的首字母
    @BindView(R.id.first_letter_text)
    public TextView mFirstText;
    @BindView(R.id.selected_person_num_text)
    public TextView mSelectedNumText;
    /**
     * Created in setupAdapter over the allContacts instance that the presenter returned in
     * initView.
     */
    private ContactAdapter contactAdapter;
    //是否为单选模式
    private boolean isSingleSelect = false;
    //是否为联系人选择页面
    private boolean isSelectMode = false;
    private boolean isSelectFirst = false;
    private boolean isSelectAll = false;
    //该页面需要展示的联系人（含选中人）
    private ArrayList<Contact> allContacts = new ArrayList<>();
    //选中的联系人
    private ArrayList<Contact> selectedContacts = new ArrayList<>();
    /**
     * Filled from the presenter in initView. A tree member whose city appears here is marked
     * online, made unselectable and drawn with the grey icon.
     */
    private ArrayList<Contact> onlineContacts = new ArrayList<>();
    /**
     * Members parsed from the most recent department response. Each department node's contacts
     * field points to this same list, so clearing it empties that view for every department.
     */
    private ArrayList<Contact> branchContacts = new ArrayList<>();
    /**
     * Reused so that showLoading never stacks a second dialog while one is still showing.
     */
    private Dialog loadingDialog;
    private ContactPresenter presenter;
    /**
     * Root of the department tree. Top-level departments and users are attached under it by
     * loadCompanyContacts with an empty company number.
     */
    private TreeNode rootNode;
    private TreeAdapter treeAdapter;
    /**
     * Replaced each time a contact node is created, so it holds the binder of the last contact
     * node built.
     */
    private ContactNodeAdapter nodeBinder;
    private MyApplication application;
    private CacheStore cacheStore;
    //true表示树，false表示列表
    private boolean isTreeShown = false;
    //树的全选状态
    private boolean treeAllSelected = false;
    private Contact defaultHost;

    private int startIndex = 0;
    /**
     * Pull-to-refresh increments this before it loads, so after a reset to 0 the first refresh
     * asks for page 1 in desc order.
     */
    private int descPage = 0;
    //为true时没有分组的联系人不可选
    private boolean requireGroups = false;

    /**
     * Starts at 1 because onSearch and refreshFirstPage load page 1 themselves. Load-more
     * increments it first, so its first request is for page 2.
     */
    private int ascPage = 1;
    /**
     * Reset to "a" by refreshFirstPage and replaced by the lowercased side-bar letter in onSearch.
     */
    private String firstLetter = "a";//特别注意这里必须为小写

    /**
     * A department node loads its children only on its first click, while it has no children yet.
     * A contact node toggles selection in multi-select mode, selects and confirms at once in
     * single-select mode, and otherwise opens the detail page.
     */
    private TreeNode.TreeNodeListener nodeClickListener = new TreeNode.TreeNodeListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            final NodeInfo nodeInfo = (NodeInfo) value;
            if (nodeInfo.isDept) {
                if (node.size() == 0) { //是分组节点，且没有加载子节点,则开始加载
                    // Emptying the shared branch list lets the select-all check at the end of
                    // loadCompanyContacts compare only the members of this department.
                    branchContacts.removeAll(branchContacts);
                    loadCompanyContacts(node, nodeInfo.deptId);
                }
            } else { // 非分组节点
                final Contact contact = nodeInfo.contact;
                if (isSelectMode) { //选择模式
                    //没有分组的联系人不可选
                    if (requireGroups && (CommonUtils.isEmpty(contact.getGroups()) || "[]".equals(contact.getGroups()))) {
                        return;
                    }
                    if (isSingleSelect) {//单选模式
                        // Single selection goes through ContactCache.selectSingle. It updates the
                        // host count and calls the host's confirmSelection at once, without
                        // changing any tree icon.
                        ContactCache.selectSingle(contact, selectedContacts);
                        onSelectionChanged(selectedContacts);
                        onSingleSelected();
                    } else {
                        // Nodes are unselectable when their member is online. A click on such a
                        // node returns at once, so no count update and no event follow.
                        if (!node.isUnselectable()) { //非不可选择节点
                            ImageView view = (ImageView) node.getBinder().getView().findViewById(R.id.personal_select_image);
                            if (node.isSelected()) { //已经被选中，则取消选中
                                node.setSelected(false);
                                // Contacts are matched by city, the key used for contacts across
                                // this class. The break removes only the first matching entry.
                                for (int i = 0; i < selectedContacts.size(); i++) {//从已选中列表删除
                                    if (selectedContacts.get(i).getCity().equals(contact.getCity())) {
                                        contact.setChecked(false);
                                        selectedContacts.remove(i);
                                        presenter.updateChecked(contact.getCity(), contact.isChecked());
                                        // The parent department can no longer be fully selected,
                                        // so its select-all icon and the shared flag are cleared.
                                        ImageView selectAllView = (ImageView) node.getParent().getBinder().getView().findViewById(R.id.select_all_image);
                                        selectAllView.setImageResource(R.drawable.icon_butto_nor);
                                        treeAllSelected = false;
                                        view.setImageResource(R.drawable.icon_butto_nor);
                                        break;
                                    }
                                }
                            } else { //非选中状态，则选中
                                contact.setChecked(true);
                                node.setSelected(true);
                                presenter.updateChecked(contact.getCity(), contact.isChecked());
                                selectedContacts.add(contact);
                                // The department counts as fully selected when every sibling that
                                // is selectable is selected. For example, with A already selected,
                                // B online and C just clicked, the result is true.
                                boolean isAllSelected = true;
                                for (TreeNode child : node.getParent().getChildren()) {
                                    if (!child.isSelected() && !child.isUnselectable()) {
                                        isAllSelected = false;
                                        break;
                                    }
                                }
                                if (isAllSelected) {
                                    ImageView selectAllView = (ImageView) node.getParent().getBinder().getView().findViewById(R.id.select_all_image);
                                    selectAllView.setImageResource(R.drawable.icon_butto_pre);
                                    treeAllSelected = true;
                                }
                                view.setImageResource(R.drawable.icon_butto_pre);
                            }
                        } else {
                            return;
                        }

                        // Because this fragment is itself registered with EventBus, its own
                        // onEvent also receives the event below and reapplies the same state to
                        // allContacts and the tree.
                        onSelectionChanged(selectedContacts);

                        // The type follows the checked flag set above: a contact that is now
                        // checked posts ADD_SELECT_CONTACT, and an unchecked one posts
                        // REMOVE_SELECT_CONTACT.
                        postSelectEvent(contact, contact.isChecked() ? AppEvent.AppEventType.ADD_SELECT_CONTACT : AppEvent.AppEventType.REMOVE_SELECT_CONTACT);
                    }
                } else {//非选择模式，打开详情
                    openDetail(contact);
                }
            }
        }
    };

    /**
     * Registration here is paired with unregistration in onDestroy. The isRegistered check avoids
     * registering twice, which EventBus rejects with an exception.
     */
    @Override
    protected int getLayoutId() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return R.layout.fragment_company_contact;
    }

    @Override
    public void setSelection(int position) {
        // The list view may not be bound yet, so the call does nothing until it is.
        if (mContactListView != null) {
            mContactListView.setSelection(position);
        }
    }

    @Override
    public void openDetail(Contact contact) {
        Intent mIntent = new Intent(getActivity(), ContactDetailActivity.class);
        // The detail flag is passed as false for contacts opened from this page.
        mIntent.putExtra(Constants.EXTRA_DETAIL_FLAG, false);
        mIntent.putExtra(Constants.EXTRA_CONTACT, contact);
        startActivity(mIntent);
    }

    @Override
    public void postSelectEvent(Contact contact, AppEvent.AppEventType type) {
        AppEvent mAppEvent = new AppEvent();
        mAppEvent.setType(type);
        mAppEvent.setContact(contact);
        EventBus.getDefault().post(mAppEvent);
    }

    /**
     * List clicks are handled entirely by the presenter, which calls back through the ContactView
     * methods.
     */
    @OnItemClick(R.id.company_contact_list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    /**
     * 首字母搜索回调
     *
     * @param wordStart
     */
    @Override
    public void onSearch(String wordStart) {
        // The letter is lowercased as the firstLetter field requires. Both page counters are
        // reset, so the next load-more asks for page 2 asc and the next refresh asks for page 1
        // desc.
        firstLetter = wordStart.toLowerCase();
        descPage = 0;
        ascPage = 1;
        presenter.loadContacts(firstLetter, 1, "asc");
    }

    /**
     * 选择树
     *
     * @param city
     * @param isChecked
     */
    @Override
    public void updateSelection(String city, boolean isChecked) {
        // The search starts at the root, so a contact is updated in every loaded department where
        // it appears.
        updateNodeSelection(city, rootNode, isChecked);
    }

    /**
     * The host activity must be ChooseFromContactActivity. The cast fails under any other host, and
     * onSingleSelected has the same requirement.
     */
    @Override
    public void onSelectionChanged(ArrayList<Contact> checkedContacts) {
        ((ChooseFromContactActivity) getActivity()).updateSelectedCount();
    }

    /**
     * Value held by each tree node. Department nodes use name, deptId, num and contacts, while
     * contact nodes use contact, isChecked and isFixed. The boxed isChecked and isFixed are set
     * only for contact nodes, and createNodeView reads them only on the contact branch.
     */
    class NodeInfo {
        public int iconRes;
        public String name;
        public String deptId;
        public int num;       //dept num
        public Boolean isDept;       //isDept ?
        public Contact contact;
        public ArrayList<Contact> contacts;
        public Boolean isChecked;
        public Boolean isFixed;
    }

    /**
     * Builds the row view for both kinds of node. Because createDeptNode gives each department its
     * own binder, arrowView and toggle refer to the arrow of that department.
     */
    class ContactNodeAdapter extends TreeNode.TreeNodeBinder<NodeInfo> {
        private ImageView arrowView;

        public ContactNodeAdapter(Context context) {
            super(context);
        }

        /**
         * Mirrors a tree change into the list data by setting the flag on every allContacts entry
         * with that city, then redraws the list.
         */
        private void updateContactSelection(String city, boolean ischecked) {
            for (int i = 0; i < allContacts.size(); i++) {
                if (allContacts.get(i).getCity().equals(city)) {
                    allContacts.get(i).setChecked(ischecked);
                }
            }
            notifyListChanged();
        }


        @Override
        public View createNodeView(final TreeNode node, NodeInfo nodeInfo) {
            // No view is built once the fragment is detached from its activity.
            if (getActivity() == null) {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (nodeInfo.isDept) {
                //dept node
                View view = inflater.inflate(R.layout.layout_company_node_item, null, false);
                TextView bodyText = (TextView) view.findViewById(R.id.departtreenode_name_text);
                bodyText.setText(nodeInfo.name);
                //如果是多选，显示全选按钮
                if (isSelectMode && !isSingleSelect) {
                    final ImageView selectAllView = (ImageView) view.findViewById(R.id.select_all_image);
                    selectAllView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // treeAllSelected is shared by all departments, so it is first set for
                            // this one.
                            treeAllSelected = true;
                            // The first pass decides the direction of the toggle. If any
                            // selectable child is unselected, the click selects them all;
                            // otherwise it deselects them all.
                            for (TreeNode child : node.getChildren()) {
                                if (!child.isUnselectable() && !child.isSelected()) {
                                    treeAllSelected = false;
                                    break;
                                }
                            }
                            if (!treeAllSelected) {
                                selectAllView.setImageResource(R.drawable.icon_butto_pre);
                                // Children that are already selected or unselectable are skipped,
                                // so no contact is added to selectedContacts twice.
                                for (TreeNode child : node.getChildren()) {
                                    if (child.isUnselectable() || child.isSelected()) {
                                        continue;
                                    }
                                    child.setSelected(true);
                                    child.getContact().setChecked(true);
                                    selectedContacts.add(child.getContact());
                                    // updateNodeSelection redraws the child's icon and also
                                    // recomputes this department's select-all icon.
                                    updateNodeSelection(child.getContact().getCity(), node, child.isSelected());
                                    updateContactSelection(child.getContact().getCity(), child.isSelected());
                                }
                                treeAllSelected = true;
                            } else {
                                selectAllView.setImageResource(R.drawable.icon_butto_nor);
                                for (TreeNode child : node.getChildren()) {
                                    if (child.isUnselectable() || !child.isSelected()) {
                                        continue;
                                    }
                                    // The contact is removed from the selection by matching its
                                    // city.
                                    for (int j1 = 0; j1 < selectedContacts.size(); j1++) {
                                        if (selectedContacts.get(j1).getCity().equals(child.getContact().getCity())) {
                                            selectedContacts.remove(j1);
                                        }
                                    }
                                    child.setSelected(false);
                                    child.getContact().setChecked(false);
                                    updateNodeSelection(child.getContact().getCity(), node, child.isSelected());
                                    updateContactSelection(child.getContact().getCity(), child.isSelected());
                                }
                                treeAllSelected = false;
                            }
                            // Unlike a click on a single row, this path posts no AppEvent and does
                            // not call presenter.updateChecked. The list is synced directly
                            // through updateContactSelection.
                            onSelectionChanged(selectedContacts);
                        }
                    });
                }

                arrowView = (ImageView) view.findViewById(R.id.departtreenode_image);

                TextView numText = (TextView) view.findViewById(R.id.departtreenode_number_text);
                // The count comes from the "num" field of the department JSON and defaults to 0
                // when that field is absent.
                numText.setText(nodeInfo.num + "");
                return view;
            } else {
                //contact node
                View view = inflater.inflate(R.layout.layout_company_contact_item, null, false);
                TextView nameText = (TextView) view.findViewById(R.id.contact_name_text);
                nameText.setText(nodeInfo.name);
                ImageView headimage = (ImageView) view.findViewById(R.id.contact_head_img);
                final TextView tv = (TextView) view.findViewById(R.id.tv_user_photo);
                // The avatar background is picked from the city, so the same contact always gets
                // the same colour.
                tv.setBackgroundResource(AvatarUtils.getBackgroundRes(nodeInfo.contact.getCity()));
                // The text placeholder shows the last two characters of the name, for example
                // "Zhang San" becomes "an". Names shorter than two characters are shown whole.
                String firstName = nodeInfo.name;
                if (firstName.length() >= 2) {
                    firstName = firstName.substring(firstName.length() - 2);
                }
                tv.setText(firstName);
                // Uses PICASSO_TAG, the tag that the list scroll listener pauses and resumes.
                CommonUtils.loadAvatar(nodeInfo.contact.getAvatarUrl(), Constants.PICASSO_TAG, headimage, tv);
                ImageView selectImage = (ImageView) view.findViewById(R.id.personal_select_image);
                // Built once per row and shared by both call buttons, which differ only in their
                // "calltype" extra.
                final CallParams params = new CallParams();
                params.setAccount(nodeInfo.contact.getCity());
                params.setAccountAddress(CommonUtils.toAccountAddress(nodeInfo.contact.getCity()));
                params.setName(nodeInfo.contact.getName());
                ImageView vc_btn = (ImageView) view.findViewById(R.id.video_call_image);
                vc_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(getActivity(), CallActivity.class);
                        mIntent.putExtra(Constants.EXTRA_CALL_PARAMS, params);
                        mIntent.putExtra("calltype", "video");
                        mIntent.putExtra(Constants.EXTRA_CALL_DIRECTION, "OUTCOMING");
                        CompanyContactFragment.this.startActivity(mIntent);

                    }
                });
                ImageView ac_btn = (ImageView) view.findViewById(R.id.voice_call_image);
                ac_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(getActivity(), CallActivity.class);
                        mIntent.putExtra(Constants.EXTRA_CALL_PARAMS, params);
                        mIntent.putExtra("calltype", "audio");
                        mIntent.putExtra(Constants.EXTRA_CALL_DIRECTION, "OUTCOMING");
                        CompanyContactFragment.this.startActivity(mIntent);
                    }
                });
                // In select mode the call buttons are replaced by the select icon.
                if (isSelectMode) {
                    selectImage.setVisibility(View.VISIBLE);
                    vc_btn.setVisibility(View.GONE);
                    ac_btn.setVisibility(View.GONE);

                    // A fixed member takes priority and gets the grey icon even when it is
                    // checked. Otherwise the icon follows isChecked.
                    if (nodeInfo.isFixed) {
                        selectImage.setImageResource(R.drawable.icon_butto_pre_grey);
                    } else if (!nodeInfo.isChecked) {
                        selectImage.setImageResource(R.drawable.icon_butto_nor);
                    } else {
                        selectImage.setImageResource(R.drawable.icon_butto_pre);
                    }

                    /*没有分组的联系人置灰*/
                    if (requireGroups && (CommonUtils.isEmpty(nodeInfo.contact.getGroups()) || "[]".equals(nodeInfo.contact.getGroups()))) {
                        // This overrides the icon chosen above, so a member without groups looks
                        // unchecked on a grey background.
                        selectImage.setImageResource(R.drawable.icon_butto_nor);
                        selectImage.setBackgroundResource(R.drawable.rounded_button_gray);
                    }
                } else {
                    selectImage.setVisibility(View.GONE);
                    vc_btn.setVisibility(View.VISIBLE);
                    ac_btn.setVisibility(View.VISIBLE);
                }
                return view;
            }
        }

        @Override
        public void toggle(boolean isExpand) {
            // arrowView is set only when a department view is built, so toggle does nothing on a
            // binder that created only contact rows.
            if (arrowView != null) {
                arrowView.setBackgroundColor(Color.WHITE);
                arrowView.setImageResource(isExpand ? R.drawable.level_down : R.drawable.level_right);
            }
        }
    }

    /**
     * isFixed is what loadCompanyContacts derives from online or verified status,
     * and it selects the grey icon in select mode.
     */
    private TreeNode createContactNode(Contact contact, boolean ischecked, boolean isFixed) {
        // Each contact node gets a new binder, and the nodeBinder field keeps the latest one.
        NodeInfo mNodeInfo = new NodeInfo();
        mNodeInfo.name = contact.getName();
        mNodeInfo.isDept = false;
        mNodeInfo.iconRes = R.drawable.head_person;
        mNodeInfo.contact = contact;
        mNodeInfo.isChecked = ischecked;
        mNodeInfo.isFixed = isFixed;

        nodeBinder = new ContactNodeAdapter(getActivity());
        return new TreeNode(mNodeInfo).setBinder(nodeBinder);
    }

    /**
     * The name is the label shown on the row, and the number becomes the deptId sent to ContactApi
     * when the node is expanded. The list is stored by reference.
     */
    private TreeNode createDeptNode(String name, String no, int num, ArrayList<Contact> groups) {
        NodeInfo mNodeInfo = new NodeInfo();
        mNodeInfo.name = name;
        mNodeInfo.num = num;
        mNodeInfo.deptId = no;
        mNodeInfo.isDept = true;
        mNodeInfo.contacts = groups;
        return new TreeNode(mNodeInfo).setBinder(new ContactNodeAdapter(getActivity()));
    }

    private void setupRefresh() {
        // Starts in list mode: the company list is visible and the person list is hidden.
        contactperson_listview.setVisibility(View.GONE);
        mContactListView.setVisibility(View.VISIBLE);
        mSmartRefresh.setEnableLoadMore(true);
        mSideBar.setTextView(mFirstText);
        // Touches on the side bar reach onSearch through this fragment's listener.
        mSideBar.setOnTouchingLetterChangedListener(this);
        mSmartRefresh.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Incremented before the request, so the pages asked for in turn are 2, 3, 4 and
                // so on.
                ascPage = ascPage + 1;
                presenter.loadContacts(firstLetter, ascPage, "asc");
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // Page 1 desc is the first refresh after a reset, then 2, and so on, counted apart
                // from the asc pages.
                descPage = descPage + 1;
                presenter.loadContacts(firstLetter, descPage, "desc");
            }
        });
    }

    private void setupAdapter() {
        // Wraps the same list instance the presenter fills, so initView must have run first or the
        // adapter would hold the empty initial list.
        contactAdapter = new ContactAdapter(getActivity(), allContacts, isSelectMode, isSingleSelect, false, false, requireGroups);
        mContactListView.setAdapter(contactAdapter);
    }

    private void initTree() {
        createTree();
    }

    private void initEmptyState() {
    }

    private void createTree() {
        // Builds the root and adds the tree view to the container, then loads the top level with
        // an empty company number.
        rootNode = TreeNode.root();
        treeAdapter = new TreeAdapter(getActivity(), rootNode);
        treeAdapter.setContainerStyle(R.style.TreeNodeStyle);
        treeAdapter.setDefaultBinder(ContactNodeAdapter.class);
        companyContainerView.addView(treeAdapter.getView());
        treeAdapter.setNodeClickListener(nodeClickListener);
        // Relies on the tree view being the first child of the container and a NestedScrollView;
        // the cast fails otherwise.
        final NestedScrollView sv = (NestedScrollView) companyContainerView.getChildAt(0);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The to-top button appears once the tree has scrolled more than 800 pixels.
                // Returning false lets the touch still scroll the view.
                totop_btn.setVisibility(sv.getScrollY() > 800 ? View.VISIBLE : View.GONE);
                return false;
            }
        });
        // With an empty company number, the select-all block at the end of loadCompanyContacts is
        // skipped for the root.
        loadCompanyContacts(rootNode, "");
    }


    public void scrollTreeToTop() {
        NestedScrollView sv = (NestedScrollView) companyContainerView.getChildAt(0);
        // fling(0) stops any fling still running so that the smooth scroll to the top is not
        // overridden.
        sv.fling(0);
        sv.smoothScrollTo(0, 0);
    }

    private void onToTopClicked() {
        if (isTreeShown) {
            scrollTreeToTop();
        } else {
            mContactListView.setSelection(0);
        }
        // The button hides itself after use in both modes.
        totop_btn.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        //滑动条事件
        mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Avatar loads are paused while the list moves and resumed when it becomes idle.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Picasso.with(getActivity()).resumeTag(Constants.PICASSO_TAG);
                } else {
                    Picasso.with(getActivity()).pauseTag(Constants.PICASSO_TAG);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shown once the first visible index is above 11, that is, once twelve rows have
                // scrolled past.
                totop_btn.setVisibility(firstVisibleItem > 11 ? View.VISIBLE : View.GONE);
            }
        });
        // 载入缓存管理工具类
        cacheStore = CacheStore.getInstance(getActivity());
        application = MyApplication.getInstance();

        // The presenter is initialised with the arguments before the lists are read. The fields
        // are then replaced by the presenter's instances, which the adapter and tree share from
        // here on.
        presenter = new ContactPresenterImpl(this);
        Bundle mBundle = getArguments();
        //载入从父界面传入的选中的联系人
        presenter.init(mBundle);
        allContacts = presenter.getAllContacts();
        selectedContacts = presenter.getSelectedContacts();
        onlineContacts = presenter.getOnlineContacts();

        // Arguments are required here: mBundle is read without a null check.
        isSelectMode = mBundle.getBoolean(Constants.EXTRA_SELECT_MODE, false);
        isSingleSelect = mBundle.getBoolean(Constants.EXTRA_SINGLE_SELECT, false);//默认是多选
        isSelectAll = mBundle.getBoolean(Constants.ARG_SELECT_ALL, false);//默认是全不选

        isSelectFirst = mBundle.getBoolean(Constants.ARG_SELECT_FIRST, false);
        defaultHost = (Contact) mBundle.get("defaultHost");

        requireGroups = mBundle.getBoolean(Constants.ARG_REQUIRE_GROUPS, false);
    }

    @Override
    public void finishRefresh(boolean success) {
        // The same listener serves refresh and load-more, so both are ended because either one may
        // be in progress.
        if (mSmartRefresh != null) {
            mSmartRefresh.finishRefresh(success);
            mSmartRefresh.finishLoadMore(success);
        }
    }

    @Override
    public void initData() {
        // Order matters: the list and its listeners come first, and the tree is created after the
        // adapter so the tree load runs with the select flags already set.
        setupRefresh();
        setupAdapter();
        initTree();
        initEmptyState();
    }

    public void switchMode(boolean show) {
        // true shows the list with refresh and load-more. false shows the tree and turns off both,
        // since paging applies only to the list.
        if (show) {
            switchbtn.setImageResource(R.drawable.qiyejiegou);
            companyContainerView.setVisibility(View.GONE);
            mSideBar.setVisibility(View.VISIBLE);
            mContactListView.setVisibility(View.VISIBLE);
            mSmartRefresh.setEnableRefresh(true);
            mSmartRefresh.setEnableLoadMore(true);
        } else {
            switchbtn.setImageResource(R.drawable.liebiao);
            companyContainerView.setVisibility(View.VISIBLE);
            mSideBar.setVisibility(View.GONE);
            mContactListView.setVisibility(View.GONE);
            mSmartRefresh.setEnableRefresh(false);
            mSmartRefresh.setEnableLoadMore(false);
        }
    }

    @Override
    public void refreshFirstPage() {
        // Resets the letter and both page counters to their starting values before it loads page 1
        // again.
        firstLetter = "a";
        descPage = 0;
        ascPage = 1;
        presenter.loadContacts(firstLetter, 1, "ASC");
    }

    @Override
    public int getDescPage() {
        return descPage;
    }

    @Override
    public int getAscPage() {
        return ascPage;
    }

    @OnClick({R.id.contact_switchbtn, R.id.totop_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_switchbtn:
                // The current state is passed before it is flipped. For example, from the list
                // view (false) switchMode(false) shows the tree and isTreeShown becomes true.
                switchMode(isTreeShown);
                isTreeShown = !isTreeShown;
                break;
            case R.id.totop_btn:
                onToTopClicked();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Matches the registration in getLayoutId, so no further events reach this fragment after
        // it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pending ContactApi requests are cancelled when the view goes, since their callbacks add
        // nodes to the tree views.
        ContactApi.cancelAllRequests();
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(AppEvent event) {
        // Events are applied only in multi-select mode. Other event types are ignored.
        if (isSelectMode && !isSingleSelect) { //多选
            if (event.getType() == AppEvent.AppEventType.ADD_SELECT_CONTACT || event.getType() == AppEvent.AppEventType.REMOVE_SELECT_CONTACT) {
                Contact contact = event.getContact();
                // The list entry is updated first, then the tree, then the list is redrawn.
                ContactCache.updateContact(contact, allContacts);//更新所有联系人
                updateSelection(contact.getCity(), contact.isChecked());
                notifyListChanged();
            }
        }
    }

    /**
     * Loads one level: department nodes are attached under the given node first, then user nodes.
     * For a leaf department in multi-select mode, the select-all icon of that node is then set.
     */
    private void loadCompanyContacts(final TreeNode node, final String companyNo) {
        ContactApi.getCompanyContacts(companyNo, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object successResponse) {
                Logger.tag("apiGetCompanyContact").debug(successResponse.toString());
                try {
                    JSONObject jsonObject = (JSONObject) successResponse;
                    // Departments default to empty and are read from "depts" or "subDepts".
                    // "users" is required: if it is missing, getJSONArray throws, the exception is
                    // caught below, and no nodes are added.
                    JSONArray depts = new JSONArray();
                    if (CommonUtils.hasKey(jsonObject, "depts")) {
                        depts = jsonObject.getJSONArray("depts");
                    } else if (CommonUtils.hasKey(jsonObject, "subDepts")) {
                        depts = jsonObject.getJSONArray("subDepts");
                    }
                    JSONArray users = jsonObject.getJSONArray("users");

                    for (int i = 0; i < depts.length(); i++) {
                        ContactGroup mGroup = new ContactGroup();
                        JSONObject deptJson = (JSONObject) depts.get(i);
                        // The JSON id is stored as the group name and the JSON name as the group
                        // code. They are then passed swapped to createDeptNode, so the label shown
                        // is the JSON name and the deptId is the JSON id.
                        if (CommonUtils.hasKey(deptJson, "id")) {
                            mGroup.setGroupName(deptJson.getString("id"));
                        }
                        if (CommonUtils.hasKey(deptJson, "name")) {
                            mGroup.setGroupCode(deptJson.getString("name"));
                        }
                        if (CommonUtils.hasKey(deptJson, "num")) {
                            mGroup.setMemberCount(deptJson.getInt("num"));
                        }
                        try {
                            TreeNode dept = createDeptNode(mGroup.getGroupCode(), mGroup.getGroupName(), mGroup.getMemberCount(), branchContacts);
                            treeAdapter.addNode(node, dept);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < users.length(); i++) {
                        boolean ischecked = false;
                        boolean isFixed = false;
                        Contact member = new Contact();
                        ContactCache.parse(member, (JSONObject) users.get(i));

                        //判断是否是被选者
                        for (Contact selected : selectedContacts) {
                            // A matching selected contact marks the member checked, and its
                            // verified flag sets both online and isFixed. Each mismatch before a
                            // match resets checked to false.
                            if (selected.getCity().equals(member.getCity())) {
                                ischecked = true;
                                member.setChecked(true);
                                member.setOnline(selected.isVerified());
                                isFixed = selected.isVerified();
                                break;
                            }
                            member.setChecked(false);
                        }

                        //判断是否是在线
                        for (Contact online : onlineContacts) {
                            // Each mismatch resets online and isFixed, so the outcome is decided
                            // by a match or by the last entry. With no online contacts, this loop
                            // leaves the values from the loop above.
                            if (online.getCity().equals(member.getCity())) {
                                member.setOnline(true);
                                isFixed = true;
                                break;
                            } else {
                                member.setOnline(false);
                                isFixed = false;
                            }
                        }

                        // The member is recorded for the select-all check below, whether or not
                        // its node is added.
                        branchContacts.add(member);

                        try {
                            TreeNode contactNode = createContactNode(member, ischecked, isFixed);
                            contactNode.setSelected(ischecked);
                            // Online members cannot be toggled. setContact is what makes
                            // getContact work in the select-all and updateNodeSelection paths.
                            contactNode.setUnselectable(member.isOnline());
                            contactNode.setContact(member);
                            treeAdapter.addNode(node, contactNode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //树的全选
                    if (isSelectMode && !isSingleSelect) {
                        // Applies only to a non-root department that has members but no
                        // sub-departments.
                        if (depts.length() == 0 && users.length() > 0 && !CommonUtils.isEmpty(companyNo)) {
                            // The view is looked up in the department row that was expanded.
                            // Without that icon, the rest of the check is skipped.
                            final ImageView selectAllView = (ImageView) node.getBinder().getView().findViewById(R.id.select_all_image);
                            if (selectAllView != null) {
                                selectAllView.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                            //get this branch of users
                            ArrayList<String> branchCities = new ArrayList<>();
                            for (Contact contact : branchContacts) {
                                branchCities.add(contact.getCity());
                            }
                            ArrayList<String> allChosenCity = new ArrayList<>();
                            for (Contact contact : onlineContacts) {
                                allChosenCity.add(contact.getCity());
                            }
                            // If every member is online, nothing can be toggled, so the icon is
                            // greyed and disabled.
                            if (allChosenCity.containsAll(branchCities)) {
                                selectAllView.setImageResource(R.drawable.icon_butto_pre_grey);
                                selectAllView.setEnabled(false);
                                selectAllView.setClickable(false);
                                return;
                            }
                            //判断用户是否都是可选择的或都选中
                            for (Contact contact : selectedContacts) {
                                allChosenCity.add(contact.getCity());
                            }
                            // Online and selected cities together decide the icon. For example,
                            // with members {a,b,c}, a online and only b selected, the icon stays
                            // unchecked; selecting c as well makes it checked.
                            if (allChosenCity.containsAll(branchCities)) {
                                treeAllSelected = true;
                                selectAllView.setImageResource(R.drawable.icon_butto_pre);
                            } else {
                                selectAllView.setImageResource(R.drawable.icon_butto_nor);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                // A failure is only logged, so the node stays without children and a later click
                // retries the load.
                Log.i("apiGetCompanyContact", "apiGetCompanyContact Fail" + errorResponse);
            }
        });
    }

    /**
     * 递归更新树中对应联系人的选中状态
     *
     * @param city
     * @param ischecked
     */
    private void updateNodeSelection(String city, TreeNode parentNode, boolean ischecked) {
        // Visits every loaded node depth-first. Department rows have no contact and are skipped by
        // the match test, while their children are still searched.
        for (TreeNode node : parentNode.getChildren()) {
            ImageView select = (ImageView) node.getBinder().getView().findViewById(R.id.personal_select_image);
            if (((NodeInfo) node.getValue()).contact != null
                    && ((NodeInfo) node.getValue()).contact.getCity() != null
                    && ((NodeInfo) node.getValue()).contact.getCity().equalsIgnoreCase(city)) {

                if (ischecked) {
                    select.setImageResource(R.drawable.icon_butto_pre);
                    node.setSelected(true);
                    node.getContact().setChecked(true);
                } else {
                    select.setImageResource(R.drawable.icon_butto_nor);
                    node.setSelected(false);
                    node.getContact().setChecked(false);
                }

                // The parent's select-all icon is recomputed after each match, so treeAllSelected
                // ends up reflecting the department of the last matched node.
                boolean isAllSelected = true;
                for (TreeNode child : node.getParent().getChildren()) {
                    if (!child.isSelected() && !child.isUnselectable()) {
                        isAllSelected = false;
                        break;
                    }
                }
                ImageView selectAllView = (ImageView) node.getParent().getBinder().getView().findViewById(R.id.select_all_image);
                if (isAllSelected) {
                    selectAllView.setImageResource(R.drawable.icon_butto_pre);
                    treeAllSelected = true;
                } else {
                    selectAllView.setImageResource(R.drawable.icon_butto_nor);
                    treeAllSelected = false;
                }
            }
            // Only children that have already been loaded are searched; departments that were
            // never expanded are not visited.
            if (node.getChildren().size() > 0) {
                updateNodeSelection(city, node, ischecked);
            }
        }
    }

    @Override
    public void showLoading() {
        // A new dialog is created only when none exists or the previous one is no longer showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtils.showLoadingDialog(getActivity());
        }
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        // Also hides the first-letter overlay that the side bar shows while a letter is being
        // loaded.
        if (mFirstText != null) {
            mFirstText.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyListChanged() {
        // The adapter exists only after initData, so calls made earlier do nothing.
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSingleSelected() {
        ((ChooseFromContactActivity) getActivity()).confirmSelection();
    }
}
