/*
 * Copies five views of the group contact screen from an inflated layout into the fragment's public
 * fields, and nulls them again in unbind. No listeners are attached; the fragment sets up its own.
 * Every lookup uses a required-view helper, so a layout missing any id fails during construction.
 */
package com.pelderex.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.sortlistview.SideBar;

/**
 * Fragment群组通讯录
 */
public class GroupContactFragment_ViewBinding<T extends GroupContactFragment> implements Unbinder {
  /**
   * The fragment being bound, kept until unbind so that method can clear its fields.
   */
  protected T target;

  @UiThread
  public GroupContactFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each call checks that the view exists and has the expected type; its description string
    // names the field for the error message.
    target.mSmartrefresh = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mSmartrefresh'", SmartRefreshLayout.class);
    target.mContactListView = Utils.findRequiredViewAsType(source, R.id.person_contact_list, "field 'mContactListView'", SlideAndDragListView.class);
    target.mSideBar = Utils.findRequiredViewAsType(source, R.id.letters_sidebar, "field 'mSideBar'", SideBar.class);
    target.mFirstText = Utils.findRequiredViewAsType(source, R.id.first_letter_text, "field 'mFirstText'", TextView.class);
    target.mNoDataText = Utils.findRequiredViewAsType(source, R.id.nodata_text, "field 'mNoDataText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSmartrefresh = null;
    target.mContactListView = null;
    target.mSideBar = null;
    target.mFirstText = null;
    target.mNoDataText = null;

    this.target = null;
  }
}
