/*
 * Binds ContactFragment's views: the constructor looks up the four bound fields and attaches
 * debounced click listeners to the search and add views that call target.onClick. unbind reverses
 * this. Each required lookup throws if its view is missing from the layout, naming the field or
 * method in the message.
 */
package com.pelderex.webrtcclient.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.ui.MyViewPager;

public class ContactFragment_ViewBinding<T extends ContactFragment> implements Unbinder {
    /**
     * Set to null by unbind; a null value means the bindings are already cleared.
     */
    protected T target;

    /**
     * Kept so unbind can remove the click listeners it attached.
     */
    private View searchLinearView;

    private View addRelativeView;

    @UiThread
    public ContactFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredView(source, R.id.title_view, "field 'mTitleView'");
        target.mTitleRelative = Utils.findRequiredView(source, R.id.contact_title_relative, "field 'mTitleRelative'");
        target.mTablayout = Utils.findRequiredViewAsType(source, R.id.contact_tablayour, "field 'mTablayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.contact_viewpager, "field 'mViewPager'", MyViewPager.class);
        View view;
        view = Utils.findRequiredView(source, R.id.search_linear, "method 'onClick'");
        searchLinearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_relative, "method 'onClick'");
        addRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleView = null;
        target.mTitleRelative = null;
        target.mTablayout = null;
        target.mViewPager = null;

        // Removing the listeners stops these views from holding a reference to the fragment.
        searchLinearView.setOnClickListener(null);
        searchLinearView = null;
        addRelativeView.setOnClickListener(null);
        addRelativeView = null;

        this.target = null;
    }
}
