/*
 * Links each of NewContactFragment's nineteen bound view fields to the view with the matching id
 * inside the inflated layout, and clears them again on unbind. The constructor does every lookup
 * through ButterKnife's Utils, which fails at once when a required view is missing or, for the
 * typed lookups, has the wrong class. unbind sets every field to null and then drops the target,
 * so a second unbind throws.
 */
package com.pelderex.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yydcdut.sdlv.SlideAndDragListView;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.ui.MyViewPager;

public class NewContactFragment_ViewBinding<T extends NewContactFragment> implements Unbinder {
    /**
     * Stays non-null only between construction and unbind; a null value means the bindings are
     * already cleared.
     */
    protected T target;

    @UiThread
    public NewContactFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The AsType lookups also check the view's class; plain findRequiredView, as for
        // contact_tab, returns a View with no cast.
        target.contact_person = Utils.findRequiredViewAsType(source, R.id.contact_person, "field 'contact_person'", TextView.class);
        target.call_history = Utils.findRequiredViewAsType(source, R.id.call_history, "field 'call_history'", TextView.class);
        target.contact_tab = Utils.findRequiredView(source, R.id.contact_tab, "field 'contact_tab'");
        target.call_history_tab = Utils.findRequiredView(source, R.id.call_history_tab, "field 'call_history_tab'");
        target.history_relative = Utils.findRequiredView(source, R.id.history_relative, "field 'history_relative'");
        target.all_history_text = Utils.findRequiredViewAsType(source, R.id.all_history_text, "field 'all_history_text'", TextView.class);
        target.all_history_line = Utils.findRequiredView(source, R.id.all_history_line, "field 'all_history_line'");
        target.miss_history_text = Utils.findRequiredViewAsType(source, R.id.miss_history_text, "field 'miss_history_text'", TextView.class);
        target.miss_history_line = Utils.findRequiredView(source, R.id.miss_history_line, "field 'miss_history_line'");
        target.search_linear = Utils.findRequiredView(source, R.id.search_linear, "field 'search_linear'");
        target.contact_tablayour = Utils.findRequiredViewAsType(source, R.id.contact_tablayour, "field 'contact_tablayour'", TabLayout.class);
        target.contact_viewpager = Utils.findRequiredViewAsType(source, R.id.contact_viewpager, "field 'contact_viewpager'", MyViewPager.class);
        target.history_list = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'history_list'", SlideAndDragListView.class);
        target.nodata_text = Utils.findRequiredViewAsType(source, R.id.nodata_text, "field 'nodata_text'", TextView.class);
        target.edit_text = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'edit_text'", TextView.class);
        target.clear_all_text = Utils.findRequiredViewAsType(source, R.id.clear_all_text, "field 'clear_all_text'", TextView.class);
        target.edit_history_text = Utils.findRequiredViewAsType(source, R.id.edit_history_text, "field 'edit_history_text'", TextView.class);
        target.miss_num_text = Utils.findRequiredViewAsType(source, R.id.miss_num_text, "field 'miss_num_text'", TextView.class);
        target.add_img = Utils.findRequiredViewAsType(source, R.id.add_img, "field 'add_img'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice: target was nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.contact_person = null;
        target.call_history = null;
        target.contact_tab = null;
        target.call_history_tab = null;
        target.history_relative = null;
        target.all_history_text = null;
        target.all_history_line = null;
        target.miss_history_text = null;
        target.miss_history_line = null;
        target.search_linear = null;
        target.contact_tablayour = null;
        target.contact_viewpager = null;
        target.history_list = null;
        target.nodata_text = null;
        target.edit_text = null;
        target.clear_all_text = null;
        target.edit_history_text = null;
        target.miss_num_text = null;
        target.add_img = null;

        // Dropping the target lets the fragment be freed, and it makes the guard above fail on any
        // later call.
        this.target = null;
    }
}
