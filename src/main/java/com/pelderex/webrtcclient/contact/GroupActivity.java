/*
 * Shows the contact groups fetched from the server and lets the user open, search, add or delete
 * them; in select mode it also gathers a list of chosen contacts to hand back to the caller.
 * onCreate reads mode flags from the launching intent, builds the views, starts the group request
 * and registers a local broadcast receiver that reloads the list whenever ACTION_GROUP_CHANGED
 * arrives. In select mode the group detail and search screens are started for a result and get the
 * selectedPersons and preselectedPersons lists. Their results either replace selectedPersons and
 * close this screen with the same kind of result, or only update the count. Group loading and
 * deletion run through GroupApi callbacks that change the shared groups list and then refresh the
 * empty-state view.
 */
package com.pelderex.webrtcclient.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.MenuHelper;
import com.pelderex.webrtcclient.conference.view.MeetingRecorderActivity;
import com.pelderex.webrtcclient.conference.view.NewMeetingActivity;
import com.pelderex.webrtcclient.contact.adapter.GroupAdapter;
import com.pelderex.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactGroup;
import com.pelderex.webrtcclient.contact.view.PersonSelectedDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人组界面
 */
public class GroupActivity extends CCIBaseActivity implements View.OnClickListener, SelectedMemberAdapter.OnMemberRemoveListener {

    /**
     * Written only while parsing the group list, so after a load it holds the member count of the
     * last group parsed; each group's own count goes into its ContactGroup.
     */
    private int memberCount = 0;

    private SlideAndDragListView groupsList;
    private GroupAdapter groupAdapter;
    /**
     * The same list instance is handed to GroupAdapter in onCreate, so loads and deletes change it
     * in place and the adapter sees the change after notifyDataSetChanged.
     */
    private ArrayList<ContactGroup> groups = new ArrayList<>();
    /**
     * Index of the last group opened through openGroupDetail; stays -1 until a row is tapped.
     */
    private int selectedPosition = -1;

    /**
     * Created in registerGroupReceiver and removed again through broadcastManager in onDestroy.
     */
    private BroadcastReceiver receiver = null;
    private LocalBroadcastManager broadcastManager = null;

    private TextView emptyText;
    private ImageView addImage;

    /**
     * Mode flags read from the launching intent in onCreate. openGroupDetail forwards all seven,
     * while openSearch forwards only the first four.
     */
    private boolean isSelectMode = false;
    private boolean isSingleChoice = false;
    private boolean showAddEntry = false;
    private boolean isRecorderMode = false;
    private boolean isSelectRecorder = false;

    // 添加完毕后，与会者人数是否要减一
    private boolean isMinus = false;

    //是否有默认专业主机
    private boolean isHaveDefaultHost = false;

    /**
     * Shows how many contacts are selected; tapping it opens the selected-person detail screen.
     */
    private TextView selectedNumText;

    private RecyclerView selectedMemberRecycler;
    private SelectedMemberAdapter selectedMemberAdapter;

    /**
     * Contacts chosen so far. The horizontal strip's adapter holds this instance, so it is
     * refilled with clear and addAll rather than replaced; it is also sent to child screens and
     * returned as the result.
     */
    private ArrayList<Contact> selectedPersons;
    /**
     * Contacts from EXTRA_EXISTING_LIST, forwarded unchanged to child screens and never returned.
     */
    private ArrayList<Contact> preselectedPersons;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonUtils.initWindow(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        // initViews must run before setupSelectedView, which changes the visibility of
        // selectedNumText and addImage that initViews looks up.
        initViews();
        setupSlideMenu();

        Intent intent = getIntent();
        // The flags are read before setupSelectedView because it branches on isSelectMode,
        // isSingleChoice and isSelectRecorder.
        if(intent != null){
            isSelectMode = intent.getExtras().getBoolean(Constants.EXTRA_SELECT_MODE, false);
            isSingleChoice = intent.getExtras().getBoolean(Constants.EXTRA_SINGLE_SELECT, false);
            // Unlike the other flags, showAddEntry defaults to true when the extra is absent.
            showAddEntry = intent.getExtras().getBoolean(Constants.SHOW_ADD_ENTRY, true);
            isRecorderMode = intent.getExtras().getBoolean(Constants.IS_RECORDER_MODE, false);
            isSelectRecorder = intent.getExtras().getBoolean("isSelectRecorder", false);
            isMinus = intent.getExtras().getBoolean("isMinus", false);
            isHaveDefaultHost = intent.getExtras().getBoolean("isHaveDefaultHost",false);
        }

        // Starts the asynchronous load; its success callback fills groups, which is the list
        // handed to the adapter below.
        refreshGroups("");
        // Both lists must exist before setupSelectedView, which gives selectedPersons to the strip
        // adapter and may fill both from the intent.
        preselectedPersons = new ArrayList<Contact>();
        selectedPersons = new ArrayList<Contact>();
        setupSelectedView();

        groupAdapter = new GroupAdapter(this, groups);
        groupsList.setAdapter(groupAdapter);
        // Registered last and paired with unregisterGroupReceiver in onDestroy.
        registerGroupReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterGroupReceiver();
        super.onDestroy();
    }

