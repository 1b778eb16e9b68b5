package com.pelderex.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.ui.ClearEditText;
import com.pelderex.webrtcclient.common.ui.MyListView;
import com.pelderex.webrtcclient.conference.RecordVideoPlayActivity;
import com.pelderex.webrtcclient.conference.model.Conference;
import com.pelderex.webrtcclient.conference.model.ConferenceRecordFile;
import com.pelderex.webrtcclient.document.adapter.DocumentSearchAdapter;
import com.pelderex.webrtcclient.document.model.DocumentConverter;
import com.pelderex.webrtcclient.document.model.DocumentItem;
import com.pelderex.webrtcclient.document.presenter.DocumentSearchPresenter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches documents, videos and shares at once and shows each category in its own section with a
 * "more" row. The result lists are shared with the adapters, so they are changed in place and the
 * adapters are then notified.
 */
public class DocumentSearchActivity extends CCIBaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, DocumentSearchView {
    @BindView(R.id.document_list)
    public MyListView document_list;
    @BindView(R.id.video_list)
    public MyListView video_list;
    @BindView(R.id.share_list)
    public MyListView share_list;

    @BindView(R.id.document_linear)
    public LinearLayout document_linear;
    @BindView(R.id.video_linear)
    public LinearLayout video_linear;
    @BindView(R.id.share_linear)
    public LinearLayout share_linear;

    @BindView(R.id.document_more_relative)
    public RelativeLayout document_more_relative;
    @BindView(R.id.video_more_relative)
    public RelativeLayout video_more_relative;
    @BindView(R.id.share_more_relative)
    public RelativeLayout share_more_relative;

    private String TAG="DocumentSearchActivity";
    private Unbinder unbinder;
    private DocumentSearchPresenter presenter;
    private ArrayList<DocumentItem> documentResults=new ArrayList<>();
    private ArrayList<DocumentItem> videoResults=new ArrayList<>();
    private ArrayList<DocumentItem> shareResults=new ArrayList<>();
    private DocumentSearchAdapter documentAdapter;
    private DocumentSearchAdapter videoAdapter;
    private DocumentSearchAdapter shareAdapter;
    private boolean documentHasMore=false;
    private boolean videoHasMore=false;
    private boolean shareHasMore=false;
    private String keyword="";

    private void initViews(){
        ClearEditText search = (ClearEditText) findViewById(R.id.search_edit);
        search.addTextChangedListener(this);

        findViewById(R.id.cancel_text).setOnClickListener(this);

        document_more_relative.setOnClickListener(this);
        video_more_relative.setOnClickListener(this);
        share_more_relative.setOnClickListener(this);

        documentAdapter=new DocumentSearchAdapter(this,documentResults,presenter.isSelectMode());
        document_list.setAdapter(documentAdapter);
        document_list.setOnItemClickListener(this);

        videoAdapter=new DocumentSearchAdapter(this,videoResults,presenter.isSelectMode());
        video_list.setAdapter(videoAdapter);
        video_list.setOnItemClickListener(this);

        shareAdapter=new DocumentSearchAdapter(this,shareResults,presenter.isSelectMode());
        share_list.setAdapter(shareAdapter);
        share_list.setOnItemClickListener(this);

        documentAdapter.setOnItemActionListener(new DocumentSearchAdapter.OnItemActionListener() {
            @Override
            public void onAction(DocumentItem documentItem) {
                presenter.onDocumentAction(documentItem);
            }
        });
        videoAdapter.setOnItemActionListener(new DocumentSearchAdapter.OnItemActionListener() {
            @Override
            public void onAction(DocumentItem documentItem) {
                presenter.onVideoAction(documentItem);
            }
        });

    }

