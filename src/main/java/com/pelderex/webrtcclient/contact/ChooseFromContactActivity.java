/*
 * Shows a contact picker with a recent-contacts tab and a company tab, and the company tab shows
 * either an alphabetical list or a department tree that is fetched one level at a time through
 * ContactApi. Intent extras choose the mode: browse mode, where a tap opens contact details;
 * single select, where a tap returns that contact at once; multi select, where taps toggle entries
 * in selectedContacts until the OK text confirms them; or recorder pick. Contacts are matched by
 * their getCity() value, and each selection is mirrored into the Contact checked flags of the
 * list, recent and tree views. Contacts in alreadySelected are shown as taken and cannot be
 * picked. The sub-pages for phone contacts, favorites, personal contacts, groups and search get
 * the same extras and report back through onActivityResult, which merges their selection into this
 * page's state.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.treeview.TreeAdapter;
import com.pelderex.webrtcclient.common.treeview.TreeNode;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.AnalyticsEvents;
import com.pelderex.webrtcclient.common.util.AvatarUtils;
import com.pelderex.webrtcclient.common.util.CacheStore;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.LogUtil;
import com.pelderex.webrtcclient.common.sortlistview.CharacterParser;
import com.pelderex.webrtcclient.common.sortlistview.PinyinComparator;
import com.pelderex.webrtcclient.common.sortlistview.SideBar;
import com.pelderex.webrtcclient.conference.view.MeetingRecorderActivity;
import com.pelderex.webrtcclient.conference.view.NewMeetingActivity;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactGroup;
import com.pelderex.webrtcclient.contact.view.PersonSelectedDetailActivity;
import com.pelderex.webrtcclient.document.api.DocumentApi;
import com.pelderex.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for its buttons, the item listener for both list views,
 * and the removal listener for SelectedMemberAdapter.
 */
public class ChooseFromContactActivity extends CCIBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SelectedMemberAdapter.OnMemberRemoveListener {

    /**
     * View references filled in by initViews; most listeners and visibility changes in this class
     * use them.
     */
    private ListView lastContactListView;
    private View companyDetailView;
    private FloatingActionButton floatButton;
    private ListView contactCompanyListView;
    private TextView lastContactText;
    private TextView companyText;
    private View lastContactLine;
    private View companyLine;
    private FrameLayout companyFrame;

    /**
     * True while the recent tab is showing; showRecentTab and showCompanyTab set it.
     */
    private boolean lastContactMode;
    /**
     * True while the department tree is shown in place of the flat list. It starts false, and
     * toggleListMode flips it after acting on it, so the first tap on switchImage shows the tree.
     */
    private boolean treeMode = false;

    /**
     * lastContactAdapter is bound to recentContacts and personAdapter to displayedContacts; both
     * lists are changed in place and the adapters are then notified.
     */
    private ContactAdapter lastContactAdapter;
    private ContactAdapter personAdapter;

    /**
     * Contacts parsed from tree responses. Each department response appends to it, and it is
     * cleared before an empty department is fetched; every department node keeps a reference to
     * this same list as its deptMembers.
     */
    private ArrayList<Contact> allContacts;
    /**
     * The working selection of this page, compared by getCity(). Confirming, going back or opening
     * sub-pages hands it on.
     */
    private ArrayList<Contact> selectedContacts;
    /**
     * Contacts passed in through EXTRA_EXISTING_LIST. They are shown disabled or online and cannot
     * be toggled; confirmSelection appends the new selection to this list.
     */
    private ArrayList<Contact> alreadySelected;
    /**
     * Created here so that lastContactAdapter can bind to it in initViews; loadRecentContacts
     * clears and refills this same object.
     */
    private ArrayList<Contact> recentContacts = new ArrayList<>();

    /**
     * Read from the "defaultHost" extra. The matching contact in the tree and in the flat list is
     * marked online, and in the tree it is also unselectable.
     */
    private Contact defaultHost;

    /**
     * Mode flags read from the intent in onCreate; the open* methods forward them unchanged to
     * each sub-page.
     */
    private boolean selectMode = false, singleSelect = false, allowPhoneCall = false;
    private boolean searchContactsOnly = false;
    private boolean selectTextClickable = false;
    private boolean selectRecorder = false;
    private boolean useDefaultResult = true;
    private boolean minusMode = false;
    private boolean haveDefaultHost = false;

    private RelativeLayout companyContainer;
    /**
     * Overwritten by every createContactNode call, so it holds the binder of the last contact node
     * built.
     */
    private CompanyNodeBinder nodeBinder;

    private TreeNode rootNode;
    private TreeAdapter treeAdapter;
    private TextView selectedNumText;
    private MyApplication app;
    private SmartRefreshLayout smartRefreshLayout;
    private SideBar letterSideBar;
    private CacheStore cacheStore;
    private ImageView switchImage;

    /**
     * One flag for the whole activity, not kept per department; the tree click handlers and the
     * select-all handler rewrite it.
     */
    private boolean allSelected = false;

    /**
     * Request code for PersonSelectedDetailActivity; onActivityResult matches it against
     * PersonSelectedDetailActivity.RESULT_CODE.
     */
    public static int requestCodeSelectPerson = 36;

    /**
     * Value carried by each TreeNode. Department nodes fill title, count, deptCode and
     * deptMembers, and contact nodes fill title, iconRes, contact, checked and disabled. isDept is
     * set in both factories, so the unboxing in the click listener and in createNodeView works for
     * every node.
     */
    class NodeData {
        public String title;
        public int count;
        public Boolean isDept;
        public String deptCode;
        public ArrayList<Contact> deptMembers;
        public int iconRes;
        public Contact contact;
        public Boolean checked;
        public Boolean disabled;
    }

    /**
     * Order matters here: views first, then the empty lists, then the tree and recent requests,
     * then the restored selection, and only after that the flat list adapter and its data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_from_contact);
        AnalyticsEvents.recordChooseContact();

        app = MyApplication.getInstance();

        Intent intent = getIntent();
        // Keys that are absent fall back to the defaults given here, so a caller that sets no
        // flags gets browse mode with the default result code.
        if (intent != null) {
            selectMode = intent.getExtras().getBoolean(Constants.EXTRA_SELECT_MODE, false);
            singleSelect = intent.getExtras().getBoolean(Constants.EXTRA_SINGLE_SELECT, false);
            useDefaultResult = intent.getExtras().getBoolean(Constants.EXTRA_DEFAULT_RESULT, true);
            allowPhoneCall = intent.getExtras().getBoolean(Constants.EXTRA_SHOW_PHONE_CONTACTS, false);
            searchContactsOnly = intent.getExtras().getBoolean(Constants.EXTRA_SEARCH_CONTACTS_ONLY, false);
            defaultHost = (Contact) intent.getExtras().get("defaultHost");
            selectTextClickable = intent.getExtras().getBoolean("isSelectTextClickable", false);
            selectRecorder = intent.getExtras().getBoolean("isSelectRecorder", false);
            minusMode = intent.getExtras().getBoolean("isMinus", false);
            haveDefaultHost = intent.getExtras().getBoolean("isHaveDefaultHost", false);
        }

        // initViews has to run first, because initConfirmButton and the adapter set-up below use
        // selectedNumText and the list views that it creates.
        initViews();
        // The lists are created before initTree and initConfirmButton, because the tree callback
        // and restoreSelection read and fill them.
        alreadySelected = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        allContacts = new ArrayList<>();

        // Starts the asynchronous fetch of the top tree level; its nodes are added when the
        // response arrives.
        initTree();
        loadRecentContacts();

        // displayedContacts now refers to the list that getContacts returns, and personAdapter is
        // built on it. Later clear and add calls in loadContactList therefore change that same
        // list object.
        displayedContacts = MyApplication.getInstance().getContacts();
        // In multi select this fills selectedContacts and alreadySelected from the extras, before
        // any contact is synced against them below.
        initConfirmButton();
        personAdapter = new ContactAdapter(this, displayedContacts, selectMode, singleSelect, true, false, selectRecorder);
        contactCompanyListView.setAdapter(personAdapter);

        cacheStore = CacheStore.getInstance(this);
        try {
            // The cache key is the user id followed by CACHE_KEY_COMPANY_CONTACTS. A cached array
            // is parsed straight away; otherwise the list is requested from the server.
            if(cacheStore.get(app.getContactManager().getUserId()+ Constants.CACHE_KEY_COMPANY_CONTACTS) == null){
                loadContactCompanies();
            } else{
                this.loadContactList(cacheStore.get(app.getContactManager().getUserId()+Constants.CACHE_KEY_COMPANY_CONTACTS));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each contact already in the list gets its checked and online flags refreshed against the
        // restored selection. An empty or null list triggers a server request instead.
        if(displayedContacts != null && displayedContacts.size() != 0){
            for (Contact person: displayedContacts
                    ) {
                this.syncSelectionState(person);
                this.refreshAdapters();
            }
        }else{
            loadContactCompanies();
        }
    }

    /**
     * Looks up the views and wires their listeners. personAdapter does not exist yet at this
     * point, and the sidebar listener reads it only when a letter is touched.
     */
    private void initViews() {
        floatButton = (FloatingActionButton) findViewById(R.id.float_btn);
        floatButton.setOnClickListener(this);
        companyDetailView = findViewById(R.id.company_detail_view);
        findViewById(R.id.last_contact_view).setOnClickListener(this);
        findViewById(R.id.company_view).setOnClickListener(this);
        lastContactText = (TextView) findViewById(R.id.last_contact_text);
        lastContactLine = findViewById(R.id.last_contact_line);
        companyText = (TextView) findViewById(R.id.company_text);
        companyLine = findViewById(R.id.company_line);

        lastContactListView = (ListView) findViewById(R.id.last_contact_listview);
        // The adapter keeps the recentContacts object, which is why loadRecentContacts refills
        // that list instead of replacing it.
        lastContactAdapter = new ContactAdapter(this, recentContacts, selectMode, singleSelect, true, false, selectRecorder);
        lastContactListView.setAdapter(lastContactAdapter);
        lastContactListView.setOnItemClickListener(this);

        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartrefresh);
        // Pull-to-refresh and load-more are both off; loadRecentContacts still calls finishRefresh
        // on this layout.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);