    private void initViews(){
        selectedNumText = (TextView) findViewById(R.id.selected_person_num_text);
        selectedNumText.setOnClickListener(this);
        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setOnClickListener(this);

        addImage  = (ImageView) findViewById(R.id.add_text);
        addImage.setOnClickListener(this);

        LinearLayout searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchLinear.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.nodata_text);

        groupsList = (SlideAndDragListView) findViewById(R.id.groups_list);
        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the index into groups.
                openGroupDetail(position);
            }
        });

        groupsList.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {

                // Every slide-menu button leads to the delete prompt, whatever buttonPosition or
                // direction; a position of -1 skips it, but the slid row is closed either way.
                if(itemPosition != -1){
                    showDeleteConfirm(itemPosition);
                }
                groupsList.closeSlidedItem();
                return 0;
            }
        });
    }
    private void setupSlideMenu(){
        groupsList.setMenu(MenuHelper.createMenu(this));
    }


    /**
     * Deletion only starts when OK is pressed; the position is captured when the menu button is
     * tapped.
     */
    private void showDeleteConfirm(final int position){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.str_del_group))
                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroup(position);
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

    /**
     * The keyword is passed to GroupApi as the name filter; every caller here passes an empty
     * string.
     */
    private void refreshGroups(String keyword){
        requestGroupList(keyword);
    }

    /**
     * Shows the empty message instead of the list when there are no groups, with a different text
     * in select mode, then tells the adapter to redraw.
     */
    private void refreshGroupList(){
        if(groups != null){
            if(emptyText == null){
                return;
            }
            if(groups.size() == 0){
                if(isSelectMode){
                    emptyText.setText(getResources().getString(R.string.str_nodata_group2));
                }
                else{
                    emptyText.setText(getResources().getString(R.string.str_nodata_group));
                }

                emptyText.setVisibility(View.VISIBLE);
                groupsList.setVisibility(View.GONE);
            }
            else{
                emptyText.setVisibility(View.GONE);
                groupsList.setVisibility(View.VISIBLE);
            }
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A GridLayoutManager with span count 1 and HORIZONTAL orientation lays the selected members
     * out as a single row that scrolls sideways.
     */
    private void setupSelectedView(){

        selectedMemberRecycler = (RecyclerView) findViewById(R.id.seleced_member_recycler);
        selectedMemberRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        selectedMemberRecycler.setLayoutManager(layoutManager);
        selectedMemberAdapter = new SelectedMemberAdapter(selectedPersons);
        selectedMemberAdapter.setOnMemberRemoveListener(this);
        selectedMemberRecycler.setAdapter(selectedMemberAdapter);
        TextView okText = (TextView) findViewById(R.id.ok_text);
        okText.setOnClickListener(this);

        // The selection bar appears only in multi-select mode, and picking a recorder hides its
        // count and OK button. The add button is hidden in any multi-select mode and shown when
        // browsing or choosing a single contact.
        if (isSelectMode && !isSingleChoice){
            loadSelectedFromIntent();
            if(isSelectRecorder){
                selectedNumText.setVisibility(View.GONE);
                okText.setVisibility(View.GONE);
            }
            else{
                selectedNumText.setVisibility(View.VISIBLE);
                okText.setVisibility(View.VISIBLE);
            }
            addImage.setVisibility(View.GONE);
        }
        else{
            selectedNumText.setVisibility(View.GONE);
            okText.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the caller's selected list into selectedPersons and the existing list into
     * preselectedPersons, adding to the current instances so the strip adapter keeps its
     * reference.
     */
    private void loadSelectedFromIntent(){
        Bundle bundle = getIntent().getExtras();
        ArrayList preSelectedPersons = (ArrayList) bundle.get(Constants.EXTRA_SELECTED_LIST);
        if(preSelectedPersons.size() > 0){
            selectedPersons.addAll(preSelectedPersons);
        }
        ArrayList existingPersons = (ArrayList) bundle.get(Constants.EXTRA_EXISTING_LIST);
        if(existingPersons.size() > 0){
            preselectedPersons.addAll(existingPersons);
        }
        updateSelectedCount();
    }

    /**
     * Reached from the OK button or when a child screen confirms, so a confirm made deep in the
     * flow closes each screen in turn.
     */
    private void returnSelectedResult(){
        Intent result = new Intent();
        result.putExtra(Constants.EXTRA_RESULT_LIST, selectedPersons);
        // RESULT_CONFIRM marks an explicit confirm. setCancelResult sends the same list
        // under RESULT_PARTIAL.
        setResult(Constants.RESULT_CONFIRM, result);
        finish();
    }

    /**
     * Sets the result without finishing; the back button path finishes afterwards and
     * onBackPressed lets super close the screen.
     */
    private void setCancelResult(){
        Intent result = new Intent();
        result.putExtra(Constants.EXTRA_RESULT_LIST, selectedPersons);
        setResult(Constants.RESULT_PARTIAL, result);
    }

    private void refreshSelectedAdapter(){
        selectedMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Reports the selection under EXTRA_RECORDER_LIST with MeetingRecorderActivity's result code;
     * the caller finishes the screen afterwards.
     */
    private void setRecorderResult(){
        Intent result = new Intent();
        result.putExtra(Constants.EXTRA_RECORDER_LIST, selectedPersons);
        setResult(MeetingRecorderActivity.RESULT_CODE, result);
    }

    private void exitPage(){
        finish();
    }


    /**
     * With isMinus set the shown count is one less than the list size, e.g. 3 selected contacts
     * display as 2. The number is passed as a string into the str_selected_num format.
     */
    private void updateSelectedCount(){
        if(isMinus){
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + (selectedPersons.size() - 1)));
        }
        else{
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + selectedPersons.size()));
        }
    }

    /**
     * Started without a result; this list reloads only when an ACTION_GROUP_CHANGED broadcast
     * arrives.
     */
    private void openAddGroup(){
        Intent intent = new Intent(this, AddGroupActivity.class);
        startActivity(intent);
    }

    /**
     * Search opens with SEARCH_TYPE set to SEARCH_GROUP. It is started for a result only in select
     * mode, and only multi-select sends the two contact lists along.
     */
    private void openSearch(){
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(Constants.EXTRA_SELECT_MODE, isSelectMode);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, isSingleChoice);
        intent.putExtra(Constants.SHOW_ADD_ENTRY, showAddEntry);
        intent.putExtra("SEARCH_TYPE", "SEARCH_GROUP");
        intent.putExtra(Constants.IS_RECORDER_MODE, isRecorderMode);
        if(isSelectMode){
            // The -1 start value is always overwritten by one of the two branches.
            int requestCode = -1;
            if (isSingleChoice){
                requestCode = Constants.REQUEST_SINGLE_SELECT;
            }
            else{
                intent.putExtra(Constants.EXTRA_EXISTING_LIST, preselectedPersons);
                intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedPersons);
                requestCode = Constants.REQUEST_MULTI_SELECT;
            }
            startActivityForResult(intent, requestCode);
        }
        else{
            startActivity(intent);
        }
    }

    /**
     * Passes the tapped group's id plus every mode flag. In select mode the request code is chosen
     * in order: recorder picking first, then single versus multi choice, so with isSelectRecorder
     * and isSingleChoice both true it uses recorderRequestCode.
     */
    private void openGroupDetail(int index){
        selectedPosition = index;
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra(Constants.EXTRA_GROUP_ID, groups.get(index).getId());
        intent.putExtra(Constants.EXTRA_SELECT_MODE, isSelectMode);
        intent.putExtra(Constants.EXTRA_SINGLE_SELECT, isSingleChoice);
        intent.putExtra(Constants.SHOW_ADD_ENTRY, showAddEntry);
        intent.putExtra(Constants.IS_RECORDER_MODE, isRecorderMode);
        intent.putExtra("isSelectRecorder",isSelectRecorder);
        intent.putExtra("isMinus", isMinus);
        intent.putExtra("isHaveDefaultHost",isHaveDefaultHost);
        if (isSelectMode) {
            intent.putExtra(Constants.EXTRA_EXISTING_LIST, preselectedPersons);
            intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedPersons);

            startActivityForResult(intent,
                    (isSelectRecorder ? NewMeetingActivity.recorderRequestCode : isSingleChoice
                            ? Constants.REQUEST_SINGLE_SELECT : Constants.REQUEST_MULTI_SELECT));
        } else {
            startActivity(intent);
        }
    }
    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app process reach the
     * receiver.
     */
    private void registerGroupReceiver(){
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only ACTION_GROUP_CHANGED triggers a reload, and it reloads the full list with
                // an empty keyword.
                if(intent == null ||
                        !(intent.getAction().equals(Constants.ACTION_GROUP_CHANGED))){
                    return;
                }

                // 更新组信息
                refreshGroups("");

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_GROUP_CHANGED);

        broadcastManager.registerReceiver(receiver, filter);
    }

    private void unregisterGroupReceiver(){
        if(this == null){
            return;
        }
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onMemberRemove(View view, int position) {
        selectedPersons.remove(position);
        refreshSelectedAdapter();
        updateSelectedCount();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == Constants.REQUEST_SINGLE_SELECT)
                && (resultCode == Constants.RESULT_SINGLE_SELECT)) {
            // A single pick is passed straight up to this screen's caller under the same extra,
            // and this screen finishes.
            if (data != null) {
                Bundle bundle = data.getExtras();
                Contact selectedPerson = (Contact) bundle.get(Constants.EXTRA_SELECTED_CONTACT);

                Intent result = new Intent();
                result.putExtra(Constants.EXTRA_SELECTED_CONTACT, selectedPerson);
                setResult(Constants.RESULT_SINGLE_SELECT, result);
                finish();
            }
        }

        if (requestCode == Constants.REQUEST_MULTI_SELECT) {
            if ((resultCode == Constants.RESULT_CONFIRM)
                    && (data != null)) {
                Bundle bundle = data.getExtras();
                ArrayList selectedResult = (ArrayList) bundle.get(Constants.EXTRA_RESULT_LIST);

                // Clearing and refilling keeps the instance shared with selectedMemberAdapter.
                selectedPersons.clear();
                selectedPersons.addAll(selectedResult);
                updateSelectedCount();

                // A confirm from a child screen is passed on at once, so this screen also finishes
                // with RESULT_CONFIRM.
                returnSelectedResult();
            }

            // A partial result only updates the selection and count, and the user stays on this
            // screen.
            if ((resultCode == Constants.RESULT_PARTIAL)
                    && (data != null)) {
                Bundle bundle = data.getExtras();
                ArrayList selectedResult = (ArrayList) bundle.get(Constants.EXTRA_RESULT_LIST);

                selectedPersons.clear();
                selectedPersons.addAll(selectedResult);
                updateSelectedCount();
            }
        }

        // A recorder pick is copied into selectedPersons and returned under EXTRA_RECORDER_LIST,
        // and then the screen closes.
        if(requestCode == NewMeetingActivity.recorderRequestCode && resultCode == MeetingRecorderActivity.RESULT_CODE){

            // A recorder pick replaces selectedPersons, is sent on under EXTRA_RECORDER_LIST, and
            // then the screen closes.
            ArrayList selectedResult = (ArrayList) data.getExtras().get(Constants.EXTRA_RECORDER_LIST);

            selectedPersons.clear();
            selectedPersons.addAll(selectedResult);
            setRecorderResult();
            exitPage();
        }
    }


    @Override
    public void onBackPressed() {

        // Back also reports the current selection, using RESULT_PARTIAL, so the caller keeps
        // changes made here without treating them as confirmed.
        setCancelResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // OK confirms and returns the selection, the back text and image return it as partial and
        // close, and the count text opens the selected-person detail screen.
        switch (v.getId()) {

            case R.id.ok_text:
                returnSelectedResult();
                break;

            case R.id.back_text:
            case R.id.back_image:
                setCancelResult();
                finish();
                break;

            case R.id.search_linear:
                openSearch();
                break;

            case R.id.add_text:
                openAddGroup();
                break;
            case R.id.selected_person_num_text:
                // The detail screen gets the current selection and the default-host flag and is
                // started with ChooseFromContactActivity's request code.
                Intent intent = new Intent(this, PersonSelectedDetailActivity.class);
                intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedPersons);
                intent.putExtra("isHaveDefaultHost",isHaveDefaultHost);
                startActivityForResult(intent, ChooseFromContactActivity.requestCodeSelectPerson);
                break;
        }
    }

    /**
     * The group id is read from groups at the given index. On success the row at that same index
     * is removed locally and the view refreshed; the server's result text is shown as a toast.
     */
    private void deleteGroup(final int index){

        GroupApi.deleteGroup(groups.get(index).getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {

                Log.i("callApiDeleteGroup", "callApiDeleteGroup Success");
                Log.i("callApiDeleteGroup", result.toString());
                CommonUtils.showToast(getApplicationContext(), result.toString());

                groups.remove(index);
                refreshGroupList();
            }

            @Override
            public void onFailure(String error) {

                // On failure the list is left as it was, and a toast is shown only when the error
                // text is not empty.
                Log.i("callApiDeleteGroup", "callApiDeleteGroup Fail" + error);
                if (!CommonUtils.isEmpty(error)) {
                    CommonUtils.showToast(getApplicationContext(), error);
                }
            }
        });
    }

    /**
     * Each element of the returned JSONArray becomes a ContactGroup built from "name", "id" and
     * the size of "userGroupDetails". For example {"name":"A","id":"x","userGroupDetails":[{},{}]}
     * gives ContactGroup("A", 2, "x").
     */
    private void requestGroupList(String name){

        GroupApi.getGroupList(name, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {

                Log.i("apiGetGroup", "apiGetGroup Success");
                Log.i("apiGetGroup", result.toString());
                JSONArray groupsJSON = (JSONArray) result;

                try {
                    // Parsing fills a local list first, so a JSONException leaves the list already
                    // shown unchanged.
                    ArrayList<ContactGroup> groups = new ArrayList<ContactGroup>();
                    for (int i = 0; i < groupsJSON.length(); i++) {
                        JSONObject groupJSON = (JSONObject) groupsJSON.get(i);
                        String groupName = groupJSON.getString("name");
                        memberCount = groupJSON.getJSONArray("userGroupDetails").length();
                        String uuid = groupJSON.getString("id");
                        ContactGroup group = new ContactGroup(groupName, memberCount, uuid);
                        groups.add(group);

                    }

                    // The qualified name is needed because the local groups list shadows the
                    // field.
                    GroupActivity.this.groups.clear();
                    GroupActivity.this.groups.addAll(groups);
                    refreshGroupList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

                // A failed load keeps the current list and toasts only a non-empty error.
                Log.i("apiGetGroup", "apiGetGroup Fail" + error);
                if (!CommonUtils.isEmpty(error)) {
                    CommonUtils.showToast(getApplicationContext(), error);
                }
            }
        });
    }

}
