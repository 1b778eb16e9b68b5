/*
 * Shows the company's commonly used contacts, fetched through ContactApi, as a letter-indexed
 * list. Tapping a row either opens the contact's details or picks it, depending on four flags that
 * onCreate reads from the launching intent. In multi-select mode, selectedMembers holds the
 * current picks and is shown in a horizontal strip. originalSelected holds contacts chosen before
 * this screen opened; they are marked online so taps ignore them. The list, the strip and the
 * search screen all share these lists, and results go back to the caller through setResult with a
 * confirm, back or single-selection code.
 */
package com.pelderex.webrtcclient.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.sortlistview.PinyinComparator;
import com.pelderex.webrtcclient.common.sortlistview.SideBar;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyCommonlyUsedActivity extends CCIBaseActivity implements View.OnClickListener, SelectedMemberAdapter.OnMemberRemoveListener {

    /**
     * These defaults apply only when there is no intent; otherwise onCreate reads each flag from
     * the extras with the same default, and openSearch passes all four on.
     */
    private boolean selectMode = false;
    private boolean singleChoice = false;
    private boolean showAll = true;
    private boolean allowEdit = false;

    private ListView listView;
    private ContactAdapter contactAdapter;
    /**
     * Backing list of the ContactAdapter. It is cleared and refilled in place on each non-empty
     * response, so the adapter keeps working on the same list object.
     */
    private ArrayList<Contact> contacts;

    /**
     * Current picks in multi-select mode and the list the strip adapter shows. It is returned as
     * the selection result on both confirm and back.
     */
    private ArrayList<Contact> selectedMembers;
    /**
     * Contacts selected before this screen opened. They are read from the intent only in
     * multi-select mode and used to mark matching rows online, which makes those rows
     * untoggleable.
     */
    private ArrayList<Contact> originalSelected;
    private RecyclerView selectedRecycler;
    private SelectedMemberAdapter selectedAdapter;

    private TextView noDataText;
    private FrameLayout dataFrame;

    /**
     * Turns each JSON object of the response into a Contact, storing JSON fields in Contact
     * setters whose names differ from the JSON keys. Any screen that reads these Contacts must
     * follow the same mapping. An empty array leaves the current list untouched and only refreshes
     * the empty state. A JSONException ends the loop, which leaves the contacts added so far in
     * the list, unsorted and without the final refresh.
     */
    private void loadCommonContacts() {
        ContactApi.getCompanyCommonContacts(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Log.i("callApiCompanyCommon", "callApiCompanyCommon Success");
                Log.i("callApiCompanyCommon", response.toString());
                try {
                    // Assumes the callback delivers the result as a JSONArray.
                    JSONArray data = (JSONArray) response;
                    if (data.length() > 0) {
                        // Cleared first so a reload replaces the list rather than appending to it;
                        // the refresh that follows runs while the list is empty.
                        contacts.clear();
                        updateEmptyState();
                        PinyinComparator pinyinComparator = new PinyinComparator();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject contactJson = (JSONObject) data.get(i);
                            Contact contact = new Contact();

                            // updateSelectedState and onMemberRemove look contacts up by getCity(),
                            // so this field must stay the lookup key.
                            contact.setCity(contactJson.getString("id")); //当前作为id使用
                            contact.setName(contactJson.getString("name"));
                            contact.setMobile(contactJson.getString("email"));
                            contact.setEmail(contactJson.getString("phone"));
                            contact.setStreet(contactJson.getString("deptName"));
                            contact.setCompany(contactJson.getString("positionName"));
                            contact.setAddress(contactJson.getString("number"));
                            // userId is optional; setPinyin is called only when the key is present
                            // and its value is non-empty.
                            if (contactJson.has("userId")) {
                                String userId = contactJson.getString("userId");
                                if (!CommonUtils.isEmpty(userId)) {
                                    contact.setPinyin(userId);
                                }
                            }
                            // Only the first account is read: its address goes to groups and its
                            // optional status goes to sortName.
                            if (contactJson.has("accounts")) {
                                JSONArray accounts = contactJson.getJSONArray("accounts");
                                if (accounts.length() > 0) {
                                    JSONObject accountJson = (JSONObject) accounts.get(0);
                                    contact.setGroups(accountJson.getString("address"));
                                    if (accountJson.has("status")) {
                                        contact.setSortName(accountJson.getString("status"));
                                    }
                                }
                                // When no address was taken, groups falls back to the accounts
                                // array's JSON text.
                                if(contact.getGroups().isEmpty() || CommonUtils.isEmpty(contact.getGroups())){
                                    contact.setGroups(contactJson.getString("accounts"));
                                }
                            }
                            contact.setAvatarUrl(contactJson.getString("headImageUrl"));
                            contact.setSortKey("0");
                            contact.setIndex("0");
                            // ContactAdapter's letter headers and the side bar read the index letter from department.
                            contact.setDepartment(contactJson.getString("firstLetter"));

                            // The headImageUrl value is formatted into the portal's head_url
                            // template, which replaces the raw value stored a few lines above.
                            String avatarUrl = contactJson.getString("headImageUrl");
                            contact.setAvatarUrl(String.format(MyApplication
                                    .getInstance().getPortalServer(R.string.head_url), avatarUrl));

                            // checked is set when any selected member has the same getMobile()
                            // value. With an empty selectedMembers the loop does not run and
                            // checked keeps its prior value. Example: with picks A and B where
                            // only B matches, the loop sets false for A, then true for B, and
                            // stops.
                            for (int j = 0; j < selectedMembers.size(); j++) {
                                if (selectedMembers.get(j).getMobile().equals(contact.getMobile())) {
                                    contact.setChecked(true);
                                    break;
                                }
                                else{
                                    contact.setChecked(false);
                                }
                            }
                            // Runs the same match against originalSelected but sets online, which
                            // onItemClick uses to keep pre-selected contacts from being toggled.
                            for (int j = 0; j < originalSelected.size(); j++) {
                                if (originalSelected.get(j).getMobile().equals(contact.getMobile())) {
                                    contact.setOnline(true);
                                    break;
                                }
                                else{
                                    contact.setOnline(false);
                                }
                            }

                            //加到缓存
                            ContactCache.cacheContact(contact);
                            contacts.add(contact);
                        }
                        // Sorted once after the loop; the updateEmptyState call below then
                        // notifies the adapter of the new order.
                        Collections.sort(contacts, pinyinComparator);
                    }
                    // Also runs for an empty array, so an empty list shows the no-data text.
                    updateEmptyState();
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i("callApiCompanyCommon", "callApiCompanyCommon Fail" + error);
                // An empty error is only logged and shows no toast.
                if(!CommonUtils.isEmpty(error)){
                    CommonUtils.showToast(getApplicationContext(), error);
                }
            }
        });
    }

    /**
     * Passes the whole Contact as an extra with EXTRA_DETAIL_FLAG set to false.
     */
    private void openContactDetail(Contact contact) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra(Constants.EXTRA_DETAIL_FLAG, false);
        intent.putExtra(Constants.EXTRA_CONTACT, contact);
        startActivity(intent);
    }

    /**
     * Finds every contact whose getCity() equals contactId and sets checked to the inverse of the
     * flag passed in. Passing a member's checked value of true therefore clears the row, while
     * onActivityResult passes false to set it. Each match refreshes the adapter; when nothing
     * matches, the list is unchanged.
     */
    private void updateSelectedState(String contactId, boolean checked) {
        for (int j = 0; j < contacts.size(); j++) {
            if (contacts.get(j).getCity().equals(contactId)) {
                contacts.get(j).setChecked(!checked);
                updateEmptyState();
            }
        }
    }

    /**
     * Switches between the no-data text and the list frame, then notifies the adapter; every
     * change to a row's checked state goes through here so the list redraws. It returns early
     * while contacts or noDataText is still null.
     */
    private void updateEmptyState() {
        if (contacts == null || noDataText == null){
            return;
        }
        else{
            if (contacts.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                dataFrame.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                dataFrame.setVisibility(View.VISIBLE);
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the header buttons to onClick, the side bar to scroll the list to a letter's first
     * row, and list taps. The listeners read contactAdapter and contacts only when they fire,
     * since the adapter is built later in onCreate.
     */
    private void initViews() {
        noDataText = findViewById(R.id.nodata_text);
        dataFrame = findViewById(R.id.data_frame);

        ImageView backImg = findViewById(R.id.back_image);
        backImg.setOnClickListener(this);
        TextView backTxt = findViewById(R.id.back_text);
        backTxt.setOnClickListener(this);
        LinearLayout searchLinear = findViewById(R.id.search_linear);
        searchLinear.setOnClickListener(this);

        //字母索引
        TextView firstLetterTxt = findViewById(R.id.first_letter_text);
        SideBar letterIndex = findViewById(R.id.letters_sidebar);
        letterIndex.setTextView(firstLetterTxt);
        letterIndex.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                // A position of -1 is skipped, so the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        //初始化list
        listView = (ListView) findViewById(R.id.company_commom_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes contacts directly, the same list the adapter was built on.
                Contact contact = contacts.get(position);
                if (selectMode) {
                    // Single choice returns the tapped contact at once with RESULT_SINGLE_SELECTED
                    // and closes.
                    if (singleChoice) {
                        Intent data = new Intent();
                        data.putExtra(Constants.EXTRA_SELECTED_CONTACT, contact);
                        setResult(Constants.RESULT_SINGLE_SELECTED, data);
                        finish();
                    } else {
                        // Rows marked online came from originalSelected and are ignored here.
                        if (!contact.isOnline()){
                            if (contact.isChecked()) {
                                // Unchecking removes the first selected member with the same
                                // getMobile(); if none matches, the row stays checked.
                                for (int i = 0; i < selectedMembers.size(); i++) {
                                    if (selectedMembers.get(i).getMobile().equals(contact.getMobile())) {
                                        contact.setChecked(false);
                                        updateEmptyState();
                                        selectedMembers.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                // Checking appends the contact object itself, so the list row and
                                // the strip entry are the same object.
                                contact.setChecked(true);
                                updateEmptyState();
                                selectedMembers.add(contact);
                            }
                            notifySelectedChanged();
                        }
                    }
                } else {
                    openContactDetail(contact);
                }
            }
        });
    }

    /**
     * The strip is a one-row horizontal grid over selectedMembers. It and the OK button are hidden
     * outside multi-select mode. Only in multi-select mode are the intent's selections read, so
     * both lists stay empty otherwise.
     */
    private void initSelectedRecycler() {
        selectedRecycler = (RecyclerView) findViewById(R.id.seleced_member_recycler);
        selectedRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedAdapter = new SelectedMemberAdapter(selectedMembers);
        selectedAdapter.setOnMemberRemoveListener(this);
        selectedRecycler.setAdapter(selectedAdapter);
        TextView okText = (TextView) findViewById(R.id.ok_text);
        okText.setOnClickListener(this);
        if (!selectMode || singleChoice) {
            selectedRecycler.setVisibility(View.GONE);
            okText.setVisibility(View.GONE);
        } else {
            readSelectedFromIntent();
            selectedRecycler.setVisibility(View.VISIBLE);
            okText.setVisibility(View.VISIBLE);
        }
    }

    private void readSelectedFromIntent() {
        Bundle bundle = getIntent().getExtras();
        // In multi-select mode the caller must supply both lists; a missing extras bundle or list
        // makes these lines throw.
        ArrayList<Contact> selectedContacts = (ArrayList<Contact>) bundle.get(Constants.EXTRA_SELECTED_MEMBERS);
        if (selectedContacts.size() > 0) {
            selectedMembers.addAll(selectedContacts);
        }
        ArrayList<Contact> originalContacts = (ArrayList<Contact>) bundle.get(Constants.EXTRA_ORIGINAL_SELECTED);
        if (originalContacts.size() > 0) {
            originalSelected.addAll(originalContacts);
        }
        notifySelectedChanged();
    }

    private void notifySelectedChanged() {
        selectedAdapter.notifyDataSetChanged();
    }

    private void confirmSelection() {
        Intent data = new Intent();
        data.putExtra(Constants.EXTRA_SELECTED_RESULT, selectedMembers);
        setResult(Constants.RESULT_CONFIRM, data);
        finish();
    }

    /**
     * Only sets the result; the caller finishes the activity afterwards, either with finish() or
     * through onBackPressed.
     */
    private void returnSelectionOnBack() {
        Intent data = new Intent();
        data.putExtra(Constants.EXTRA_SELECTED_RESULT, selectedMembers);
        setResult(Constants.RESULT_BACK, data);
    }

    /**
     * Passes all four mode flags on and tags the search as SEARCH_COMPANY_COMMON. The request code
     * decides how onActivityResult handles the answer. Only multi-select sends both selection
     * lists, and outside select mode no result is awaited.
     */
    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, selectMode);
        intent.putExtra(Constants.EXTRA_SINGLE_CHOICE, singleChoice);
        intent.putExtra(Constants.EXTRA_SHOW_ALL, showAll);
        intent.putExtra(Constants.EXTRA_ALLOW_EDIT, allowEdit);

        intent.putExtra("SEARCH_TYPE", "SEARCH_COMPANY_COMMON");
        if (selectMode) {
            int requestCode = Constants.REQUEST_SEARCH_MULTI;
            if (singleChoice) {
                requestCode = Constants.REQUEST_SEARCH_SINGLE;
            } else {
                intent.putExtra(Constants.EXTRA_ORIGINAL_SELECTED, originalSelected);
                intent.putExtra(Constants.EXTRA_SELECTED_MEMBERS, selectedMembers);
            }
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onMemberRemove(View view, int position) {
        updateSelectedState(selectedMembers.get(position).getCity(), selectedMembers.get(position).isChecked());
        selectedMembers.remove(position);
        notifySelectedChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_SEARCH_SINGLE && resultCode == Constants.RESULT_SINGLE_SELECTED) {
            if (data != null) {
                Contact contact = (Contact) data.getExtras().get(Constants.EXTRA_SELECTED_CONTACT);
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_SELECTED_CONTACT, contact);
                setResult(Constants.RESULT_SINGLE_SELECTED, intent);
                finish();
            }
        }
        if (requestCode == Constants.REQUEST_SEARCH_MULTI) {
            if (resultCode == Constants.RESULT_CONFIRM) {
                if (data != null) {
                    ArrayList<Contact> list = (ArrayList<Contact>) data.getExtras().get(Constants.EXTRA_SELECTED_RESULT);
                    selectedMembers.clear();
                    selectedMembers.addAll(list);
                    selectedAdapter.notifyDataSetChanged();

                    confirmSelection();
                }
            }
            if (resultCode == Constants.RESULT_BACK) {
                if (data != null) {
                    ArrayList<Contact> list = (ArrayList<Contact>) data.getExtras().get(Constants.EXTRA_SELECTED_RESULT);
                    // Matching is by getMobile(). Example: picks A and B with a returned list of
                    // [B] clear the checked flag on A's object only.
                    for (Contact contact : selectedMembers) {
                        boolean found = false;
                        for (Contact returned : list) {
                            if (returned.getMobile().equals(contact.getMobile())) {
                                found = true;
                            }
                        }
                        if (!found) {
                            contact.setChecked(false);
                            updateEmptyState();
                        }
                    }
                    selectedMembers.clear();
                    selectedMembers.addAll(list);
                    selectedAdapter.notifyDataSetChanged();
                    // Passing false makes updateSelectedState set checked to true for each
                    // returned contact.
                    for (Contact contact : list) {
                        updateSelectedState(contact.getCity(), false);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity, so the caller receives it.
        returnSelectionOnBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both back controls set the back result and close; the OK button confirms the selection.
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                returnSelectionOnBack();
                finish();
                break;
            case R.id.search_linear:
                openSearch();
                break;
            case R.id.ok_text:
                confirmSelection();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWindow runs before super.onCreate. The lists must exist before initSelectedRecycler,
        // which may fill them from the intent, and the adapter is built with the flags already
        // read.
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_commonly_used);
        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            // Assumes getExtras() is non-null whenever the intent is.
            selectMode = intent.getExtras().getBoolean(Constants.EXTRA_SELECT_MODE, false);
            singleChoice = intent.getExtras().getBoolean(Constants.EXTRA_SINGLE_CHOICE, false);
            showAll = intent.getExtras().getBoolean(Constants.EXTRA_SHOW_ALL, true);
            allowEdit = intent.getExtras().getBoolean(Constants.EXTRA_ALLOW_EDIT, false);
        }

        originalSelected = new ArrayList<>();
        selectedMembers = new ArrayList<>();
        initSelectedRecycler();

        //初始化列表数据
        contacts = new ArrayList<>();
        contactAdapter = new ContactAdapter(this, contacts, selectMode, singleChoice, false);
        loadCommonContacts();
        listView.setAdapter(contactAdapter);
    }
}
