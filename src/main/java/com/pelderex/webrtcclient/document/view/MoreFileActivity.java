/*
 * Shows every search result of one category for a keyword. onCreate reads the intent and sets the
 * title and adapter. Then load encodes the keyword, asks for page 1 of that category alone, and
 * fills the list from the reply's matching section. The pick list from the intent, or a new empty
 * one, is marked on each fresh list. Row taps in select mode and the adapter's row actions change
 * it in place. Pending requests are tagged with the activity and cancelled in onDestroy.
 */
package com.pelderex.webrtcclient.document.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks.ApiCallback;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.document.adapter.DocumentSearchAdapter;
import com.pelderex.webrtcclient.document.api.DocumentApi;
import com.pelderex.webrtcclient.document.model.DocumentConverter;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.document.presenter.DocumentActions;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * All search results of one category (FILE_CATEGORY) for a keyword (SEARCH_KEYWORD), opened from
 * a section's "more" row. In select mode (IS_SELECT_MODE) a tap picks a document or video, adding
 * to the picks already made (SELECTED_DOCUMENTS).
 */
public class MoreFileActivity extends CCIBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Indexed by category value: entries 1 to 3 name the reply sections for documents, videos and
     * shares, and entry 0 names none.
     */
    private static final String[] CATEGORY_KEYS = {"", "documents", "videos", "shares"};

    private int category;
    private boolean selectMode;
    private ArrayList<DocumentItem> selectedDocuments;
    private final ArrayList<DocumentItem> documents = new ArrayList<>();
    private DocumentSearchAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_file);

        // Without the extra, the screen lists documents.
        category = getIntent().getIntExtra(Constants.FILE_CATEGORY, DocumentItem.CATEGORY_DOCUMENT);
        String keyword = getIntent().getStringExtra(Constants.SEARCH_KEYWORD);
        selectMode = getIntent().getBooleanExtra(Constants.IS_SELECT_MODE, false);
        // A missing pick list becomes an empty one, so toggling never meets null.
        selectedDocuments = (ArrayList<DocumentItem>) getIntent().getSerializableExtra(Constants.SELECTED_DOCUMENTS);
        if (selectedDocuments == null) {
            selectedDocuments = new ArrayList<>();
        }

        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Indexed the same way as CATEGORY_KEYS.
        int[] titles = {0, R.string.str_doc_documents, R.string.str_doc_videos, R.string.str_doc_shares};
        ((TextView) findViewById(R.id.title_text)).setText(titles[category]);

        // The select mode goes to the adapter as well as being kept here for tap handling.
        adapter = new DocumentSearchAdapter(this, documents, selectMode);
        adapter.setKeyword(keyword);
        adapter.setOnItemActionListener(new DocumentSearchAdapter.OnItemActionListener() {
            @Override
            public void onAction(DocumentItem documentItem) {
                toggle(documentItem);
            }
        });
        ListView list = findViewById(R.id.more_file_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        load(keyword);
    }

    private void load(String keyword) {
        // If encoding fails, the raw keyword is sent. UTF-8 is supported on every Java platform,
        // so in practice the encoded form is used.
        String encoded = keyword;
        try {
            encoded = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Exactly one of the three flags is true, so the reply carries only this category. One
        // page of PAGE_SIZE results is all this screen ever loads.
        String params = DocumentConverter.buildSearchParams(encoded, category == DocumentItem.CATEGORY_DOCUMENT,
                category == DocumentItem.CATEGORY_VIDEO, category == DocumentItem.CATEGORY_SHARE, 1,
                DocumentListFragment.PAGE_SIZE);
        DocumentApi.search(params, this, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // A reply that is not an object, or one missing the section, leaves the list empty
                // after the clear.
                JSONObject section = response instanceof JSONObject
                        ? ((JSONObject) response).optJSONObject(CATEGORY_KEYS[category]) : null;
                documents.clear();
                if (section != null) {
                    documents.addAll(DocumentConverter.toDocuments(section.optJSONArray("items"), category));
                }
                // Marks run on every load so picks made earlier still show on the new rows.
                DocumentActions.markSelected(documents, selectedDocuments);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showToast(MoreFileActivity.this, error);
            }
        });
    }

    private void toggle(DocumentItem item) {
        DocumentActions.toggle(selectedDocuments, item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentItem item = documents.get(position);
        // Shares are never picked: they open even in select mode.
        if (selectMode && category != DocumentItem.CATEGORY_SHARE) {
            toggle(item);
        } else {
            DocumentActions.open(this, item);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a reply that is still pending so it never reaches a finished activity.
        DocumentApi.cancel(this);
        super.onDestroy();
    }
}