        selectedNumText = (TextView) findViewById(R.id.selected_person_num_text);
        selectedNumText.setOnClickListener(this);

        findViewById(R.id.my_group_relative).setOnClickListener(this);
        findViewById(R.id.my_favorite_relative).setOnClickListener(this);
        findViewById(R.id.personal_relative).setOnClickListener(this);
        RelativeLayout phoneRelative = (RelativeLayout) findViewById(R.id.phone_relative);
        phoneRelative.setOnClickListener(this);
        // The phone contacts entry is shown only when the caller passed EXTRA_SHOW_PHONE_CONTACTS
        // as true.
        if (!allowPhoneCall) {
            phoneRelative.setVisibility(View.GONE);
        }

        findViewById(R.id.back_image).setOnClickListener(this);

        findViewById(R.id.back_text).setOnClickListener(this);

        companyContainer = (RelativeLayout) findViewById(R.id.company_containerview);
        findViewById(R.id.search_linear).setOnClickListener(this);
        findViewById(R.id.write_relative).setOnClickListener(this);

        switchImage = (ImageView) findViewById(R.id.switch_image);
        switchImage.setOnClickListener(this);
        companyFrame = (FrameLayout) findViewById(R.id.contactcompany_frame);

        TextView firstLetterText = (TextView) findViewById(R.id.first_letter_text);
        letterSideBar = (SideBar) findViewById(R.id.letters_sidebar);
        letterSideBar.setTextView(firstLetterText);
        letterSideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = personAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no contact starts with that letter, and then
                // the list is not scrolled.
                if (position != -1) {
                    contactCompanyListView.setSelection(position);
                }
            }
        });

        contactCompanyListView = (ListView) findViewById(R.id.contact_company_list);
        contactCompanyListView.setOnItemClickListener(this);
    }

    /**
     * Sets person's checked flag from selectedContacts and its online flag from alreadySelected,
     * matching by getCity(). If a list is empty its loop does not run and the flag keeps its old
     * value. Otherwise the flag ends true on a match and false when nothing matches, because every
     * non-matching entry resets it before a match breaks the loop. Example: with selectedContacts
     * [A, B] and person B, the flag is false after A and true at B.
     */
    private void syncSelectionState(Contact person) {
        // check if use already selected
        for (Contact contact : selectedContacts) {
            if (contact.getCity().equals(person.getCity())) {
                person.setChecked(true);
                break;
            }
            person.setChecked(false);
        }
        // check if it is other person
        for (Contact contact : alreadySelected) {
            if (contact.getCity().equals(person.getCity())) {
                person.setOnline(true);
                break;
            }
            person.setOnline(false);
        }
    }

    /**
     * Requests the company contact list with an empty argument. The result is cast to a JSONArray
     * and parsed by loadContactList; a failure is only logged, and the list keeps whatever it
     * showed before.
     */
    private void loadContactCompanies() {
        ContactApi.getContactCompany("", new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Log.i("apiGetContactCompany", "callApiCompanyCommon Success");
                LogUtil.debug("apiGetContactCompany", result.toString());
                try {
                    JSONArray responseJsonArray = (JSONArray) result;
                    loadContactList(responseJsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i("callApiCompanyCommon", "callApiCompanyCommon Fail" + error);
            }
        });
    }

    /**
     * Only sets the result and does not finish; callers follow it with exitPage.
     */
    private void returnSelectedContacts() {
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_RECORDER_LIST, selectedContacts);
        setResult(MeetingRecorderActivity.RESULT_CODE, intent);
    }

    /**
     * Goes through selectedContacts. The entry whose getCity() matches contact has its recorder
     * flag flipped, and turning it off also sets recorder-cancelled; any other entry that is a
     * recorder is turned off and marked cancelled. If nothing matched, contact is marked as
     * recorder and appended. Example: with [A(recorder), B], tapping B leaves A off and cancelled
     * and B as recorder.
     */
    private void toggleRecorder(Contact contact) {
        // only one contact stays marked as recorder; a previously marked one gets flagged as cancelled
        boolean matchFound = false;
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getCity().equals(contact.getCity())) {
                if (selectedContacts.get(i).isRecorder()) {
                    selectedContacts.get(i).setRecorder(false);
                    selectedContacts.get(i).setRecorderCancelled(true);
                } else {
                    selectedContacts.get(i).setRecorder(true);
                }
                matchFound = true;
            } else {
                if (selectedContacts.get(i).isRecorder()) {
                    selectedContacts.get(i).setRecorder(false);
                    selectedContacts.get(i).setRecorderCancelled(true);
                }
            }
        }
        if (!matchFound) {
            contact.setRecorder(true);
            selectedContacts.add(contact);
        }
    }

    private void exitPage() {
        finish();
    }

    private void initTree() {
        setupTree();
    }

    /**
     * Builds a leaf node. checked and disabled decide the select image drawn in createNodeView,
     * while the caller sets the TreeNode selected and unselectable flags that the click handling
     * reads.
     */
    private TreeNode createContactNode(Contact person, boolean checked, boolean disabled) {
        NodeData nodeData = new NodeData();
        nodeData.title = person.getName();
        nodeData.isDept = false;
        nodeData.iconRes = R.drawable.head_person;
        nodeData.contact = person;
        nodeData.checked = checked;
        nodeData.disabled = disabled;
        nodeBinder = new CompanyNodeBinder(this);

        TreeNode nodeTree = new TreeNode(nodeData).setBinder(nodeBinder);
        return nodeTree;
    }

    /**
     * selMembers is stored by reference. loadCompanyContacts passes allContacts, so all department
     * nodes share one list, and it is cleared when the next empty department is fetched.
     */
    private TreeNode createDeptNode(String title, String deptCode, int count, ArrayList<Contact> selMembers) {
        NodeData nodeData = new NodeData();
        nodeData.title = title;
        nodeData.count = count;
        nodeData.deptCode = deptCode;
        nodeData.isDept = true;
        nodeData.deptMembers = selMembers;
        TreeNode nodeTree = new TreeNode(nodeData).setBinder(new CompanyNodeBinder(this));
        return nodeTree;
    }

    /**
     * The tree view goes into companyContainer, which toggleListMode shows or hides; the empty
     * deptId asks for the top level.
     */
    private void setupTree() {
        rootNode = TreeNode.root();
        treeAdapter = new TreeAdapter(this, rootNode);
        treeAdapter.setContainerStyle(R.style.TreeNodeStyle);
        treeAdapter.setDefaultBinder(CompanyNodeBinder.class);

        companyContainer.addView(treeAdapter.getView());

        treeAdapter.setNodeClickListener(treeClickListener);
        loadCompanyContacts(rootNode, "");
    }

    /**
     * A contact node is handled according to the mode, as in onItemClick. A department node
     * triggers a fetch only while it has no children.
     */
    private TreeNode.TreeNodeListener treeClickListener = new TreeNode.TreeNodeListener() {
        @Override
        public void onClick(TreeNode node, Object extraInfo) {

            NodeData nodeData = (NodeData) extraInfo;
            if (!nodeData.isDept) {
                Contact contact = nodeData.contact;
                if (selectMode) {
                    // select mode single select
                    if (singleSelect) {
                        Intent intent = new Intent();
                        intent.putExtra(Constants.EXTRA_SELECTED_CONTACT, contact);
                        setResult(Constants.RESULT_SINGLE_SELECT, intent);
                        finish();
                    } else { // multiple select
                        // Unselectable nodes, meaning existing members or the default host, ignore
                        // taps in multi select.
                        if (!node.isUnselectable()) {
                            ImageView selectImage = (ImageView) node.getBinder().getView().
                                    findViewById(R.id.personal_select_image);

                            if (node.isSelected()) {
                                // make node uncheck
                                node.setSelected(false);

                                // The entry is found by getCity(). If none matches, only the
                                // node's selected flag has been cleared and its image stays as it
                                // was.
                                for (int i = 0; i < selectedContacts.size(); i++) {
                                    if (selectedContacts.get(i).getCity().equals(contact.getCity())) {
                                        // set contact uncheck
                                        contact.setChecked(false);
                                        // remove from selected array
                                        selectedContacts.remove(i);
                                        // The two-argument setContactSelected updates the flat
                                        // list and the recent list to match the tree.
                                        setContactSelected(contact.getCity(), contact.isChecked());
                                        // The parent's select-all image goes back to unchecked,
                                        // because the department now has at least one unselected
                                        // child.
                                        ImageView checkAllImage = (ImageView) node.getParent().getBinder()
                                                .getView().findViewById(R.id.select_all_image);
                                        checkAllImage.setImageResource(R.drawable.icon_butto_nor);
                                        allSelected = false;
                                        selectImage.setImageResource(R.drawable.icon_butto_nor);
                                        break;
                                    }
                                }
                            } else {
                                // make it checked
                                contact.setChecked(true);
                                node.setSelected(true);
                                // node and check image
                                setContactSelected(contact.getCity(), contact.isChecked());
                                selectedContacts.add(contact);
                                selectImage.setImageResource(R.drawable.icon_butto_pre);

                                // The select-all image turns checked only when every selectable
                                // sibling is selected; unselectable siblings are skipped.
                                boolean hasUnchecked = false;
                                // check if all items checked
                                for (TreeNode nodeItem : node.getParent().getChildren()) {
                                    if (!nodeItem.isSelected() && !nodeItem.isUnselectable()) {
                                        // exist one unchecked
                                        hasUnchecked = true;
                                        break;
                                    }
                                }
                                if (!hasUnchecked) {
                                    ImageView checkAllImage = (ImageView) node.getParent().getBinder()
                                            .getView().findViewById(R.id.select_all_image);
                                    checkAllImage.setImageResource(R.drawable.icon_butto_pre);
                                    allSelected = true;
                                }
                            }
                            // The count is refreshed after both the check and the uncheck branch,
                            // and only for selectable nodes.
                            updateSelectedCount();
                        }
                    }
                } else {
                    // In browse mode a tap opens the detail page and changes no selection.
                    openContactDetail(contact);
                }
            } else {

                // Once a response has added children, later taps do not request again. A
                // department whose response added no nodes stays childless and is fetched again on
                // every tap.
                if (node.size() == 0) {
                    // removeAll with the list itself empties allContacts before the new
                    // department's users are appended.
                    allContacts.removeAll(allContacts);
                    loadCompanyContacts(node, nodeData.deptCode);
                }
            }
        }
    };

    /**
     * Requests the users and sub-departments of deptId, where "" means the top level. It appends
     * one contact node for each "users" entry and then one department node for each "depts" entry
     * under treeNode. A JSONException from a missing key stops the parsing, and the nodes added
     * before it stay.
     */
    private void loadCompanyContacts(final TreeNode treeNode, final String deptId) {
        ContactApi.cancelAllRequests();
        ContactApi.getCompanyContacts(deptId, new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Log.i("apiGetCompanyContact", "apiGetCompanyContact Success");
                Log.i("apiGetCompanyContact", result.toString());
                ArrayList<ContactGroup> groupList = new ArrayList<>();
                try {
                    JSONObject responseJson = (JSONObject) result;
                    JSONArray contactArray = responseJson.getJSONArray("users");
                    for (int i = 0; i < contactArray.length(); i++) {
                        Contact contact = new Contact();
                        JSONObject contactObject = (JSONObject) contactArray.get(i);
                        String name = contactObject.getString("name");
                        String positionName = contactObject.getString("positionName");
                        // The "id" field becomes the getCity() value that every selection
                        // comparison in this class uses.
                        String city = contactObject.getString("id");
                        String pinyin = "";

                        // pinyin is set from "userId" only when that field exists and is not
                        // empty.
                        if (contactObject.has("userId")) {
                            String userId = contactObject.getString("userId");
                            if (!CommonUtils.isEmpty(userId)) {
                                pinyin = userId;
                                contact.setPinyin(pinyin);
                            }
                        }
                        String avatarUrl = contactObject.getString("headImageUrl");
                        // The head_url string from the portal server is used as a format template,
                        // with headImageUrl filled in.
                        String avatarUri = String.format(MyApplication.getInstance().getPortalServer(R.string.head_url), avatarUrl);
                        // The response's "email" goes to setMobile and its "phone" goes to
                        // setEmail. showCallDialog later dials getEmail(), so it dials the "phone"
                        // value.
                        String mobile = contactObject.getString("email");

                        String phone = "";
                        if (contactObject.has("phone")) {
                            phone = contactObject.getString("phone");
                            contact.setEmail(phone);
                        }
                        String firstLetter = contactObject.getString("firstLetter");
                        // The sort letter below is taken from this pinyin conversion of
                        // firstLetter.
                        String pinyinAll = CharacterParser.getInstance().toPinyin(firstLetter);
                        String sortLetters = "";
                        String sortKey = "0";
                        String index = "0";
                        contact.setName(name);
                        contact.setCompany(positionName);
                        contact.setCity(city);
                        contact.setAvatarUrl(avatarUri);
                        contact.setMobile(mobile);
                        contact.setSortKey(sortKey);
                        contact.setIndex(index);

                        // The first account's "address" becomes groups and its "status" becomes
                        // sortName. If groups ends up empty, the raw text of the whole accounts
                        // array is used instead.
                        if (contactObject.has("accounts")) {
                            JSONArray accountsArray = contactObject.getJSONArray("accounts");
                            if (accountsArray.length() > 0) {
                                JSONObject groupItem = (JSONObject) accountsArray.get(0);
                                contact.setGroups(groupItem.getString("address"));
                                String status = "";
                                if (groupItem.has("status")) {
                                    status = groupItem.getString("status");
                                    contact.setSortName(status);
                                }
                            }
                            if (contact.getGroups().isEmpty() || CommonUtils.isEmpty(contact.getGroups())) {
                                contact.setGroups(contactObject.getString("accounts"));
                            }
                        }

                        // get the first letter from the name
                        if (pinyinAll.length() > 0) {
                            // Example: a pinyin of "zhang" gives "Z". Anything that does not start
                            // with A to Z, such as "1ab", and an empty pinyin both give "#".
                            String letter = pinyinAll.substring(0, 1).toUpperCase();
                            // must be letter ,otherwise set as # group
                            if (letter.matches("[A-Z]")) {
                                sortLetters = letter.toUpperCase();
                            } else {
                                sortLetters = "#";
                            }
                        } else {
                            sortLetters = "#";
                        }
                        contact.setDepartment(sortLetters);
                        // check if this contact has been selected
                        boolean nodeSelected = false;
                        // As in syncSelectionState, an empty selectedContacts leaves the Contact's
                        // checked flag at its default, and nodeSelected stays false.
                        for (Contact selectedContact : selectedContacts) {
                            if (selectedContact.getCity().equals(contact.getCity())) {
                                nodeSelected = true;
                                contact.setChecked(true);
                                break;
                            } else {
                                contact.setChecked(false);
                            }
                        }
                        // check if it is meeting existing user
                        boolean nodeDisabled = false;
                        // Existing members become disabled nodes, so they cannot be toggled and
                        // are drawn with the grey image.
                        for (Contact existingContact : alreadySelected) {
                            if (existingContact.getCity().equals(contact.getCity())) {
                                nodeDisabled = true;
                                contact.setOnline(true);
                                break;
                            } else {
                                contact.setOnline(false);
                            }
                        }
                        // The default host is also disabled, whether or not it is in
                        // alreadySelected.
                        if (contact.getCity().equals(defaultHost.getCity())) {
                            nodeDisabled = true;
                            contact.setOnline(true);
                        }

                        allContacts.add(contact);
                        // A failure while building or adding one node is caught, so the remaining
                        // users are still added.
                        try {
                            TreeNode node = createContactNode(contact, nodeSelected, nodeDisabled);
                            // The TreeNode flags are set as well as the NodeData, because the
                            // click handlers and updateNodeSelection read the TreeNode flags.
                            node.setSelected(nodeSelected);
                            node.setUnselectable(nodeDisabled);
                            node.setContact(contact);

                            treeAdapter.addNode(treeNode, node);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    JSONArray groupsArray = responseJson.getJSONArray("depts");
                    for (int i = 0; i < groupsArray.length(); i++) {
                        ContactGroup group = new ContactGroup();
                        JSONObject groupObject = (JSONObject) groupsArray.get(i);
                        String groupCode = groupObject.getString("id");
                        String groupName = groupObject.getString("name");
                        int number = groupObject.getInt("num");

                        // setGroupName receives the id and setGroupCode receives the name. The
                        // createDeptNode call below passes getGroupCode() as title and
                        // getGroupName() as deptCode, so the title shown is the "name" field and
                        // the deptCode used for the next fetch is the "id" field.
                        group.setGroupName(groupCode);
                        group.setGroupCode(groupName);
                        group.setMemberCount(number);
                        groupList.add(group);

                        try {
                            TreeNode groupNode = createDeptNode(group.getGroupCode(), group.getGroupName(),
                                    group.getMemberCount(), allContacts);
                            treeAdapter.addNode(treeNode, groupNode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Select-all is offered only in multi select, and only for a level that has
                    // users and no sub-departments.
                    if(selectMode
                            && !singleSelect
                            && groupsArray.length() == 0
                            && contactArray.length() > 0) {
                        // The select-all image belongs to treeNode's own view, that is, to the
                        // department that was just expanded.
                        ImageView selectAllImage = (ImageView) treeNode.getBinder()
                                .getView().findViewById(R.id.select_all_image);
                        if(selectAllImage != null) {
                            selectAllImage.setVisibility(View.VISIBLE);
                            ArrayList<String> cities = new ArrayList<>();
                            for (Contact contact : allContacts) {
                                cities.add(contact.getCity());
                            }
                            ArrayList<String> alreadySelectedCities = new ArrayList<>();
                            for (Contact contact : alreadySelected) {
                                alreadySelectedCities.add(contact.getCity());
                            }
                            // allContacts includes every contact added since it was last cleared,
                            // not only this response. Example: users A and B with alreadySelected
                            // [A, B] gives a grey, disabled image. With alreadySelected [A] and B
                            // selected, it shows checked.
                            if(alreadySelectedCities.containsAll(cities)) {
                                selectAllImage.setImageResource(R.drawable.icon_butto_pre_grey);
                                selectAllImage.setEnabled(false);
                                selectAllImage.setClickable(false);
                            } else {
                                // alreadySelectedCities is a local copy here, so adding the
                                // selected ids to it does not change alreadySelected.
                                for (Contact contact : selectedContacts) {
                                    alreadySelectedCities.add(contact.getCity());
                                }
                                if(alreadySelectedCities.containsAll(cities)){
                                    allSelected = true;
                                    selectAllImage.setImageResource(R.drawable.icon_butto_pre);
                                } else {
                                    selectAllImage.setImageResource(R.drawable.icon_butto_nor);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i("apiGetCompanyContact", "apiGetCompanyContact Fail" + error);
            }
        });
    }

    /**
     * Shows the company area with switchImage and hides the recent list; the text colors and
     * underline mark which tab is active.
     */
    private void showCompanyTab() {
        lastContactMode = false;
        lastContactText.setTextColor(getResources().getColor(R.color.ccitextgray9));
        lastContactLine.setVisibility(View.GONE);
        companyText.setTextColor(getResources().getColor(R.color.ccitextblack));
        companyLine.setVisibility(View.VISIBLE);
        switchImage.setVisibility(View.VISIBLE);
        companyDetailView.setVisibility(View.VISIBLE);
        lastContactListView.setVisibility(View.GONE);
    }

    /**
     * Shows the recent list and hides the company area and switchImage, so the list or tree toggle
     * is only reachable from the company tab.
     */
    private void showRecentTab() {
        lastContactMode = true;
        lastContactText.setTextColor(getResources().getColor(R.color.ccitextblack));
        lastContactLine.setVisibility(View.VISIBLE);
        companyText.setTextColor(getResources().getColor(R.color.ccitextgray9));
        companyLine.setVisibility(View.GONE);
        switchImage.setVisibility(View.GONE);
        companyDetailView.setVisibility(View.GONE);
        lastContactListView.setVisibility(View.VISIBLE);
    }

    /**
     * The branch acts on the old treeMode value, and the flip comes after it. The sidebar appears
     * only with the flat list, because its positions come from personAdapter.
     */
    private void toggleListMode() {
        if (treeMode) { // show list
            contactCompanyListView.setVisibility(View.VISIBLE);
            switchImage.setImageResource(R.drawable.qiyejiegou);
            companyContainer.setVisibility(View.GONE);
            letterSideBar.setVisibility(View.VISIBLE);
        } else { // show tree
            contactCompanyListView.setVisibility(View.GONE);
            switchImage.setImageResource(R.drawable.liebiao);
            companyContainer.setVisibility(View.VISIBLE);
            letterSideBar.setVisibility(View.GONE);
        }
        treeMode = !treeMode;
    }

    /**
     * Only the first company list entry matched by ContactCache.matchesContact is updated, and
     * every matching recent entry. The tree is then updated via accountId, and both adapters are
     * refreshed.
     */
    private void setContactSelected(String accountId, String nickname, String email, boolean checked) {
        for (int i = 0; i < displayedContacts.size(); i++) {
            if (ContactCache.matchesContact(accountId, nickname, email, displayedContacts.get(i))) {
                displayedContacts.get(i).setChecked(checked);
                break;
            }
        }
        for (Contact contact : recentContacts) {
            if (ContactCache.matchesContact(accountId, nickname, email, contact)) {
                contact.setChecked(checked);
            }
        }
        updateNodeSelection(accountId, rootNode, checked);
        refreshAdapters();
    }

    /**
     * Unlike the four-argument version, this marks every match in both lists by exact getCity()
     * equality and leaves the tree alone. Callers that need the tree updated call
     * updateNodeSelection themselves.
     */
    private void setContactSelected(String accountId, boolean checked) {
        for (int i = 0; i < displayedContacts.size(); i++) {
            if (displayedContacts.get(i).getCity().equals(accountId)) {
                displayedContacts.get(i).setChecked(checked);
            }
        }
        for (int i = 0; i < recentContacts.size(); i++) {
            if (recentContacts.get(i).getCity().equals(accountId)) {
                recentContacts.get(i).setChecked(checked);
            }
        }
        refreshAdapters();
    }

    /**
     * In minus mode the count shown is one less than the list size. Example: three selected
     * contacts show 2.
     */
    public void updateSelectedCount() {
        if (minusMode) {
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), ""
                    + (selectedContacts.size() - 1)));
        } else {
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + selectedContacts.size()));
        }
    }

    /**
     * The id is read before the entry is removed, because both updates match on it and position no
     * longer points to it once the entry is gone.
     */
    @Override
    public void onMemberRemove(View view, int position) {
        String accountId = selectedContacts.get(position).getCity();
        updateNodeSelection(accountId, rootNode, false);
        setContactSelected(accountId, false);
        selectedContacts.remove(position);
        updateSelectedCount();
    }

    /**
     * A caller from the documents page gets a share instead of a result. Otherwise the result list
     * is alreadySelected with the new selection appended. Example: existing [A] with selected [B,
     * C] returns [A, B, C]. useDefaultResult picks which confirm code is set.
     */
    public void confirmSelection() {
        if (getIntent().getBooleanExtra(Constants.FROM_DOCUMENT, false)) {
            shareDocuments();
            return;
        }
        Intent intent = new Intent();
        alreadySelected.addAll(selectedContacts);
        intent.putExtra(Constants.EXTRA_RESULT_LIST, alreadySelected);
        if (useDefaultResult) {
            setResult(Constants.RESULT_CONFIRM, intent);
        } else {
            setResult(Constants.RESULT_CONFIRM_NO_DEFAULT, intent);
        }
        finish();
    }

    /**
     * Opened from the documents page: shares its picked documents (SELECTED_DOCUMENTS) with the
     * chosen contacts, then closes.
     */
    private void shareDocuments() {
        JSONArray documentIds = new JSONArray();
        // The documents come from the same intent that opened this page; their ids and the
        // selected contacts' getCity() values make up the share request.
        for (DocumentItem document : (ArrayList<DocumentItem>) getIntent().getSerializableExtra(Constants.SELECTED_DOCUMENTS)) {
            documentIds.put(document.getId());
        }
        JSONArray contactIds = new JSONArray();
        for (Contact contact : selectedContacts) {
            contactIds.put(contact.getCity());
        }
        DocumentApi.share(documentIds, contactIds, this, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                showToast(getString(R.string.str_doc_shared));
                // The page closes only after a successful share; on failure it shows the error and
                // stays open, so the user can try again.
                finish();
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    /**
     * The OK text and the counter appear only in plain multi select. Recorder pick hides them
     * because a tap there returns at once.
     */
    private void initConfirmButton() {
        TextView okText = (TextView) findViewById(R.id.ok_text);
        okText.setOnClickListener(this);
        if (selectMode && !singleSelect) {
            // Only multi select restores the passed-in lists, so in other modes selectedContacts
            // and alreadySelected start empty.
            restoreSelection();
            if (!selectRecorder) {
                selectedNumText.setVisibility(View.VISIBLE);
                okText.setVisibility(View.VISIBLE);
            } else {
                selectedNumText.setVisibility(View.GONE);
                okText.setVisibility(View.GONE);
            }
        } else {
            selectedNumText.setVisibility(View.GONE);
            okText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets RESULT_PARTIAL with the current selection but does not finish; both exit paths call it
     * before closing, so the caller can merge the selection.
     */
    private void returnPartialSelection() {
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_RESULT_LIST, selectedContacts);
        setResult(Constants.RESULT_PARTIAL, intent);
    }

    /**
     * Starts as an empty list, and onCreate points it at the application's contacts before the
     * adapter is built.
     */
    private ArrayList<Contact> displayedContacts = new ArrayList<Contact>();

    /**
     * An empty array leaves the current list untouched. Otherwise the list is cleared and the
     * adapter notified straight away, then it is refilled, sorted with PinyinComparator, and
     * notified again.
     */
    private void loadContactList(JSONArray responseJsonArray) throws JSONException {
        if (responseJsonArray.length() > 0) {
            displayedContacts.clear();
            refreshAdapters();
            PinyinComparator comparator = new PinyinComparator();
            for (int i = 0; i < responseJsonArray.length(); i++) {
                JSONObject person = (JSONObject) responseJsonArray.get(i);
                Contact contact = new Contact();
                String accountId = "";
                String name = "";
                String pinyin = "";
                String mobile = "";
                String email = "";
                String department = "";
                accountId = person.getString("id");
                name = person.getString("name");
                mobile = person.getString("email");
                department = person.getString("deptName");
                if (person.has("phone")) {
                    email = person.getString("phone");
                    contact.setEmail(email);
                }
                if (person.has("userId")) {
                    String userId = person.getString("userId");
                    if (!CommonUtils.isEmpty(userId)) {
                        pinyin = userId;
                        contact.setPinyin(pinyin);
                    }
                }
                contact.setSortKey("0");
                contact.setIndex("0");

                contact.setCity(accountId);
                contact.setName(name);
                contact.setMobile(mobile);
                contact.setStreet(department);

                contact.setDepartment(ContactLists.firstLetter(person.getString("firstLetter")));

                // When the accounts array is present, the first entry's "address" becomes the
                // groups value. If that ends up empty, the whole raw array text is used instead.
                if (person.has("accounts")) {
                    JSONArray accountsArray = person.getJSONArray("accounts");
                    if (accountsArray.length() > 0) {
                        JSONObject groupItem = (JSONObject) accountsArray.get(0);
                        contact.setGroups(groupItem.getString("address"));
                        String status = "";
                        if (groupItem.has("status")) {
                            status = groupItem.getString("status");
                            contact.setSortName(status);
                        }
                    }
                    if (contact.getGroups().isEmpty() || CommonUtils.isEmpty(contact.getGroups())) {
                        contact.setGroups(person.getString("accounts"));
                    }
                }
                syncSelectionState(contact);

                // Each parsed contact is passed to ContactCache, which the four-argument
                // setContactSelected matches against.
                ContactCache.cacheContact(contact);

                // The recorder flag is carried over from the selected copy, so a rebuilt list
                // still shows the current recorder.
                for (Contact selectedContact : selectedContacts) {
                    if (contact.getCity().equals(selectedContact.getCity())) {
                        contact.setRecorder(selectedContact.isRecorder());
                        break;
                    }
                }
                displayedContacts.add(contact);
            }
            // Sort Array
            Collections.sort(displayedContacts, comparator);
            // Only the first contact matching the default host is marked online; unlike in the
            // tree, it is not made unselectable.
            for (Contact person : displayedContacts) {
                if (person.getCity().equals(defaultHost.getCity())) {
                    person.setOnline(true);
                    break;
                }
            }
            personAdapter.notifyDataSetChanged();
        }
    }

    /**
     * EXTRA_DETAIL_FLAG is passed as false together with the contact; nothing is expected back.
     */
    private void openContactDetail(Contact contact) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra(Constants.EXTRA_DETAIL_FLAG, false);
        intent.putExtra(Constants.EXTRA_CONTACT, contact);
        startActivity(intent);
    }

    /**
     * The sub-page gets every mode flag. In select mode it also gets both lists, and the request
     * code is recorderRequestCode for recorder pick, otherwise REQUEST_SINGLE_SELECT or
     * REQUEST_MULTI_SELECT, which onActivityResult handles.
     */
    private void openPhoneContacts() {
        Intent intent = new Intent(this, PhoneContactActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, selectMode);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, singleSelect);
        intent.putExtra(Constants.EXTRA_DEFAULT_RESULT, useDefaultResult);
        intent.putExtra(Constants.EXTRA_SHOW_PHONE_CONTACTS, allowPhoneCall);
        intent.putExtra("isSelectRecorder", selectRecorder);
        intent.putExtra("isMinus", minusMode);
        intent.putExtra("isHaveDefaultHost", haveDefaultHost);
        if (selectMode) {
            intent.putExtra(Constants.EXTRA_EXISTING_LIST, alreadySelected);
            intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedContacts);
            startActivityForResult(intent, selectRecorder ? NewMeetingActivity.recorderRequestCode
                    : (singleSelect ? Constants.REQUEST_SINGLE_SELECT : Constants.REQUEST_MULTI_SELECT));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Same extras and request codes as openPhoneContacts, with MyFavoriteActivity as the target.
     */
    private void openFavorites() {
        Intent intent = new Intent(this, MyFavoriteActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, selectMode);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, singleSelect);
        intent.putExtra(Constants.EXTRA_DEFAULT_RESULT, useDefaultResult);
        intent.putExtra(Constants.EXTRA_SHOW_PHONE_CONTACTS, allowPhoneCall);
        intent.putExtra("isSelectRecorder", selectRecorder);
        intent.putExtra("isMinus", minusMode);
        intent.putExtra("isHaveDefaultHost", haveDefaultHost);
        if (selectMode) {
            intent.putExtra(Constants.EXTRA_EXISTING_LIST, alreadySelected);
            intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedContacts);
            startActivityForResult(intent, selectRecorder ? NewMeetingActivity.recorderRequestCode
                    : (singleSelect ? Constants.REQUEST_SINGLE_SELECT : Constants.REQUEST_MULTI_SELECT));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Same extras and request codes as openPhoneContacts, with ContactPersonalActivity as the
     * target.
     */
    private void openPersonalContacts() {
        Intent intent = new Intent(this, ContactPersonalActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, selectMode);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, singleSelect);
        intent.putExtra(Constants.EXTRA_DEFAULT_RESULT, useDefaultResult);
        intent.putExtra(Constants.EXTRA_SHOW_PHONE_CONTACTS, allowPhoneCall);
        intent.putExtra("isSelectRecorder", selectRecorder);
        intent.putExtra("isMinus", minusMode);
        intent.putExtra("isHaveDefaultHost", haveDefaultHost);
        if (selectMode) {
            intent.putExtra(Constants.EXTRA_EXISTING_LIST, alreadySelected);
            intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedContacts);
            startActivityForResult(intent, selectRecorder ? NewMeetingActivity.recorderRequestCode
                    : (singleSelect ? Constants.REQUEST_SINGLE_SELECT : Constants.REQUEST_MULTI_SELECT));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Same extras and request codes as openPhoneContacts, with GroupActivity as the target.
     */
    private void openGroups() {
        Intent intent = new Intent(this, GroupActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, selectMode);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, singleSelect);
        intent.putExtra(Constants.EXTRA_DEFAULT_RESULT, useDefaultResult);
        intent.putExtra(Constants.EXTRA_SHOW_PHONE_CONTACTS, allowPhoneCall);
        intent.putExtra("isSelectRecorder", selectRecorder);
        intent.putExtra("isMinus", minusMode);
        intent.putExtra("isHaveDefaultHost", haveDefaultHost);
        if (selectMode) {
            intent.putExtra(Constants.EXTRA_EXISTING_LIST, alreadySelected);
            intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedContacts);
            startActivityForResult(intent, selectRecorder ? NewMeetingActivity.recorderRequestCode
                    : (singleSelect ? Constants.REQUEST_SINGLE_SELECT : Constants.REQUEST_MULTI_SELECT));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Adds EXTRA_SEARCH_CONTACTS_ONLY and a SEARCH_TYPE of "SEARCH_CONTACT" to the extras the
     * other sub-pages receive.
     */
    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, selectMode);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, singleSelect);
        intent.putExtra(Constants.EXTRA_DEFAULT_RESULT, useDefaultResult);
        intent.putExtra(Constants.EXTRA_SHOW_PHONE_CONTACTS, allowPhoneCall);
        intent.putExtra(Constants.EXTRA_SEARCH_CONTACTS_ONLY, searchContactsOnly);
        intent.putExtra("SEARCH_TYPE", "SEARCH_CONTACT");
        intent.putExtra("isSelectRecorder", selectRecorder);
        intent.putExtra("isMinus", minusMode);
        intent.putExtra("isHaveDefaultHost", haveDefaultHost);
        if (selectMode) {
            intent.putExtra(Constants.EXTRA_EXISTING_LIST, alreadySelected);
            intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedContacts);
            startActivityForResult(intent, selectRecorder ? NewMeetingActivity.recorderRequestCode
                    : (singleSelect ? Constants.REQUEST_SINGLE_SELECT : Constants.REQUEST_MULTI_SELECT));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Appends the passed-in selected and existing lists to the fields, which are already empty
     * lists by then, and refreshes the counter. selectedNumText must already exist, which is why
     * initViews runs first.
     */
    private void restoreSelection() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            ArrayList<Contact> selectedMembers = (ArrayList<Contact>) bundle
                    .get(Constants.EXTRA_SELECTED_LIST);
            if (selectedMembers.size() > 0) {
                selectedContacts.addAll(selectedMembers);
            }
            ArrayList<Contact> existMembers = (ArrayList<Contact>) bundle
                    .get(Constants.EXTRA_EXISTING_LIST);
            if (existMembers.size() > 0) {
                alreadySelected.addAll(existMembers);
            }
            updateSelectedCount();
        }
    }

    /**
     * Fetches recent contacts. On "success" it parses "data", rebuilds recentContacts in place and
     * sorts it. When "success" is false it shows the response's "msg" as a toast. The refresh
     * layout is finished on success or failure.
     */
    private void loadRecentContacts() {
        ContactApi.getLastContacts(new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishRefresh(true);
                }
                JSONObject responseJsonObject = (JSONObject) result;
                try {
                    if (responseJsonObject.getBoolean("success")) {
                        JSONArray recentContactArray = responseJsonObject.getJSONArray("data");
                        ArrayList<Contact> parsedContacts = new ArrayList<Contact>();
                        PinyinComparator sortComparator = new PinyinComparator();
                        for (int i = 0; i < recentContactArray.length(); i++) {
                            JSONObject contactObject = (JSONObject) recentContactArray.get(i);
                            Contact contact = new Contact();
                            contact.setId(contactObject.getString("id"));
                            contact.setName(contactObject.getString("name"));
                            // As in the tree parser, "phone" goes to setEmail and "email" goes to
                            // setMobile; "wholePut" becomes the nickname.
                            contact.setEmail(contactObject.getString("phone"));
                            contact.setMobile(contactObject.getString("email"));
                            contact.setNickname(contactObject.getString("wholePut"));
                            contact.setDepartment(contactObject.getString("firstLetter"));
                            if (!CommonUtils.isEmpty(contactObject.get("headImageUrl").toString())) {
                                contact.setAvatarUrl(contactObject.getString("headImageUrl"));
                            }
                            // An entry with a contactId is a company contact: it gets sortKey "0",
                            // its getCity() value and a ContactCache entry. Others become personal
                            // contacts with sortKey "1" and no getCity() value.
                            if (!CommonUtils.isEmpty(contactObject.get("contactId").toString())) {
                                contact.setSortKey("0");
                                contact.setCity(contactObject.getString("contactId"));
                                contact.setType(Contact.ContactType.ptCompany);
                                ContactCache.cacheContact(contact);
                            } else {
                                contact.setSortKey("1");
                                contact.setType(Contact.ContactType.ptPerson);
                            }
                            syncSelectionState(contact);
                            parsedContacts.add(contact);
                        }
                        recentContacts.clear();
                        recentContacts.addAll(parsedContacts);
                        // Sort Array
                        Collections.sort(recentContacts, sortComparator);
                        refreshAdapters();
                    } else {
                        String msg = responseJsonObject.getString("msg");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishRefresh(false);
                }
            }
        });
    }

    /**
     * The null checks let this run before an adapter has been created.
     */
    public void refreshAdapters() {
        if (personAdapter != null) {
            personAdapter.notifyDataSetChanged();
        }
        if (lastContactAdapter != null) {
            lastContactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the five result paths: a forwarded single select, a multi-select confirm, a
     * multi-select partial merge, an edit from the selected-members page, and a recorder pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A contact picked on a sub-page is passed straight on to this page's caller, and this
            // page closes as well.
            if (requestCode == Constants.REQUEST_SINGLE_SELECT && resultCode == Constants.RESULT_SINGLE_SELECT && data != null) {
                Bundle extras = data.getExtras();
                Contact contact = (Contact) extras.get(Constants.EXTRA_SELECTED_CONTACT);

                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_SELECTED_CONTACT, contact);
                setResult(Constants.RESULT_SINGLE_SELECT, intent);
                finish();
            }

            // RESULT_CONFIRM replaces the selection and confirms at once, which finishes this
            // page.
            if (requestCode == Constants.REQUEST_MULTI_SELECT) {
                if (resultCode == Constants.RESULT_CONFIRM && data != null) {
                    Bundle extras = data.getExtras();
                    ArrayList<Contact> selectedMembers = (ArrayList<Contact>) extras
                            .get(Constants.EXTRA_RESULT_LIST);
                    selectedContacts.clear();
                    selectedContacts.addAll(selectedMembers);
                    updateSelectedCount();
                    confirmSelection();
                }

                // Merges the sub-page's selection into this page. Example: current [A, B] and
                // returned [B, C] give a working list [A, B, C] with C checked. A is not in the
                // returned list, so it is unchecked. Every entry is then pushed into the lists and
                // the tree, and selectedContacts becomes [B, C].
                if(resultCode == Constants.RESULT_PARTIAL && data != null) {
                    Bundle extras = data.getExtras();
                    ArrayList<Contact> selectedMembers = (ArrayList<Contact>) extras.get(Constants.EXTRA_RESULT_LIST);

                    ArrayList<Contact> addSelectedContact = new ArrayList<Contact>();
                    addSelectedContact.addAll(selectedContacts);
                    for (Contact contact:selectedMembers) {
                        boolean exists = false;
                        for (Contact existContact:selectedContacts) {
                            if (contact.getCity().equals(existContact.getCity())) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists == false) {
                            contact.setChecked(true);
                            addSelectedContact.add(contact);
                        }
                    }
                    for (Contact contact:selectedContacts) {
                        boolean exists = false;
                        for (Contact existContact:selectedMembers) {
                            if (contact.getCity().equals(existContact.getCity())) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists == false) {
                            for (Contact removeContact:addSelectedContact) {
                                if (contact.getCity().equals(removeContact.getCity())) {
                                    removeContact.setChecked(false);
                                    break;
                                }
                            }
                        }
                    }
                    for(Contact contact:addSelectedContact){
                        setContactSelected(contact.getCity(),contact.isChecked());
                        updateNodeSelection(contact.getCity(), rootNode, contact.isChecked());
                    }
                    selectedContacts.clear();
                    selectedContacts.addAll(selectedMembers);
                    updateSelectedCount();
                }
            }

            // The returned list is the selection that was kept. Current and returned entries are
            // combined, and each is checked only if it is in the returned list. Example: current
            // [A, B, C] and returned [A, C] unchecks B everywhere.
            if (requestCode == requestCodeSelectPerson && resultCode == PersonSelectedDetailActivity.RESULT_CODE) {
                Bundle extras = data.getExtras();
                ArrayList<Contact> selectedMembers = (ArrayList<Contact>) extras.get(Constants.EXTRA_SELECTED_LIST);

                ArrayList<Contact> addSelectedContact = new ArrayList<Contact>();
                addSelectedContact.addAll(selectedContacts);
                for (Contact contact:selectedMembers) {
                    addSelectedContact.add(contact);
                }

                for (Contact contact:addSelectedContact) {
                    boolean exists = false;
                    for (Contact existingContact : selectedMembers) {
                        if (existingContact.getCity().equals(contact.getCity())) {
                            exists = true;
                            contact.setChecked(true);
                            break;
                        }
                    }
                    if (exists == false) {
                        contact.setChecked(false);
                    }
                }

                for(Contact contact:addSelectedContact){
                    setContactSelected(contact.getCity(),contact.isChecked());
                    updateNodeSelection(contact.getCity(), rootNode, contact.isChecked());
                }
                selectedContacts.clear();
                selectedContacts.addAll(selectedMembers);
                updateSelectedCount();
            }

            // The recorder list chosen on a sub-page replaces the selection and is sent on to this
            // page's caller, and then this page closes.
            if (requestCode == NewMeetingActivity.recorderRequestCode
                    && resultCode == MeetingRecorderActivity.RESULT_CODE) {
                Bundle extras = data.getExtras();
                ArrayList<Contact> selectedMembers = (ArrayList<Contact>) extras
                        .get(Constants.EXTRA_RECORDER_LIST);
                selectedContacts.clear();
                selectedContacts.addAll(selectedMembers);
                returnSelectedContacts();
                exitPage();
            }
        }
    }

    /**
     * Walks the loaded tree depth first from node and updates every contact node whose getCity()
     * matches city, ignoring case. It sets the select image, the TreeNode flag and the Contact
     * checked flag, then resets the parent's select-all image from all selectable siblings.
     */
    private void updateNodeSelection(String city, TreeNode node, boolean checked) {
        for (TreeNode nodeItem : node.getChildren()) {
            // The binder view is read for every child, department nodes included, before the match
            // check.
            ImageView selectImage = (ImageView) nodeItem.getBinder().getView().
                    findViewById(R.id.personal_select_image);
            NodeData nodeData = (NodeData) nodeItem.getValue();
            Contact contact = nodeData.contact;
            if (contact != null && contact.getCity() != null
                    && contact.getCity().equalsIgnoreCase(city)) {
                if (checked) {
                    selectImage.setImageResource(R.drawable.icon_butto_pre);
                    nodeItem.setSelected(true);
                    nodeItem.getContact().setChecked(true);
                } else {
                    selectImage.setImageResource(R.drawable.icon_butto_nor);
                    nodeItem.setSelected(false);
                    nodeItem.getContact().setChecked(false);
                }

                boolean hasUnChecked = false;
                // check if all items selected
                for (TreeNode sibling : nodeItem.getParent().getChildren()) {
                    if (!sibling.isUnselectable() && !sibling.isSelected()) {
                        // exist one unchecked
                        hasUnChecked = true;
                        break;
                    }
                }
                ImageView checkAllImage = (ImageView) nodeItem.getParent()
                        .getBinder().getView().findViewById(R.id.select_all_image);
                if (!hasUnChecked) {
                    checkAllImage.setImageResource(R.drawable.icon_butto_pre);
                    // allSelected is a single flag for the whole activity, not per department.
                    // The select-all click handler sets it again for its own department before
                    // it toggles.
                    allSelected = true;
                } else {
                    checkAllImage.setImageResource(R.drawable.icon_butto_nor);
                    allSelected = false;
                }
            }
            // The walk goes into any node that has children, so matches in every expanded
            // department are reached.
            if (nodeItem.getChildren().size() > 0) {
                updateNodeSelection(city, nodeItem, checked);
            }
        }
    }

    /**
     * The result is set before super.onBackPressed finishes the page, so the caller receives the
     * partial selection on a back press too.
     */
    @Override
    public void onBackPressed() {
        returnPartialSelection();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_contact_view:
                showRecentTab();
                break;
            case R.id.company_view:
                showCompanyTab();
                break;
            case R.id.switch_image:
                toggleListMode();
                break;
            case R.id.phone_relative:
                openPhoneContacts();
                break;
            case R.id.my_favorite_relative:
                openFavorites();
                break;
            case R.id.personal_relative:
                openPersonalContacts();
                break;
            case R.id.my_group_relative:
                openGroups();
                break;
            case R.id.ok_text:
                confirmSelection();
                break;
            case R.id.float_btn:
                // Scrolls the recent list to the top, whichever tab is showing.
                lastContactListView.smoothScrollToPosition(0);
                break;
            case R.id.back_image:
            case R.id.back_text:
                returnPartialSelection();
                finish();
                break;
            case R.id.search_linear:
            case R.id.write_relative:
                openSearch();
                break;
            // The selected-members page gets the current selection, and its edits come back under
            // requestCodeSelectPerson.
            case R.id.selected_person_num_text:
                Intent intent = new Intent(this, PersonSelectedDetailActivity.class);
                intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedContacts);
                intent.putExtra("isHaveDefaultHost", haveDefaultHost);
                startActivityForResult(intent, requestCodeSelectPerson);
                break;
        }
    }

    private void showToast(String message) {
        CommonUtils.showToast(this, message);
    }

    /**
     * Takes the tapped contact from whichever list raised the event. It then returns it, toggles
     * it as recorder, toggles its selection, or opens its details, depending on the mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contact contactItem = new Contact();
        if (parent.getId() == contactCompanyListView.getId()) {
            contactItem = displayedContacts.get(position);
        } else if (parent.getId() == lastContactListView.getId()) { // recent list
            contactItem = recentContacts.get(position);
        }
        if (selectMode) {
            if (singleSelect) {
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_SELECTED_CONTACT, contactItem);
                setResult(Constants.RESULT_SINGLE_SELECT, intent);
                finish();
            } else {
                // In recorder pick a single tap toggles the recorder, sets the result and closes
                // the page.
                if (selectRecorder) {
                    toggleRecorder(contactItem);
                    returnSelectedContacts();
                    exitPage();
                } else {
                    // Only contacts whose isSelectable() returns false are toggled.
                    if (!contactItem.isSelectable()) {
                        // not already selected
                        if (contactItem.isChecked()) { // uncheck node
                            // Unchecking finds the contact by getCity(). The four-argument
                            // setContactSelected then matches the lists through ContactCache,
                            // using the nickname and email as well, and the tree by id.
                            for (int i = 0; i < selectedContacts.size(); i++) {
                                if (selectedContacts.get(i).getCity().equals(contactItem.getCity())) {
                                    selectedContacts.remove(i);
                                    setContactSelected(contactItem.getCity(), contactItem.getNickname(),
                                            contactItem.getEmail(), false);
                                    break;
                                }
                            }
                        } else {
                            setContactSelected(contactItem.getCity(), contactItem.getNickname(), contactItem.getEmail(),
                                    true);
                            // The tapped object itself is appended, so its checked flag, set
                            // above, stays in step with the entry.
                            selectedContacts.add(contactItem);
                        }
                        updateSelectedCount();
                    }
                }
            }
        } else {
            openContactDetail(contactItem);
        }
    }

    /**
     * One binder is created for each node; it builds the row view and changes the arrow when a
     * department expands or collapses.
     */
    class CompanyNodeBinder extends TreeNode.TreeNodeBinder<NodeData> {

        public CompanyNodeBinder(Context context) {
            super(context);
        }

        /**
         * Set only when a department view is built, so toggle changes the arrow only on department
         * binders.
         */
        private ImageView arrowIcon;

        @Override
        public View createNodeView(final TreeNode node, final NodeData nodeData) {
            if (this == null) {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(ChooseFromContactActivity.this);
            if (nodeData.isDept) { // department node
                View view = inflater.inflate(R.layout.layout_company_node_item,
                        null, false);
                ((TextView) view.findViewById(R.id.departtreenode_name_text)).setText(nodeData.title);

                final ImageView selectAllImage = (ImageView) view.findViewById(R.id.select_all_image);
                selectAllImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // allSelected is shared by all departments, so it is first set for this one.
                        allSelected = true;
                        for (TreeNode nodeItem : node.getChildren()) {
                            if (!nodeItem.isUnselectable() && !nodeItem.isSelected()) {
                                allSelected = false;
                                break;
                            }
                        }
                        // If any selectable child is unselected, every selectable unselected child
                        // is selected; otherwise every selectable selected child is deselected.
                        // Example: children A selected and B unselected, so a tap selects B; a
                        // second tap deselects both.
                        if (!allSelected) {
                            selectAllImage.setImageResource(R.drawable.icon_butto_pre);
                            for (TreeNode nodeItem : node.getChildren()) {
                                if (!nodeItem.isUnselectable() && !nodeItem.isSelected()) {
                                    nodeItem.setSelected(true);
                                    nodeItem.getContact().setChecked(true);
                                    selectedContacts.add(nodeItem.getContact());
                                    // Calling with node as the root updates the image and the
                                    // select-all state within this department only; the next call
                                    // updates the flat and recent lists.
                                    updateNodeSelection(nodeItem.getContact().getCity(), node, nodeItem.isSelected());
                                    setContactSelected(nodeItem.getContact().getCity(), nodeItem.isSelected());
                                }
                            }
                            allSelected = true;
                        } else {
                            selectAllImage.setImageResource(R.drawable.icon_butto_nor);
                            for (TreeNode nodeItem : node.getChildren()) {
                                if (!nodeItem.isUnselectable() && nodeItem.isSelected()) {
                                    for (int i = 0; i < selectedContacts.size(); i++) {
                                        if (selectedContacts.get(i).getCity().equals(nodeItem.getContact().getCity())) {
                                            // remove from selected array
                                            selectedContacts.remove(i);
                                        }
                                    }
                                    nodeItem.setSelected(false);
                                    nodeItem.getContact().setChecked(false);
                                    updateNodeSelection(nodeItem.getContact().getCity(), node, nodeItem.isSelected());
                                    setContactSelected(nodeItem.getContact().getCity(), nodeItem.isSelected());
                                }
                            }
                            allSelected = false;
                        }
                        updateSelectedCount();
                    }
                });

                arrowIcon = (ImageView) view.findViewById(R.id.departtreenode_image);
                ((TextView) view.findViewById(R.id.departtreenode_number_text)).setText("" + nodeData.count);
                return view;
            } else { // contact node
                View view = inflater.inflate(R.layout.layout_company_contact_item,
                        null, false);
                ((TextView) view.findViewById(R.id.contact_name_text)).setText(nodeData.title);
                // Personal Photo
                ImageView photoImage = (ImageView) view.findViewById(R.id.contact_head_img);
                TextView tv_photo = (TextView) view.findViewById(R.id.tv_user_photo);
                // The placeholder background is picked from the getCity() value, so each contact
                // keeps the same color.
                tv_photo.setBackgroundResource(AvatarUtils.getBackgroundRes(nodeData.contact.getCity()));
                String userName = nodeData.title;
                // The placeholder shows the last two characters of the name; for example,
                // "Alexander" shows "er". Shorter names are shown whole.
                if(userName.length() >= 2) {
                    userName = userName.substring(userName.length()-2);
                }
                tv_photo.setText(userName);
                CommonUtils.loadAvatar(nodeData.contact.getAvatarUrl(), Constants.PICASSO_TAG, photoImage, tv_photo);

                ImageView callImage = (ImageView) view.findViewById(R.id.company_phone_image);
                ImageView videoCallImage = (ImageView) view.findViewById(R.id.video_call_image);
                ImageView voiceCallImage = (ImageView) view.findViewById(R.id.voice_call_image);
                ImageView personalSelectImage = (ImageView) view.findViewById(R.id.personal_select_image);

                if (selectMode && !singleSelect) {
                    personalSelectImage.setVisibility(View.VISIBLE);
                    callImage.setVisibility(View.GONE);
                    int backgroundRes = 0;
                    // Disabled takes precedence over checked, so an existing member who is also
                    // checked still shows the grey image.
                    if (nodeData.disabled) {
                        backgroundRes = R.drawable.icon_butto_pre_grey;
                    } else if (nodeData.checked) {
                        backgroundRes = R.drawable.icon_butto_pre;
                    } else {
                        backgroundRes = R.drawable.icon_butto_nor;
                    }
                    personalSelectImage.setImageResource(backgroundRes);
                    videoCallImage.setVisibility(View.GONE);
                    voiceCallImage.setVisibility(View.GONE);
                } else {
                    personalSelectImage.setVisibility(View.GONE);
                    videoCallImage.setVisibility(View.VISIBLE);
                    voiceCallImage.setVisibility(View.VISIBLE);
                }
                // The dialog dials getEmail(), which the tree parser filled from the "phone"
                // field.
                callImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showCallDialog(nodeData.contact.getEmail());
                    }
                });

                return view;
            }
        }

        @Override
        public void toggle(boolean expanded) {
            if (arrowIcon != null) {
                arrowIcon.setBackgroundColor(Color.WHITE);
                arrowIcon.setImageResource(expanded ? R.drawable.level_down
                        : R.drawable.level_right);
            }
        }

        /**
         * The number is shown as the dialog title; the positive button dials it through
         * CommonUtils.callPhone and the negative button only dismisses the dialog.
         */
        private void showCallDialog(final String mobile) {
            new AlertDialog.Builder(ChooseFromContactActivity.this)
                    .setTitle(mobile)
                    .setPositiveButton(R.string.str_call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.callPhone(mobile, ChooseFromContactActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