    /**
     * The hasMore flags set by the presenter only take effect here, so they must be set before
     * showResults calls this. In select mode the share section stays hidden even when it has
     * results.
     */
    private void updateVisibility(){
        if (document_linear!=null){
            document_linear.setVisibility(documentResults.size()>0?View.VISIBLE:View.GONE);
        }
        if (video_linear!=null){
            video_linear.setVisibility(videoResults.size()>0?View.VISIBLE:View.GONE);
        }
        if (share_linear!=null){
            share_linear.setVisibility(shareResults.size()>0?View.VISIBLE:View.GONE);
        }
        if (document_more_relative!=null){
            document_more_relative.setVisibility(documentHasMore?View.VISIBLE:View.GONE);
        }
        if (video_more_relative!=null){
            video_more_relative.setVisibility(videoHasMore?View.VISIBLE:View.GONE);
        }
        if (share_more_relative!=null){
            share_more_relative.setVisibility(shareHasMore?View.VISIBLE:View.GONE);
        }
        if (presenter.isSelectMode()==true){
            share_linear.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyAdapters() {
        // Null checks allow a call that arrives before initViews has created the adapters.
        if (documentAdapter!=null){
            documentAdapter.notifyDataSetChanged();
        }
        if (videoAdapter!=null){
            videoAdapter.notifyDataSetChanged();
        }
        if (shareAdapter!=null){
            shareAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openMoreFiles(int categoryId) {
        Intent intent=new Intent(this,MoreFileActivity.class);
        intent.putExtra(Constants.FILE_CATEGORY,categoryId);
        // Passes the raw keyword, not the URL-encoded form sent to the search.
        intent.putExtra(Constants.SEARCH_KEYWORD,keyword);
        intent.putExtra(Constants.IS_SELECT_MODE,presenter.isSelectMode());
        intent.putExtra(Constants.SELECTED_DOCUMENTS,presenter.getSelectedDocuments());
        startActivity(intent);
    }

    @Override
    public void playRecord(ConferenceRecordFile record, Conference conference) {
        Intent intent=new Intent(this, RecordVideoPlayActivity.class);
        intent.putExtra("RECORDVIDEOBEAN",record);
        intent.putExtra(Constants.CONFERENCE,conference);
        startActivity(intent);
    }

    @Override
    public void playDocumentVideo(DocumentItem item) {
        Intent intent=new Intent(this, RecordVideoPlayActivity.class);
        intent.putExtra(Constants.FROM_DOCUMENT,true);
        intent.putExtra("RECORDVIDEOBEAN", DocumentConverter.toRecordFile(item));
        intent.putExtra(Constants.CONFERENCE,item.getConference());
        startActivity(intent);
    }

    @Override
    public void showMessage(String message) {
        if (!CommonUtils.isEmpty(message)){
            CommonUtils.showToast(this,message);
        }
    }

    @Override
    public void showResults(ArrayList<DocumentItem> documents, ArrayList<DocumentItem> videos, ArrayList<DocumentItem> shares) {
        documentResults.clear();
        documentResults.addAll(documents);
        videoResults.clear();
        videoResults.addAll(videos);
        shareResults.clear();
        shareResults.addAll(shares);

        updateVisibility();
        notifyAdapters();
    }

    @Override
    public void setDocumentHasMore(boolean hasMore) {
        this.documentHasMore=hasMore;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The search request gets the URL-encoded text (for example "a b" becomes "a+b"), while
        // the adapters and openMoreFiles get the plain trimmed text.
        String encoded=editable.toString().trim();
        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The previous request is cancelled and the old results are cleared before anything else,
        // so results for an older keyword are not left on screen.
        presenter.cancelSearch();
        documentResults.clear();
        videoResults.clear();
        shareResults.clear();
        updateVisibility();
        keyword=editable.toString().trim();
        videoAdapter.setKeyword(keyword);
        documentAdapter.setKeyword(keyword);
        shareAdapter.setKeyword(keyword);
        notifyAdapters();
        // Whitespace-only input ends here with all sections hidden, and no request is sent.
        if (CommonUtils.isEmpty(encoded)==true) { return; }
        presenter.search(encoded,DocumentConverter.buildSearchParams(encoded,true,true,true,1,3));
    }

    @Override
    public void close() {
        this.finish();
    }

    @Override
    public void setVideoHasMore(boolean hasMore) {
        this.videoHasMore=hasMore;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void setShareHasMore(boolean hasMore) {
        this.shareHasMore=hasMore;
    }

    @Override
    public void onClick(View v) {
        this.presenter.handleClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_search);

        // The presenter is created and initialised from the intent before initViews, which reads
        // isSelectMode. Binding also has to come first because initViews uses the bound fields.
        this.presenter=new DocumentSearchPresenter(this,this);
        this.unbinder= ButterKnife.bind(this);
        this.presenter.initData(getIntent());
        initViews();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        presenter.handleItemClick(parent,v,position,id);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
