/*
 * Gives the contact-list pages a shared life cycle and a letter search. onCreateView inflates the
 * page's layout, binds it with ButterKnife and runs the three set-up hooks, so later hooks can
 * rely on what earlier ones built; onDestroyView undoes the binding. Show and hide arrive by two
 * routes, pager visibility hints and fragment hide transactions, and both end in onVisibleChanged.
 * A touched side-bar letter flows through onLetterChanged to onSearch. A page that overrides
 * onSearch can call search, which walks the view tree for a visible list whose adapter has
 * sections and scrolls it to that letter.
 */
package com.pelderex.webrtcclient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the contact list pages: inflates getLayoutId(), binds the views and then runs the hooks
 * initView, initData and initViews in that order. onVisibleChanged tells when the page is shown or
 * hidden. A side-bar letter goes to onSearch, which pages hand to search.
 */
public abstract class BaseFragment2 extends Fragment {
    /**
     * Held from binding until onDestroyView and cleared there, so a second call does nothing.
     */
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before the hooks so they find the annotated views already filled in.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData();
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /** First hook after binding. */
    public void initView() {
    }

    /** Second hook: reads the arguments and sets up the data. */
    public void initData() {
    }

    /** Last hook: sets up the views over the data. */
    public void initViews() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager also sends the hint before the fragment is created and resumed, so only a hint
        // to a resumed page counts as a change the user sees.
        if (isResumed()) {
            onVisibleChanged(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden true means no longer visible, hence the inversion.
        onVisibleChanged(!hidden);
    }

    /** The page was shown (true) or hidden (false). */
    protected void onVisibleChanged(boolean visible) {
    }

    /** A letter of the side bar was touched. */
    public void onLetterChanged(String letter) {
        // By default a letter is handled like typed text, so a page that overrides onSearch
        // handles both.
        onSearch(letter);
    }

    /** The page is asked to find the text. */
    public void onSearch(String text) {
    }

    /**
     * Scrolls the page's lettered list to the first row under the text's first letter; a list
     * without letters, or a letter with no rows, stays where it is.
     */
    protected void search(String text) {
        // There is nothing to search with an empty text, or before the view exists or after it is
        // gone.
        if (text == null || text.isEmpty() || getView() == null) {
            return;
        }
        AbsListView list = findLetteredList(getView());
        if (list == null) {
            return;
        }
        // The first character is upper-cased so that "m" and "M" land alike, and its char value is
        // passed as the section. The adapter's own mapping turns it into a row, and -1 means there
        // is none.
        int position = sectionsOf(list).getPositionForSection(Character.toUpperCase(text.charAt(0)));
        if (position != -1) {
            // setSelection jumps without animation and puts that row at the top, as far as the
            // list can scroll.
            list.setSelection(position);
        }
    }

    /**
     * Searches depth-first from the given view, taking children in layout order. The first visible
     * list with a section index wins, so a hidden list, or one without letters, is passed over
     * even when it comes first.
     */
    private AbsListView findLetteredList(View view) {
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE && sectionsOf((AbsListView) view) != null) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findLetteredList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's letter index: its adapter, or the adapter inside it, when that has sections. */
    private static SectionIndexer sectionsOf(AbsListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView can wrap its adapter, for example in a HeaderViewListAdapter when it has
        // headers or footers. Unwrapping stops at the first layer that has sections itself; a null
        // adapter ends the loop and gives null.
        while (adapter instanceof WrapperListAdapter && !(adapter instanceof SectionIndexer)) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }
}
