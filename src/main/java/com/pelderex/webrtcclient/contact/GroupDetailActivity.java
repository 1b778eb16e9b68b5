/*
 * Shows one contact group fetched through GroupApi, where the user can browse, rename, delete, add
 * members or remove members, or, when launched in select mode, pick members and hand them back as
 * an activity result. onCreate reads the launch flags, builds the views, seeds the selection lists
 * from the intent, then requests the group. applyGroupDetail refills the shared members list and
 * sets each contact's checked, verified, starred and online flags against selectedMembers and
 * previousMembers. Results from search, the contact chooser and the selected-person screen arrive
 * in onActivityResult, which reconciles those lists with the flags memberAdapter shows, and group
 * changes are announced on EventBus and as a local broadcast.
 */
package com.pelderex.webrtcclient.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.squareup.picasso.Picasso;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.MenuHelper;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.sortlistview.PinyinComparator;
import com.pelderex.webrtcclient.common.sortlistview.SideBar;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.conference.view.MeetingRecorderActivity;
import com.pelderex.webrtcclient.conference.view.NewMeetingActivity;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.view.PersonSelectedDetailActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one group's members, either for browsing and managing the group or, in select mode, for
 * picking members to return to the caller. Contacts are matched by getCity() or getGroups(),
 * never by object identity.
 */
public class GroupDetailActivity extends CCIBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SelectedMemberAdapter.OnMemberRemoveListener {
	/**
	 * Backing list for memberAdapter, kept sorted. applyGroupDetail clears and refills this same
	 * object, so the adapter never needs a new list, and click and menu positions index straight
	 * into it.
	 */
	private ArrayList<Contact> members = new ArrayList<Contact>();
	private SlideAndDragListView memberListView;
	private ContactAdapter memberAdapter;
	private SideBar letterSideBar;
	private TextView groupNameText;
	private PopupWindow morePopup;
	/**
	 * Read once from the launch intent in onCreate. selectMode turns the screen from group
	 * management into member picking; selectOnly, read from EXTRA_SINGLE_SELECT, makes one tap
	 * pick a member and close the screen.
	 */
	private boolean selectMode = false;
	private boolean selectOnly = false;
	private boolean showSearch = false;
	/**
	 * Every GroupApi call made here sends this id.
	 */
	private String groupId = "";
	private ImageView moreImage;
	/**
	 * Current picks, shared with selectedMemberAdapter and returned in every result. In select
	 * mode they are seeded from EXTRA_SELECTED_LIST, and onActivityResult replaces them wholesale.
	 */
	private ArrayList<Contact> selectedMembers;
	private RecyclerView selectedMemberRecycler;
	private SelectedMemberAdapter selectedMemberAdapter;
	private TextView selectedNumText;
	private ImageView selectAllImage;
	private TextView personsText;
	/**
	 * Recomputed by refreshSelectAllIcon. It is true when every member is checked or online, which
	 * includes an empty member list.
	 */
	private boolean allSelected;
	/**
	 * Sent to the contact chooser as its EXTRA_SELECTED_LIST.
	 */
	private ArrayList<Contact> initialMembers = new ArrayList<Contact>();
	/**
	 * Contacts that count as already present. In select mode they come from EXTRA_EXISTING_LIST;
	 * after the chooser returns they are a copy of the old members. markMemberState marks matches
	 * online, which locks those rows against toggling.
	 */
	private ArrayList<Contact> previousMembers = new ArrayList<Contact>();
	private boolean inviteOnly = false;

	private LocalBroadcastManager broadcastManager = null;
	/**
	 * When set, updateSelectedCount shows one less than the selection size, so four picks display
	 * as 3.
	 */
	private boolean excludeSelf = false;
	/**
	 * Only forwarded to PersonSelectedDetailActivity under "isHaveDefaultHost".
	 */
	private boolean hasDefaultHost = false;
	private boolean showCheckBox = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.initWindow(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);

		Intent intent = getIntent();
		broadcastManager = LocalBroadcastManager.getInstance(this);

		if (intent != null) {
			// getExtras() is dereferenced for each flag, so the launch intent is expected to carry
			// extras. showSearch defaults to true and every other flag defaults to false.
			selectMode = intent.getExtras().getBoolean(Constants.EXTRA_SELECT_MODE,false);
			selectOnly = intent.getExtras().getBoolean(Constants.EXTRA_SINGLE_SELECT,false);
			showSearch = intent.getExtras().getBoolean(Constants.EXTRA_SHOW_SEARCH,true);
			groupId = intent.getStringExtra(Constants.EXTRA_GROUP_ID);
			inviteOnly = intent.getExtras().getBoolean(Constants.EXTRA_INVITE_ONLY,false);
			excludeSelf = intent.getExtras().getBoolean(Constants.EXTRA_EXCLUDE_SELF,false);
			hasDefaultHost = intent.getExtras().getBoolean("isHaveDefaultHost",false);
			showCheckBox = intent.getExtras().getBoolean(Constants.EXTRA_SHOW_CHECK_BOX,false);
		}

