package com.pelderex.webrtcclient.document.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.ui.MyListView;

/**
 * Fills the activity's nine bound list, section and "more" fields from the layout. Each lookup
 * throws if the id is missing or the view type differs, so the layout must contain every one of
 * them.
 */
public class DocumentSearchActivity_ViewBinding<T extends DocumentSearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DocumentSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.document_list = Utils.findRequiredViewAsType(source, R.id.document_list, "field 'document_list'", MyListView.class);
    target.video_list = Utils.findRequiredViewAsType(source, R.id.video_list, "field 'video_list'", MyListView.class);
    target.share_list = Utils.findRequiredViewAsType(source, R.id.share_list, "field 'share_list'", MyListView.class);
    target.document_linear = Utils.findRequiredViewAsType(source, R.id.document_linear, "field 'document_linear'", LinearLayout.class);
    target.video_linear = Utils.findRequiredViewAsType(source, R.id.video_linear, "field 'video_linear'", LinearLayout.class);
    target.share_linear = Utils.findRequiredViewAsType(source, R.id.share_linear, "field 'share_linear'", LinearLayout.class);
    target.document_more_relative = Utils.findRequiredViewAsType(source, R.id.document_more_relative, "field 'document_more_relative'", RelativeLayout.class);
    target.video_more_relative = Utils.findRequiredViewAsType(source, R.id.video_more_relative, "field 'video_more_relative'", RelativeLayout.class);
    target.share_more_relative = Utils.findRequiredViewAsType(source, R.id.share_more_relative, "field 'share_more_relative'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may be called only once; a repeated call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, updateVisibility's null checks skip these views, except the unconditional
    // share_linear call in select mode.
    target.document_list = null;
    target.video_list = null;
    target.share_list = null;
    target.document_linear = null;
    target.video_linear = null;
    target.share_linear = null;
    target.document_more_relative = null;
    target.video_more_relative = null;
    target.share_more_relative = null;

    // Clearing the target stops the binder from keeping the activity alive after destruction.
    this.target = null;
  }
}
