/*
 * Lists contact groups with swipe menus and pull-to-refresh, delegating loading, taps, menu
 * actions and deletion to a GroupContactPresenterImpl. The fragment takes three lists from the
 * presenter: groups, existing contacts and selected members. When selection mode is on it passes
 * the selection lists to the group detail screen and starts it for a result. onActivityResult
 * writes the returned members back into the shared selectedMembers list and asks the host chooser
 * to refresh. EventBus registration begins in getLayoutId and ends in onDestroy. Group create,
 * delete and update events reload the list.
 */
package com.pelderex.webrtcclient.contact.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.BaseFragment2;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.util.MenuHelper;
import com.pelderex.webrtcclient.common.sortlistview.SideBar;
import com.pelderex.webrtcclient.conference.view.MeetingRecorderActivity;
import com.pelderex.webrtcclient.conference.view.NewMeetingActivity;
import com.pelderex.webrtcclient.contact.GroupApi;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.contact.GroupDetailActivity;
import com.pelderex.webrtcclient.contact.adapter.GroupAdapter;
import com.pelderex.webrtcclient.contact.presenter.GroupContactPresenterImpl;
import com.pelderex.webrtcclient.contact.model.Contact;
import com.pelderex.webrtcclient.contact.model.ContactGroup;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.event.AppEvent.AppEventType;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupContactFragment extends BaseFragment2 implements SlideAndDragListView.OnMenuItemClickListener, GroupContactView {
  private GroupContactPresenterImpl presenter;
  @BindView(R.id.refreshLayout)
  public SmartRefreshLayout mSmartrefresh;
  @BindView(R.id.person_contact_list)
  public SlideAndDragListView mContactListView;      //通讯录列表SlideAndDragListView
  private GroupAdapter adapter;
  @BindView(R.id.letters_sidebar)
  public SideBar mSideBar;
  @BindView(R.id.first_letter_text)
  public TextView mFirstText;
  @BindView(R.id.nodata_text)
  public TextView mNoDataText;
  /**
   * Owned by the presenter; openGroupDetail indexes it by list position.
   */
  private ArrayList<ContactGroup> groups;
  private Dialog loadingDialog;

  //选项设置
  private boolean selectMode = false;
  private boolean singleSelect = false;
  private boolean needResult = false;
  private boolean showSelected = false;
  private boolean allowEdit = false;

  //会议模式
  private boolean fromMeeting = false;
  private ArrayList<Contact> existingContacts;
  /**
   * Shared with the presenter. onActivityResult changes it in place with clear and addAll, so the
   * presenter's reference stays valid.
   */
  private ArrayList<Contact> selectedMembers;


  @Override
  protected int getLayoutId() {
    // The isRegistered check stops a repeated getLayoutId call from registering twice, which
    // EventBus would reject with an exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    return R.layout.fragment_group_contact;
  }

  private void initRefreshAndSideBar() {
    mSmartrefresh.setEnableAutoLoadMore(false);
    mSmartrefresh.setEnableLoadMore(false);
    // Groups are not indexed by letter, so the side bar is hidden and gets no letter listener.
    mSideBar.setVisibility(View.GONE);
    //listener
    mSmartrefresh.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh, reloadData and group events all call loadGroups with the same empty argument,
        // so every reload takes one path.
        presenter.loadGroups("");
      }
    });
  }

  private void initListView() {
    mContactListView.setMenu(MenuHelper.createMenu(getActivity(), 57));
    // The adapter wraps the presenter's groups list. notifyDataChanged redraws it after the
    // presenter changes that list.
    adapter = new GroupAdapter(getActivity(), groups);
    mContactListView.setAdapter(adapter);
    mContactListView.setOnMenuItemClickListener(this);
    mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
      }
    });
  }

  @Override
  public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
    return presenter.onMenuItemClick(v, itemPosition, buttonPosition, direction);
  }

  @Override
  public void initData() {
    presenter = new GroupContactPresenterImpl(this);
    Bundle bundle = this.getArguments();
    presenter.init(bundle);
    // These are references, not copies, so this fragment and the presenter work on the same three
    // lists.
    groups = presenter.getGroups();
    existingContacts = presenter.getExistingContacts();
    selectedMembers = presenter.getSelectedMembers();
    //选项
    selectMode = bundle.getBoolean(Constants.EXTRA_SELECT_MODE, false);
    singleSelect = bundle.getBoolean(Constants.EXTRA_SINGLE_SELECT, false);
    needResult = bundle.getBoolean(Constants.EXTRA_NEED_RESULT, false);
    showSelected = bundle.getBoolean(Constants.EXTRA_SHOW_SELECTED, false);
    // Every flag defaults to false. getArguments must not be null, because the bundle is read
    // without a check.
    allowEdit = bundle.getBoolean(Constants.EXTRA_ALLOW_EDIT, false);
    fromMeeting = bundle.getBoolean(Constants.EXTRA_FROM_MEETING, false);
  }

  @Override
  public void openGroupDetail(int position) {
    Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
    // position must be a valid index into groups. The group id and every option flag are
    // forwarded, so the detail screen runs in the same mode as this chooser.
    intent.putExtra(Constants.EXTRA_GROUP_ID, groups.get(position).getId());
    intent.putExtra(Constants.EXTRA_SELECT_MODE, selectMode);
    intent.putExtra(Constants.EXTRA_SINGLE_SELECT, singleSelect);
    intent.putExtra(Constants.EXTRA_SHOW_SELECTED, showSelected);
    intent.putExtra(Constants.EXTRA_NEED_RESULT, needResult);
    intent.putExtra(Constants.EXTRA_ALLOW_EDIT, allowEdit);
    intent.putExtra(Constants.EXTRA_FROM_MEETING, fromMeeting);
    // In selection mode the result comes back in onActivityResult. Single-select uses the recorder
    // request code and multi-select uses REQUEST_MULTI_SELECT. For example, with singleSelect
    // false a confirmed result arrives as REQUEST_MULTI_SELECT with RESULT_CONFIRM.
    if (selectMode) {
      intent.putExtra(Constants.EXTRA_EXISTING_LIST, existingContacts);
      intent.putExtra(Constants.EXTRA_SELECTED_LIST, selectedMembers);
      int requestCode = singleSelect ? NewMeetingActivity.recorderRequestCode : Constants.REQUEST_MULTI_SELECT;
      startActivityForResult(intent, requestCode);
    } else {
      startActivity(intent);
    }
  }

  @Override
  public void onSearch(String text) {
    search(text);
  }

  @Override
  public void finishRefresh(boolean success) {
    if (mSmartrefresh != null) {
      mSmartrefresh.finishRefresh(success);
    }
  }

  @Override
  public void initViews() {
    initRefreshAndSideBar();
    initListView();
  }

  @Override
  public void reloadData() {
    presenter.loadGroups("");
  }

  @Override
  public void showLoading() {
    loadingDialog = DialogUtils.showLoadingDialog(getActivity());
  }

  @Override
  public void hideLoading() {
    DialogUtils.dismissDialog(loadingDialog);
  }

  @Override
  public void notifyDataChanged() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void closeSwipeMenu() {
    mContactListView.closeSlidedItem();
  }

  public void notifyChooser() {
    ((ChooseFromContactActivity) getActivity()).refreshAdapters();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Android delivers null data when the started activity finishes without setting a result, so
    // that case is ignored.
    if (data != null) {
      Bundle extras = data.getExtras();
      if (data.getExtras() != null) {
        // Only two request and result code pairs are handled; any other combination changes
        // nothing.
        if ((requestCode == Constants.REQUEST_MULTI_SELECT) && (resultCode == Constants.RESULT_CONFIRM)) {
          ArrayList list = (ArrayList) extras.get(Constants.EXTRA_RESULT_LIST);
          // 群组添加联系人返回值
          selectedMembers.clear();
          // The result must carry the list extra: a missing extra gives null, and addAll would
          // then throw.
          selectedMembers.addAll(list);
          ((ChooseFromContactActivity) getActivity()).refreshAdapters();
        } else if ((requestCode == NewMeetingActivity.recorderRequestCode) && resultCode == MeetingRecorderActivity.RESULT_CODE) {
          ArrayList list = (ArrayList) extras.get(Constants.EXTRA_RECORDER_LIST);
          selectedMembers.clear();
          selectedMembers.addAll(list);
          // The recorder path refreshes the host through notifyChooser, which makes the same
          // refreshAdapters call as the branch above.
          notifyChooser();
        }
      }
    }
  }

  @Override
  public void confirmDelete(final int position) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getResources().getString(R.string.str_del_group));
    builder.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // position is captured when the dialog is built. Deleting the group and reloading are left
        // to the presenter.
        presenter.deleteGroup(position);
      }
    });
    builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.show();
  }

  @Override
  public void onDestroy() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this); //反注册EventBus
    }
    GroupApi.cancelAllRequests();
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(AppEvent event) {
    // Any create, delete or update event reloads the whole list, whoever posted it.
    if (event.getType() == AppEventType.CREATE_GROUP || event.getType() == AppEventType.DELETE_GROUP || event.getType() == AppEventType.UPDATE_GROUP) {
      presenter.loadGroups("");
    }
  }
}