		// Created before initSelectedMemberList, which hands this same list to
		// SelectedMemberAdapter and fills it from the intent in select mode.
		selectedMembers = new ArrayList<Contact>();
		// initViews must run first because setupMenu and initSelectedMemberList use memberListView
		// and moreImage, which it assigns.
		initViews();
		setupMenu();
		initSelectedMemberList();
		// Runs after the selection lists are seeded, because markMemberState reads them when the
		// response is applied. notifyMemberChanged checks for a null adapter, so a response that
		// lands before the next line does not fail there.
		loadGroupDetail(groupId);
		memberAdapter = new ContactAdapter(this, members, selectMode, selectOnly,false,false,showCheckBox);
		memberListView.setAdapter(memberAdapter);
		memberListView.setOnScrollListener(this);

		// The isRegistered check prevents a double registration, and onDestroy reverses it.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
	}

	private void initViews() {
		ViewGroup searchLinear = (ViewGroup)findViewById(R.id.search_linear);
		searchLinear.setOnClickListener(this);
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		TextView backText = (TextView) findViewById(R.id.back_text);
		backText.setOnClickListener(this);
		moreImage = (ImageView) findViewById(R.id.more_relative);
		moreImage.setOnClickListener(this);
		groupNameText = (TextView) findViewById(R.id.group_name_text);
		letterSideBar = (SideBar) findViewById(R.id.letters_sidebar);
		RelativeLayout addMemberRelative = (RelativeLayout) findViewById(R.id.add_member_relative);
		addMemberRelative.setOnClickListener(this);

		final RelativeLayout selectAllRelative = (RelativeLayout) findViewById(R.id.select_all_relative);
		memberListView = (SlideAndDragListView) findViewById(R.id.groupmember_sdlv);
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Three outcomes. In single-pick mode the tap toggles the star, sets the result
				// and closes. In multi-pick mode it toggles the check. Outside select mode it
				// opens the contact's detail screen.
				Contact contact = members.get(position);
				if (selectMode) {
					if (selectOnly) {
						toggleSelectedMember(contact);
						returnSelectedMembers();
						closeActivity();
					} else {
						// Online rows come from previousMembers and verified flags are copied from
						// a matching selected entry. Either one locks the row, so tapping it
						// changes nothing, though the adapter is still refreshed.
						if (!contact.isOnline() && !contact.isVerified()){
							if (contact.isChecked()) {
								deselectMember(contact);
							} else {
								selectMember(contact);
							}
							refreshSelectAllIcon();
							updateSelectedCount();
						}
					}
					notifyMemberChanged();
					return;
				}
				openContactDetail(members.get(position));
			}
		});

		memberListView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
			@Override
			public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
				// -1 means no row was resolved, and the slid item is closed either way. This only
				// asks for confirmation; the list changes once the server answers in removeMember.
				if (itemPosition != -1) {
					confirmRemoveMember(members.get(itemPosition));
				}
				memberListView.closeSlidedItem();
				return 0;
			}
		});
		TextView firstLetterText = (TextView) findViewById(R.id.first_letter_text);
		letterSideBar.setTextView(firstLetterText);
		letterSideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
			@Override
			public void onLetterChanged(String s) {
				// Jumps to the first member in the touched letter's section. -1 means no member
				// falls in that section, so the list stays where it is.
				int position = memberAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					memberListView.setSelection(position);
				}
			}
		});
		if (selectMode) {
			addMemberRelative.setVisibility(View.GONE);
		}
		// Outside select mode selectAllRelative keeps whatever visibility the layout gives it. In
		// single-pick mode it is hidden, because a tap returns at once.
		if (selectMode) {
			if (selectOnly) {
				selectAllRelative.setVisibility(View.GONE);
			} else {
				selectAllRelative.setVisibility(View.VISIBLE);
			}
		}
		selectAllImage = (ImageView) findViewById(R.id.select_all_image);
		selectAllImage.setOnClickListener(this);
		personsText = (TextView) findViewById(R.id.persons_text);
	}

	/**
	 * Expects a "name" string and a "userGroupDetails" array. A missing key throws JSONException,
	 * which is only printed. If only the array is missing, the title has already changed while
	 * members stays as it was.
	 */
	private void applyGroupDetail(JSONObject response) {
		try{
			groupNameText.setText(response.getString("name"));
			JSONArray userGroupDetails = response.getJSONArray("userGroupDetails");
			ArrayList<Contact> contactList = new ArrayList<Contact>();
			for (int i = 0; i < userGroupDetails.length(); i++) {
				JSONObject memberJson = (JSONObject) userGroupDetails.get(i);
				// Each entry is parsed into a fresh Contact and flagged against the current
				// selection before it joins the list.
				Contact contact = ContactCache.parse(new Contact(),memberJson);
				markMemberState(contact);
				contactList.add(contact);
			}
			// Sorted in a separate list and swapped in afterwards, so members changes only after
			// every entry has parsed.
			Collections.sort(contactList, new PinyinComparator());
			members.clear();
			members.addAll(contactList);
			// The label is followed by the count, so five members show str_persons followed by 5.
			personsText.setText( getResources().getString(R.string.str_persons) + members.size());
			notifyMemberChanged();
			refreshSelectAllIcon();
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initSelectedMemberList() {
		selectedNumText = (TextView) findViewById(R.id.selected_person_num_text);
		selectedNumText.setOnClickListener(this);
		selectedMemberRecycler = (RecyclerView) findViewById(R.id.seleced_member_recycler);
		selectedMemberRecycler.setHasFixedSize(true);
		// A one-row GridLayoutManager turned horizontal lays the chosen members out as a single
		// scrolling strip.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		selectedMemberRecycler.setLayoutManager(layoutManager);
		// The adapter holds selectedMembers itself, so any change to that list needs a notify on
		// this adapter to show.
		selectedMemberAdapter = new SelectedMemberAdapter(selectedMembers);
		selectedMemberAdapter.setOnMemberRemoveListener(this);
		selectedMemberRecycler.setAdapter(selectedMemberAdapter);
		TextView okText = (TextView) findViewById(R.id.ok_text);
		okText.setOnClickListener(this);
		if (selectMode) {
			// In select mode the caller must supply both EXTRA_SELECTED_LIST and
			// EXTRA_EXISTING_LIST, because both lists are read unconditionally.
			readIntentMembers();
			// Single-pick mode hides the count and the OK button, because a tap already returns
			// the result.
			if (selectOnly) {
				selectedNumText.setVisibility(View.GONE);
				okText.setVisibility(View.GONE);
			} else {
				selectedNumText.setVisibility(View.VISIBLE);
				okText.setVisibility(View.VISIBLE);
			}
			moreImage.setVisibility(View.GONE);
		} else {
			selectedNumText.setVisibility(View.GONE);
			okText.setVisibility(View.GONE);
			moreImage.setVisibility(View.VISIBLE);
		}
	}

	private void setupMenu() {
		Menu menu = MenuHelper.createMenu(this);
		memberListView.setMenu(menu);
	}

	private void loadGroupDetail(String id) {
		GroupApi.getGroupById(id, new ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Logger.tag("callApiGetGroupById").log(response.toString());
				// The success payload is cast to JSONObject. A failure is only logged and the list
				// stays as it was.
				JSONObject responseJson = (JSONObject) response;

				applyGroupDetail(responseJson);
			}

			@Override
			public void onFailure(String error) {
				Log.i("callApiGetGroupById", "callApiGetGroupById Fail" + error);
			}
		});
	}

	/**
	 * Sets the result under MeetingRecorderActivity.RESULT_CODE and EXTRA_RECORDER_LIST but does
	 * not finish; the single-pick click calls closeActivity next. The whole selectedMembers list
	 * is returned, and the starred entry marks the pick.
	 */
	private void returnSelectedMembers() {
		Intent data = new Intent();
		data.putExtra(Constants.EXTRA_RECORDER_LIST,selectedMembers);
		setResult(MeetingRecorderActivity.RESULT_CODE,data);
	}

	/**
	 * Matches by a non-empty groups value equal to the other contact's groups, ignoring case, or
	 * by equal city values. Single-pick mode copies only the starred flag. Otherwise checked and
	 * verified come from selectedMembers and online from previousMembers. On a match the loop sets
	 * the flag true and breaks; with no match it ends false. With an empty list the flag keeps its
	 * parsed value.
	 */
	private void markMemberState(Contact contact) {
		if (selectOnly) {
			for (Contact selectedMember: selectedMembers) {
				if ((!CommonUtils.isEmpty(contact.getGroups()) && contact.getGroups().equalsIgnoreCase(selectedMember.getGroups()))
						|| selectedMember.getCity().equals(contact.getCity())) {
					contact.setStarred(selectedMember.isStarred());
					break;
				}
			}
		} else {
			for (Contact selectedMember: selectedMembers) {
				if ((!CommonUtils.isEmpty(contact.getGroups()) && contact.getGroups().equalsIgnoreCase(selectedMember.getGroups()))
						|| selectedMember.getCity().equals(contact.getCity())) {
					contact.setChecked(true);
					contact.setVerified(selectedMember.isVerified());
					break;
				} else {
					contact.setChecked(false);
				}
			}
		}

		// After addMembersToGroup, previousMembers holds the old member list, so those contacts
		// come back marked online when the server response is applied.
		if (!selectOnly) {
			for (Contact previousMember: previousMembers) {
				if ((!CommonUtils.isEmpty(contact.getGroups()) && contact.getGroups().equalsIgnoreCase(previousMember.getGroups()))
						|| previousMember.getCity().equals(contact.getCity())) {
					contact.setOnline(true);
					break;
				} else {
					contact.setOnline(false);
				}
			}
		}

	}


	/**
	 * Sends the contact's getPinyin() value to the server as the member id. The local list drops
	 * the entry through List.remove only in onSuccess, and a failure leaves the screen unchanged.
	 */
	private void removeMember(final Contact contact) {
		String id = contact.getPinyin();
		GroupApi.removeGroupMember(groupId, id, new ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				members.remove(contact);
				notifyMemberChanged();
				dismissMorePopup();
				CommonUtils.showToast(getApplicationContext(),response.toString());
			}

			@Override
			public void onFailure(String error) {

			}
		});
	}

	private void confirmDeleteGroup() {
		new AlertDialog.Builder(this).setTitle(R.string.str_del_group).setPositiveButton
			(R.string.str_OK, new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface
											dialog, int which) {
						deleteGroup();
					}
				}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * On success it posts DELETE_GROUP on EventBus, shows the server's reply text, broadcasts
	 * ACTION_GROUP_CHANGED and finishes. A failure is only logged and the screen stays open.
	 */
	private void deleteGroup() {
		GroupApi.deleteGroup(groupId, new ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				postGroupEvent(AppEvent.AppEventType.DELETE_GROUP);
				Log.i("callApiDeleteGroup", "callApiDeleteGroup Success");
				Log.i("callApiDeleteGroup", response.toString());
				CommonUtils.showToast(getApplicationContext(),response.toString());
				sendGroupChangedBroadcast();
				finish();
			}

			@Override
			public void onFailure(String error) {
				Log.i("callApiDeleteGroup", "callApiDeleteGroup Fail" + error);
			}
		});
	}

	/**
	 * RESULT_CONFIRM ends the screen. RESULT_PARTIAL below only sets the result, and
	 * the back paths finish afterwards.
	 */
	private void returnResultOk() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(Constants.EXTRA_RESULT_LIST, selectedMembers);
		setResult(Constants.RESULT_CONFIRM, returnIntent);

		finish();
	}

	private void returnSelectionResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(Constants.EXTRA_RESULT_LIST, selectedMembers);
		setResult(Constants.RESULT_PARTIAL, returnIntent);
	}

	/**
	 * Does not check for duplicates. Both callers invoke it only for contacts that are not yet
	 * checked.
	 */
	private void selectMember(Contact contact) {
		contact.setChecked(true);
		selectedMembers.add(contact);
	}

	/**
	 * Removes only the first entry whose non-empty groups or city equals the contact's. The
	 * contact is unchecked only when such an entry is found.
	 */
	private void deselectMember(Contact contact) {
		for (int i = 0; i < selectedMembers.size(); i++) {
			if ((!CommonUtils.isEmpty(contact.getGroups()) && selectedMembers.get(i).getGroups().equals(contact.getGroups()))
					|| selectedMembers.get(i).getCity().equals(contact.getCity())) {
				contact.setChecked(false);
				selectedMembers.remove(i);
				break;
			}
		}
	}

	/**
	 * refreshSelectAllIcon runs first and sets allSelected, which decides the direction. If every
	 * member is covered, each free checked member is deselected; otherwise each free unchecked
	 * member is selected. Online or verified members are never toggled. Example: three free
	 * members with one checked gives allSelected false, so the other two are added and the icon
	 * turns pressed.
	 */
	private void selectAllMembers() {
		refreshSelectAllIcon();

		for (Contact contact: members) {
			if (!contact.isOnline() && !contact.isVerified()){
				if (allSelected && contact.isChecked()) {
					deselectMember(contact);
					selectAllImage.setImageResource(R.drawable.icon_butto_nor);
				} else if (!allSelected && !contact.isChecked()) {
					selectMember(contact);
					selectAllImage.setImageResource(R.drawable.icon_butto_pre);
				}
			}
			notifyMemberChanged();
			updateSelectedCount();
		}
	}

	/**
	 * A member is covered when it is checked or online, and the first uncovered member clears
	 * allSelected. A verified member that is unchecked counts as uncovered.
	 */
	private void refreshSelectAllIcon() {
		allSelected = true;
		for (Contact c: members) {
			if (c.isChecked()
					||c.isOnline()) {
			}else{
				allSelected = false;
				break;
			}
		}
		if (allSelected) {
			selectAllImage.setImageResource(R.drawable.icon_butto_pre);
		} else {
			selectAllImage.setImageResource(R.drawable.icon_butto_nor);
		}
	}

	private void notifyMemberChanged() {
		if (memberAdapter != null) {
			memberAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The message is the contact's name followed directly by str_remove_group_member.
	 */
	private void confirmRemoveMember(final Contact contact) {
		new AlertDialog.Builder(this).setMessage(contact.getName() + getResources().getString(R.string.str_remove_group_member))
			.setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeMember(contact);
				}
			}).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Prefills the field with the current title and places the cursor at its end. OK passes the
	 * text unchanged to changeGroupName.
	 */
	private void showEditNameDialog() {
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
		final ClearEditText editText = (ClearEditText) dialogView.findViewById(R.id.dialog_edit);
		editText.setText(groupNameText.getText());
		editText.setSelection(groupNameText.getText().length());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		builder.setMessage(getResources().getString(R.string.str_change_group_name));
		builder.setPositiveButton(getResources()

			.getString(R.string.str_OK),

			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					changeGroupName(editText.getText().toString());
					dialog.dismiss();
				}
			});
		builder.setNegativeButton(getResources()

			.getString(R.string.str_cancel),

			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	/**
	 * On success the title is set to the requested name, not to anything read from the response,
	 * and the change is posted and broadcast. A failure leaves the title as it was.
	 */
	private void changeGroupName(final String newName) {
		GroupApi.updateGroupName(newName, groupId, new ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				postGroupEvent(AppEvent.AppEventType.UPDATE_GROUP);
				String message = response.toString();
				CommonUtils.showToast(getApplicationContext(), message);
				groupNameText.setText(newName);
				sendGroupChangedBroadcast();
			}

			@Override
			public void onFailure(String error) {

			}
		});
	}

	/**
	 * Returns early if the popup is already showing, so repeated taps do not stack windows.
	 * Touches that no menu item consumes reach the content view's listener and dismiss the popup.
	 */
	private void showMorePopup() {
		if (morePopup != null && morePopup.isShowing()) {
			return;
		}
		View contentView = getLayoutInflater().inflate(R.layout.popup_group_detail_more, null, false);
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		morePopup = new PopupWindow(contentView, width, height, false);
		RelativeLayout initiateMeetingRelative = (RelativeLayout) contentView.findViewById(R.id.initiate_meeting_relative);
		initiateMeetingRelative.setOnClickListener(this);
		RelativeLayout commonMeetingRelative = (RelativeLayout) contentView.findViewById(R.id.common_meeting_relative);
		commonMeetingRelative.setOnClickListener(this);
		RelativeLayout modifyNameRelative = (RelativeLayout) contentView.findViewById(R.id.modify_name_relative);
		modifyNameRelative.setOnClickListener(this);
		RelativeLayout deleteGroupRelative = (RelativeLayout) contentView.findViewById(R.id.delete_group_relative);
		deleteGroupRelative.setOnClickListener(this);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				dismissMorePopup();
				return false;
			}
		});

		// The negative offset, 60dp converted to pixels, shifts the popup up from the anchor's
		// bottom edge.
		int margin = CommonUtils.dip2px(this,-60.0f);
		morePopup.showAsDropDown(moreImage,0,margin);
	}

	private void dismissMorePopup() {
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.dismiss();
		}
	}

	/**
	 * EXTRA_DETAIL_FLAG is false only when getSortKey() equals "0" exactly; any other value, null
	 * included, gives true.
	 */
	private void openContactDetail(Contact contact) {
		Intent intent = new Intent(this, ContactDetailActivity.class);
		if ("0".equals(contact.getSortKey())) {
			intent.putExtra(Constants.EXTRA_DETAIL_FLAG, false);
		} else {
			intent.putExtra(Constants.EXTRA_DETAIL_FLAG, true);
		}
		intent.putExtra(Constants.EXTRA_FROM_GROUP, true);
		intent.putExtra(Constants.EXTRA_CONTACT, contact);
		startActivity(intent);
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Every current member is marked online before the list is passed as EXTRA_EXISTING_LIST, and
	 * that flag also locks these rows on this screen afterwards.
	 */
	private void chooseContacts() {
		for (Contact contact:members) {
			contact.setOnline(true);
		}

		Intent intent = new Intent(this, ChooseFromContactActivity.class);
		intent.putExtra(Constants.EXTRA_SELECT_MODE, true);
		intent.putExtra(Constants.EXTRA_SINGLE_SELECT, false);
		intent.putExtra(Constants.EXTRA_SHOW_SEARCH, false);
		intent.putExtra(Constants.EXTRA_FROM_GROUP, true);
		intent.putExtra(Constants.EXTRA_SELECTED_LIST, initialMembers);
		intent.putExtra(Constants.EXTRA_EXISTING_LIST, members);
		// The chooser then answers RESULT_CONFIRM_NO_DEFAULT, which this screen takes as the new
		// member list.
		intent.putExtra(Constants.EXTRA_DEFAULT_RESULT, false);
		intent.putExtra("defaultHost", new Contact());
		startActivityForResult(intent, Constants.REQUEST_CHOOSE_CONTACTS);
	}

	/**
	 * Select mode decides which request is made. Single-pick mode waits for RESULT_SINGLE_SELECT
	 * under REQUEST_SEARCH_SINGLE. Multi-pick mode sends members and the selection and reuses
	 * REQUEST_CHOOSE_CONTACTS, so its answer goes through the chooser's result handling. Outside
	 * select mode no result is awaited.
	 */
	private void openSearch() {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra(Constants.EXTRA_SELECT_MODE, selectMode);
		intent.putExtra(Constants.EXTRA_SINGLE_SELECT, selectOnly);
		intent.putExtra(Constants.EXTRA_SHOW_SEARCH, showSearch);
		intent.putExtra(Constants.EXTRA_FROM_GROUP, true);
		intent.putExtra("SEARCH_TYPE", "SEARCH_GROUP_MEMBER");
		intent.putExtra(Constants.EXTRA_GROUP_ID, groupId);
		intent.putExtra(Constants.EXTRA_INVITE_ONLY, inviteOnly);

		if (selectMode) {
			if (selectOnly) {
				startActivityForResult(intent, Constants.REQUEST_SEARCH_SINGLE);
			} else {
				intent.putExtra(Constants.EXTRA_EXISTING_LIST, members);
				intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedMembers);
				startActivityForResult(intent, Constants.REQUEST_CHOOSE_CONTACTS);
			}
		} else {
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The single pick from search is passed through unchanged to this screen's caller, and the
		// screen closes.
		if (requestCode == Constants.REQUEST_SEARCH_SINGLE && resultCode == Constants.RESULT_SINGLE_SELECT
				&& data != null) {
			Bundle extras = data.getExtras();
			Contact selectedContact = (Contact) extras.get(Constants.EXTRA_SELECTED_CONTACT);

			Intent returnIntent = new Intent();
			returnIntent.putExtra(Constants.EXTRA_SELECTED_CONTACT,
					selectedContact);
			setResult(Constants.RESULT_SINGLE_SELECT, returnIntent);
			finish();
		}
		if (requestCode == Constants.REQUEST_CHOOSE_CONTACTS) {
			// Each returned contact gets its sort key initialised and is inserted in order, so
			// selectedMembers is in PinyinComparator order before returnResultOk returns it and
			// finishes.
			if (resultCode == Constants.RESULT_CONFIRM && data != null) {
				Bundle extras = data.getExtras();
				ArrayList<Contact> selected = (ArrayList<Contact>) extras.get(Constants.EXTRA_RESULT_LIST);

				selectedMembers.clear();
				ArrayList<Contact> sortedList = new ArrayList<Contact>();
				for (Contact contact : selected) {
					addSortedMember(sortedList, contact);
				}
				selectedMembers.addAll(sortedList);
				selectedMemberAdapter.notifyDataSetChanged();

				returnResultOk();
			}
			// newlySelected starts as the old selection and gains, checked, each returned contact
			// whose city it lacks. Old entries missing from the returned list are then unchecked.
			// Example: old {A,B}, returned {B,C} adds C checked, unchecks A and leaves B's flag as
			// it was.
			if (resultCode == Constants.RESULT_PARTIAL && data != null) {
				Bundle extras = data.getExtras();
				ArrayList<Contact> selected = (ArrayList<Contact>) extras.get(Constants.EXTRA_RESULT_LIST);
				ArrayList<Contact> newlySelected = new ArrayList<Contact>();
				newlySelected.addAll(selectedMembers);
				for (Contact contact: selected) {
					boolean found = false;
					for (Contact selectedMember : selectedMembers) {
						if (contact.getCity().equals(selectedMember.getCity())) {
							found = true;
							break;
						}
					}
					if (!found) {
						contact.setChecked(true);
						newlySelected.add(contact);
					}
				}

				for (Contact contact:selectedMembers) {
					boolean found = false;
					for (Contact selectedContact : selected) {
						if (contact.getCity().equals(selectedContact.getCity())) {
							found = true;
							break;
						}
					}
					if (!found) {
						// The first city match is the old entry itself, because the old selection
						// was copied into newlySelected first.
						for (Contact listedContact: newlySelected) {
							if (contact.getCity().equals(listedContact.getCity())) {
								listedContact.setChecked(false);
								break;
							}
						}
					}
				}

				// Pushes each entry's checked flag onto matching members so the list rows agree
				// with the new selection before selectedMembers becomes exactly the returned list.
				for (Contact contact: newlySelected) {
					updateMemberSelection(contact.getCity(),contact.getGroups(),contact.isChecked());
				}

				selectedMembers.clear();
				selectedMembers.addAll(selected);
				selectedMemberAdapter.notifyDataSetChanged();
			}
			if (resultCode == Constants.RESULT_CONFIRM_NO_DEFAULT && data != null) {
				Bundle extras = data.getExtras();
				ArrayList<Contact> selected = (ArrayList<Contact>) extras.get(Constants.EXTRA_RESULT_LIST);
				// A copy is needed because members is cleared next and stays the same object.
				previousMembers = new ArrayList<Contact>(members);
				members.clear();
				members.addAll(selected);

				// Sends the whole new list. The server's response then rebuilds members, and the
				// old members come back marked online.
				addMembersToGroup();
			}
		}

		if(requestCode == ChooseFromContactActivity.requestCodeSelectPerson
				&& resultCode == PersonSelectedDetailActivity.RESULT_CODE){
			// Every contact in the old selection or the returned list is checked exactly when its
			// city appears in the returned list, so removals made on that screen uncheck their
			// members.
			Bundle extras = data.getExtras();
			ArrayList<Contact> selected = (ArrayList<Contact>) extras.get(Constants.EXTRA_SELECTED_LIST);
			ArrayList<Contact> newlySelected = new ArrayList<Contact>();
			newlySelected.addAll(selectedMembers);
			for (Contact contact: selected) {
				newlySelected.add(contact);
			}

			for (Contact contact:newlySelected) {
				boolean found = false;
				for (Contact selectedContact : selected) {
					if (contact.getCity().equals(selectedContact.getCity())) {
						found = true;
						contact.setChecked(true);
						break;
					}
				}
				if (!found) {
					contact.setChecked(false);
				}
			}

			for (Contact contact: newlySelected) {
				updateMemberSelection(contact.getCity(),contact.getGroups(),contact.isChecked());
			}

			selectedMembers.clear();
			selectedMembers.addAll(selected);
			updateSelectedCount();
		}
	}

	/**
	 * initSortKey runs before the contact is compared. The whole list is re-sorted after each
	 * insert, so building n entries sorts n times.
	 */
	private void addSortedMember(ArrayList<Contact> sortedList, Contact contact) {
		ContactCache.initSortKey(contact);

		PinyinComparator mPinyinComparator = new PinyinComparator();
		sortedList.add(contact);
		Collections.sort(sortedList, mPinyinComparator);
	}

	/**
	 * Sets the flag on every member whose non-empty groups equals groupName or whose city equals
	 * id, and keeps going after the first match. A null id never matches, because equals is called
	 * on the member's city.
	 */
	private void updateMemberSelection(String id, String groupName, boolean isChecked) {
		for (int i = 0; i < members.size(); i++) {
			if ((!CommonUtils.isEmpty(members.get(i).getGroups()) && members.get(i).getGroups().equals(groupName))
					|| members.get(i).getCity().equals(id)) {
				members.get(i).setChecked(isChecked);
				notifyMemberChanged();
			}
		}
	}

	/**
	 * The entry with the tapped contact's city flips its star, and every other starred entry is
	 * unstarred and set visible. If no entry has that city, the contact is appended starred.
	 * Example: with selection {A*, B}, tapping B unstars A and stars B.
	 */
	private void toggleSelectedMember(Contact contact) {
		boolean found = false;
		for (int j = 0; j < selectedMembers.size(); j++) {
			if (selectedMembers.get(j).getCity().equals(contact.getCity())) {
				if (selectedMembers.get(j).isStarred()) {
					selectedMembers.get(j).setStarred(false);
					selectedMembers.get(j).setVisible(true);
				} else {
					selectedMembers.get(j).setStarred(true);
				}
				found = true;
			} else {
				if (selectedMembers.get(j).isStarred()) {
					selectedMembers.get(j).setStarred(false);
					selectedMembers.get(j).setVisible(true);
				}
			}
		}

		if (!found) {
			contact.setStarred(true);
			selectedMembers.add(contact);
		}
	}

	private void postGroupEvent(AppEvent.AppEventType event) {
		AppEvent appEvent = new AppEvent();
		appEvent.setType(event);
		EventBus.getDefault().post(appEvent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back sets RESULT_PARTIAL with the current selection before finishing, the same as
		// onBackPressed.
		case R.id.back_image:
		case R.id.back_text:
			returnSelectionResult();
			finish();
			break;
		case R.id.cancel_relative:
			dismissMorePopup();
			break;
		// Each popup action starts its work and then closes the popup. The two meeting items pass
		// mode 3 and mode 2 respectively.
		case R.id.initiate_meeting_relative:
			openNewMeeting(3);
			dismissMorePopup();
			break;
		case R.id.common_meeting_relative:
			openNewMeeting(2);
			dismissMorePopup();
			break;
		case R.id.modify_name_relative:
			showEditNameDialog();
			dismissMorePopup();
			break;
		case R.id.delete_group_relative:
			confirmDeleteGroup();
			dismissMorePopup();
			break;
		case R.id.more_relative:
			showMorePopup();
			break;
		case R.id.search_linear:
			openSearch();
			break;
		case R.id.add_member_relative:
			chooseContacts();
			dismissMorePopup();
			break;
		case R.id.select_all_image:
			selectAllMembers();
			break;
		case R.id.ok_text:
			returnResultOk();
			break;
		// The selected-person screen answers with PersonSelectedDetailActivity.RESULT_CODE under
		// requestCodeSelectPerson, handled in the last branch of onActivityResult.
		case R.id.selected_person_num_text:{
			Intent intent = new Intent(this, PersonSelectedDetailActivity.class);
			intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedMembers);
			intent.putExtra("isHaveDefaultHost", hasDefaultHost);
			startActivityForResult(intent, ChooseFromContactActivity.requestCodeSelectPerson);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * create a new meeting
	 *
	 * @param mode 等于2 普通会议 mode等于3 发起会议
	 */
	private void openNewMeeting(int mode) {
		// Passes the full members list and the current group title under backTextKey.
		Intent intent = new Intent(this, NewMeetingActivity.class);
		intent.putExtra(NewMeetingActivity.meetingModelKey, mode);
		intent.putExtra(NewMeetingActivity.personListKey, members);
		intent.putExtra(Constants.EXTRA_FROM_GROUP, true);
		intent.putExtra(NewMeetingActivity.backTextKey, groupNameText.getText().toString());
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests tagged PICASSO_TAG pause while the list moves and resume once it is idle.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Picasso.with(this).resumeTag(Constants.PICASSO_TAG);
		} else {
			Picasso.with(this).pauseTag(Constants.PICASSO_TAG);
		}
	}

	private void updateSelectedCount() {
		if(excludeSelf) {
			// The count is formatted as a string into str_selected_num.
			selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + (selectedMembers.size() - 1)));
		}else{
			selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + selectedMembers.size()));
		}
	}

	/**
	 * Seeds both lists before loadGroupDetail is called, so markMemberState sees them when the
	 * group arrives. Empty lists add nothing.
	 */
	private void readIntentMembers() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			ArrayList<Contact> initialList = (ArrayList<Contact>) bundle.get(Constants.EXTRA_SELECTED_LIST);
			if (initialList.size() > 0) {
				selectedMembers.addAll(initialList);
			}
			ArrayList<Contact> previousList = (ArrayList<Contact>) bundle.get(Constants.EXTRA_EXISTING_LIST);
			if (previousList.size() > 0) {
				previousMembers.addAll(previousList);
			}

			updateSelectedCount();
		}
	}

	private void addMembersToGroup() {
		JSONArray addedMembers = new JSONArray();
		// Members with an empty or literal "null" city, or an empty sort key, are sent by name,
		// email, phone and getStreet() as deptName. All others are sent as userId from getCity()
		// and source from getSortKey().
		for (Contact updatedMember : members) {
			JSONObject memberJson = new JSONObject();
			try {
				if (CommonUtils.isEmpty(updatedMember.getCity()) || "null".equals(updatedMember.getCity())) {
					memberJson.put("name", updatedMember.getName());
					memberJson.put("email", updatedMember.getEmail());
					memberJson.put("phone", updatedMember.getMobile());
					memberJson.put("deptName", updatedMember.getStreet());
				}else if (CommonUtils.isEmpty(updatedMember.getSortKey())) {
					memberJson.put("name", updatedMember.getName());
					memberJson.put("email", updatedMember.getEmail());
					memberJson.put("phone", updatedMember.getMobile());
					memberJson.put("deptName", updatedMember.getStreet());
				} else {
					memberJson.put("userId", updatedMember.getCity());
					memberJson.put("source", updatedMember.getSortKey());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			addedMembers.put(memberJson);
		}

		GroupApi.addGroupMembers(groupNameText.getText().toString(), addedMembers, groupId, new ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Logger.tag("ApiAddGroupMember").log(response.toString());
				JSONObject responseJson = (JSONObject) response;
				// The response is applied as full group detail, so the server's member list
				// replaces the local one.
				applyGroupDetail(responseJson);
				sendGroupChangedBroadcast();
			}

			@Override
			public void onFailure(String error) {
				Log.i("ApiAddGroupMember", "ApiAddGroupMember Fail" + error);
			}
		});
	}

	/**
	 * Sends ACTION_GROUP_CHANGED through LocalBroadcastManager only, after a rename, a delete or a
	 * member add succeeds.
	 */
	public void sendGroupChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction(Constants.ACTION_GROUP_CHANGED);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onMemberRemove(View view, int position) {
		// Called with the position in the selected strip. Matching members receive the inverse of
		// the entry's checked flag, so a checked entry unchecks its member; then the entry is
		// dropped and the count refreshed.
		updateMemberSelection(selectedMembers.get(position).getCity(), selectedMembers.get(position).getGroups(), !selectedMembers.get(position).isChecked());
		selectedMembers.remove(position);
		updateSelectedCount();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_PARTIAL.
		returnSelectionResult();
		super.onBackPressed();
	}
}
