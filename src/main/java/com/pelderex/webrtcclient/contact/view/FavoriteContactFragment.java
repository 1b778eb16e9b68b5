/*
 * Shows the user's favourite contacts in a list with swipe menus, a letter side bar and
 * pull-to-refresh. Loading, item clicks and menu actions are handed to a FavoriteContactPresenter,
 * which answers through the FavoriteContactView callbacks implemented here. initData builds the
 * presenter from the fragment arguments and adopts the presenter's contact list, so the presenter,
 * the adapter and the EventBus handler all work on one shared list. The fragment registers with
 * EventBus in getLayoutId and unregisters in onDestroy. In between, events reload the favourites
 * or mirror selection changes posted by sibling chooser fragments.
 */
package com.pelderex.webrtcclient.contact.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.BaseFragment2;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.event.AppEvent.AppEventType;
import com.pelderex.webrtcclient.common.util.ContactCache;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.util.DialogUtils;
import com.pelderex.webrtcclient.common.util.MenuHelper;
import com.pelderex.webrtcclient.common.sortlistview.SideBar;
import com.pelderex.webrtcclient.contact.ContactApi;
import com.pelderex.webrtcclient.contact.ChooseFromContactActivity;
import com.pelderex.webrtcclient.contact.ContactDetailActivity;
import com.pelderex.webrtcclient.contact.adapter.ContactAdapter;
import com.pelderex.webrtcclient.contact.presenter.FavoriteContactPresenter;
import com.pelderex.webrtcclient.contact.presenter.FavoriteContactPresenterImpl;
import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavoriteContactFragment extends BaseFragment2 implements SlideAndDragListView.OnMenuItemClickListener, SideBar.OnLetterChangedListener,
    FavoriteContactView {
  /**
   * Created in initData. Every list, refresh and menu callback below dereferences it.
   */
  private FavoriteContactPresenter presenter;
  @BindView(R.id.refreshLayout)
  public SmartRefreshLayout mSmartrefresh;
  @BindView(R.id.person_contact_list)
  public SlideAndDragListView mContactListView;      // 好友列表SlideAndDragListView
  private ContactAdapter adapter;
  @BindView(R.id.letters_sidebar)
  public SideBar mSideBar;
  @BindView(R.id.first_letter_text)
  public TextView mFirstText;
  @BindView(R.id.nodata_text)
  public TextView mNoDataText;
  @BindView(R.id.selected_person_num_text)
  public TextView mSelectedNumText;
  private boolean singleSelect = false;              //单选模式
  private boolean selectMode = false;
  private boolean showSelected = false;
  private boolean needResult = false;
  private Dialog loadingDialog;
  /**
   * Replaced in initData by the presenter's own list. The empty list set here is only the value
   * before that.
   */
  private ArrayList<Contact> contacts = new ArrayList<>();
  private ArrayList<Contact> selectedContacts = new ArrayList<>();
  private ArrayList<Contact> pendingContacts = new ArrayList<>();

  //会议模式
  private boolean fromMeeting = false;

  @Override
  protected int getLayoutId() {
    // EventBus throws if an object registers twice, so the isRegistered check lets getLayoutId run
    // more than once without failing.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    return R.layout.fragment_focus_contact;
  }

  private void initRefreshAndSideBar() {
    // Only pull-down refresh stays enabled. It asks the presenter to reload, and finishRefresh is
    // the hook that ends the spinner.
    mSmartrefresh.setEnableAutoLoadMore(false);
    mSmartrefresh.setEnableLoadMore(false);
    mSideBar.setTextView(mFirstText);                           //设置字母首字体
    // The side bar shows the touched letter in mFirstText and reports letter changes to this
    // fragment.
    mSideBar.setOnTouchingLetterChangedListener(this);
    mSmartrefresh.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        presenter.loadContacts();
      }
    });
  }

  private void initListView() {
    mContactListView.setMenu(MenuHelper.createMenu(getActivity()));
    // selectMode, singleSelect and fromMeeting are read here once, so initData must have set them
    // before this runs.
    adapter = new ContactAdapter(getActivity(), contacts, selectMode, singleSelect, false, false, fromMeeting);
    // The adapter wraps the shared contacts list, so changes the presenter makes to that list
    // appear after notifyDataSetChanged in refreshEmptyState.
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
    // The presenter's return value is handed straight back to the list view.
    return presenter.onMenuItemClick(v, itemPosition, buttonPosition, direction);
  }

  @Override
  public void openDetail(Contact contact) {
    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
    // The detail screen gets the detail flag as false and the tapped Contact as an extra.
    intent.putExtra(Constants.EXTRA_DETAIL_FLAG, false);
    intent.putExtra(Constants.EXTRA_CONTACT, contact);
    startActivity(intent);
  }

  @Override
  public void scrollToLetter(String letter) {
    // Only the first character is used, so letter must be non-empty. For example, "B" looks up
    // section 'B'; -1 means no contact is filed under B, and the list does not move.
    int position = adapter.getPositionForSection(letter.charAt(0));
    if (position != -1) {
      mContactListView.setSelection(position);
    }
  }

  /**
   * The argument is not used. The host activity recounts the selection itself, and the cast
   * requires the host to be ChooseFromContactActivity.
   */
  @Override
  public void onContactsSelected(ArrayList<Contact> selectedContacts) {
    ((ChooseFromContactActivity) getActivity()).updateSelectedCount();
  }

  @Override
  protected void onVisibleChanged(boolean visible) {
    super.onVisibleChanged(visible);
    if (visible) {
      if (selectMode) {
      }
    }
  }

  @Override
  public void initData() {
    presenter = new FavoriteContactPresenterImpl(this);
    Bundle bundle = getArguments();
    // The presenter reads the same argument bundle before the fragment reads its flags.
    // getArguments must not return null, because the bundle is dereferenced without a check.
    presenter.init(bundle);
    // Takes the presenter's list reference, so later presenter updates and
    // ContactCache.updateContact in onEvent both change what the adapter shows.
    contacts = presenter.getContacts();
    selectMode = bundle.getBoolean(Constants.EXTRA_SELECT_MODE, false);
    singleSelect = bundle.getBoolean(Constants.EXTRA_SINGLE_SELECT, false);
    needResult = bundle.getBoolean(Constants.EXTRA_NEED_RESULT, false);
    showSelected = bundle.getBoolean(Constants.EXTRA_SHOW_SELECTED, false);
    fromMeeting = bundle.getBoolean(Constants.EXTRA_FROM_MEETING, false);
  }

  @Override
  public void postSelectEvent(Contact contact) {
    AppEvent appEvent = new AppEvent();
    // A checked contact posts ADD_SELECT_CONTACT and an unchecked one posts REMOVE_SELECT_CONTACT.
    // The event also reaches this fragment's own onEvent, because the fragment is registered.
    appEvent.setType(contact.isChecked() ? AppEventType.ADD_SELECT_CONTACT : AppEventType.REMOVE_SELECT_CONTACT);
    appEvent.setContact(contact);
    EventBus.getDefault().post(appEvent);
  }

  @Override
  public void onSearch(String text) {
    search(text);
  }

  @Override
  public void setEmptyState(boolean empty) {
    // With no data, the empty-state text replaces both the side bar and the list. Otherwise the
    // reverse applies.
    if (empty) {
      mNoDataText.setVisibility(View.VISIBLE);
      mSideBar.setVisibility(View.GONE);
      mContactListView.setVisibility(View.GONE);
    } else {
      mNoDataText.setVisibility(View.GONE);
      mSideBar.setVisibility(View.VISIBLE);
      mContactListView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void initViews() {
    initRefreshAndSideBar();
    initListView();
  }

  @Override
  public void finishRefresh(boolean success) {
    // Checked for null because a refresh can finish after the binding has cleared the view fields.
    if (mSmartrefresh != null) {
      mSmartrefresh.finishRefresh(success);
    }
  }

  @Override
  public void reloadData() {
    presenter.loadContacts();
  }

  @Override
  public void closeSwipeMenu() {
    mContactListView.closeSlidedItem();
  }

  @Override
  public void showLoading() {
    // Each call overwrites the field, so hideLoading dismisses only the dialog from the most
    // recent showLoading.
    loadingDialog = DialogUtils.showLoadingDialog(getActivity());
  }

  @Override
  public void hideLoading() {
    DialogUtils.dismissDialog(loadingDialog);
  }

  @Override
  public void refreshEmptyState() {
    setEmptyState(contacts.size() == 0);
    // adapter is still null before initListView, and the empty-state toggle above runs anyway.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void notifyChooser() {
    ((ChooseFromContactActivity) getActivity()).refreshAdapters();
  }

  @Override
  public void onDestroy() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

    // Outstanding ContactApi requests are cancelled when the fragment is destroyed, after it has
    // left EventBus.
    ContactApi.cancelAllRequests();
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Subscribe
  public void onEvent(AppEvent event) {
    // choose
    if (selectMode && !singleSelect) {
      if (event.getType() == AppEventType.ADD_SELECT_CONTACT || event.getType() == AppEventType.REMOVE_SELECT_CONTACT) {
        ContactCache.updateContact(event.getContact(), contacts);
        refreshEmptyState();
      }
    }
    // normal
    if (event.getType() == AppEventType.ADD_FAVORITE_CONTACT || event.getType() == AppEventType.REMOVE_FAVORITE_CONTACT) {
      presenter.loadContacts();
    }
  }
}
