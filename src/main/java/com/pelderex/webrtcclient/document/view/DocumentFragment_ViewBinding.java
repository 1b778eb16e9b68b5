package com.pelderex.webrtcclient.document.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.ui.MySlidingTabLayout;
import com.pelderex.webrtcclient.common.ui.NoScrollViewPager;

/**
 * Fills the fragment's annotated view fields from the inflated layout. Each lookup throws if the
 * id is missing or the view has a different type. name_relative and name_text are not covered
 * here.
 */
public class DocumentFragment_ViewBinding<T extends DocumentFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DocumentFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", MySlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", NoScrollViewPager.class);
    target.title_relative = Utils.findRequiredViewAsType(source, R.id.title_relative, "field 'title_relative'", RelativeLayout.class);
    target.cancel_text = Utils.findRequiredViewAsType(source, R.id.cancel_text, "field 'cancel_text'", TextView.class);
    target.share_text = Utils.findRequiredViewAsType(source, R.id.share_text, "field 'share_text'", TextView.class);
    target.selected_doc_num_text = Utils.findRequiredViewAsType(source, R.id.selected_doc_num_text, "field 'selected_doc_num_text'", TextView.class);
    target.search_linear = Utils.findRequiredViewAsType(source, R.id.search_linear, "field 'search_linear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tablayout = null;
    target.viewPager = null;
    target.title_relative = null;
    target.cancel_text = null;
    target.share_text = null;
    target.selected_doc_num_text = null;
    target.search_linear = null;

    // Dropping the target lets the fragment be released even while this binder is still
    // referenced.
    this.target = null;
  }
}
