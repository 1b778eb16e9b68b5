/*
 * Base for the documents page's tabs. Each subclass supplies a search query, and the fragment
 * fetches page 1 of it, merges the documents, videos and shares sections into one list in that
 * order, and shows it through a DocumentSearchAdapter. Subclasses use initList to add list
 * listeners and onLoaded to adjust the fresh list before it shows. The fragment is on the default
 * EventBus from onCreateView to onDestroyView, where it also cancels any pending search tagged
 * with it.
 */
package com.pelderex.webrtcclient.document.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.event.AppEvent;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.document.adapter.DocumentSearchAdapter;
import com.pelderex.webrtcclient.document.api.DocumentApi;
import com.pelderex.webrtcclient.document.model.DocumentConverter;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.document.presenter.DocumentActions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A tab of the documents page: the user's files of some categories, newest first as the server
 * sends them. A tap opens a file.
 */
public abstract class DocumentListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /** As many as one page of the list shows. */
    static final int PAGE_SIZE = 100;

    /**
     * Shared with the adapter by reference, so it is changed in place and never replaced.
     */
    protected final ArrayList<DocumentItem> documents = new ArrayList<>();
    protected DocumentSearchAdapter adapter;
    private TextView emptyText;

    /** The search query (DocumentConverter.buildSearchParams) of this tab's files. */
    protected abstract String buildParams();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_list, container, false);
        emptyText = view.findViewById(R.id.empty_text);
        ListView list = view.findViewById(R.id.document_list_view);
        // emptyText shows whenever the adapter has no rows.
        list.setEmptyView(emptyText);
        // Tabs start outside select mode.
        adapter = new DocumentSearchAdapter(getActivity(), documents, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Runs after the adapter exists, because subclasses may set adapter listeners here.
        initList(list);
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        load();
        return view;
    }

    /** Adds what a tab does more with its list. */
    protected void initList(ListView list) {
    }

    protected void load() {
        DocumentApi.search(buildParams(), this, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject result = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                // Cleared inside the callback, so a reload replaces the old rows only once new
                // ones arrive. On failure the old list stays.
                documents.clear();
                add(result, "documents", DocumentItem.CATEGORY_DOCUMENT);
                add(result, "videos", DocumentItem.CATEGORY_VIDEO);
                add(result, "shares", DocumentItem.CATEGORY_SHARE);
                onLoaded();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showToast(getActivity(), error);
            }
        });
    }

    private void add(JSONObject result, String key, int category) {
        JSONObject section = result.optJSONObject(key);
        if (section != null) {
            documents.addAll(DocumentConverter.toDocuments(section.optJSONArray("items"), category));
        }
    }

    /** Runs when a new list has come, before it shows. */
    protected void onLoaded() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes documents directly, which holds because the adapter shows that same
        // list. The redraw follows so any change that open makes to the item shows.
        DocumentActions.open(getActivity(), documents.get(position));
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty so that every tab has a subscriber method and can register. Subclasses override it to
     * react to events.
     */
    @Subscribe
    public void onEvent(AppEvent event) {
    }

    @Override
    public void onDestroyView() {
        // Cancelling first stops a late reply from touching an adapter whose view is gone.
        DocumentApi.cancel(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
