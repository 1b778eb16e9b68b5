/*
 * Copies the company contact screen's views from an inflated layout into the fragment's public
 * fields and attaches three listeners. Item clicks on the company list go to the fragment's
 * onItemClick, and clicks on both floating buttons go to the fragment's single onClick. Three
 * private View fields keep the views that carry listeners, so unbind can detach those listeners
 * after the fragment's own fields are nulled. Create one instance per view hierarchy and call
 * unbind once; a second call throws.
 */
package com.pelderex.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.sortlistview.SideBar;

/**
 * Fragment办公通讯录
 */
public class CompanyContactFragment_ViewBinding<T extends CompanyContactFragment> implements Unbinder {
  /**
   * Fragment that receives the bindings. It is non-null from construction until unbind, and that
   * null is how unbind detects a repeated call.
   */
  protected T target;

  /**
   * Holds the company list view so unbind can still reach it to remove the item-click listener
   * after target.mContactListView has been cleared.
   */
  private View contactListView;

  private View switchBtnView;

  private View totopBtnView;

  @UiThread
  public CompanyContactFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mSmartRefresh = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mSmartRefresh'", SmartRefreshLayout.class);
    target.contactperson_listview = Utils.findRequiredViewAsType(source, R.id.person_contact_list, "field 'contactperson_listview'", SlideAndDragListView.class);
    View view;
    // The view is looked up first as a plain View so the same reference can be cast into the typed
    // field and also given the listener. The description names both the field and the method, so
    // the error for a missing id mentions both.
    view = Utils.findRequiredView(source, R.id.company_contact_list, "field 'mContactListView' and method 'onItemClick'");
    target.mContactListView = Utils.castView(view, R.id.company_contact_list, "field 'mContactListView'", ListView.class);
    contactListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.companyContainerView = Utils.findRequiredViewAsType(source, R.id.company_containerview, "field 'companyContainerView'", RelativeLayout.class);
    target.mSideBar = Utils.findRequiredViewAsType(source, R.id.letters_sidebar, "field 'mSideBar'", SideBar.class);
    target.mFirstText = Utils.findRequiredViewAsType(source, R.id.first_letter_text, "field 'mFirstText'", TextView.class);
    target.mNoDataText = Utils.findRequiredViewAsType(source, R.id.nodata_text, "field 'mNoDataText'", TextView.class);
    target.mSelectedNumText = Utils.findRequiredViewAsType(source, R.id.selected_person_num_text, "field 'mSelectedNumText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.contact_switchbtn, "field 'switchbtn' and method 'onClick'");
    target.switchbtn = Utils.castView(view, R.id.contact_switchbtn, "field 'switchbtn'", FloatingActionButton.class);
    switchBtnView = view;
    // Both buttons call the same target.onClick, so that method has to tell them apart by the
    // clicked view. The debouncing listener drops a second click that arrives while an earlier
    // click is still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.totop_btn, "field 'totop_btn' and method 'onClick'");
    target.totop_btn = Utils.castView(view, R.id.totop_btn, "field 'totop_btn'", FloatingActionButton.class);
    totopBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSmartRefresh = null;
    target.contactperson_listview = null;
    target.mContactListView = null;
    target.companyContainerView = null;
    target.mSideBar = null;
    target.mFirstText = null;
    target.mNoDataText = null;
    target.mSelectedNumText = null;
    target.switchbtn = null;
    target.totop_btn = null;

    ((AdapterView<?>) contactListView).setOnItemClickListener(null);
    contactListView = null;

    switchBtnView.setOnClickListener(null);
    switchBtnView = null;
    totopBtnView.setOnClickListener(null);
    totopBtnView = null;

    this.target = null;
  }
}
