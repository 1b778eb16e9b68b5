package com.pelderex.webrtcclient.document.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.document.model.DocumentItem;

public class DocHasDeleteActivity extends Activity {

    /**
     * Placeholder so the field is never null; loadDocument replaces it with the item passed in the
     * launching intent.
     */
    private DocumentItem document=new DocumentItem();

    private void loadDocument(){
        Intent intent=getIntent();
        document=(DocumentItem)intent.getExtras().get(Constants.DOCUMENT_ITEM);
    }

    private void initViews(){

        /*
        *标题和返回按钮
         */
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title=(TextView)findViewById(R.id.title_text);
        title.setText(document.getFileName());



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_has_delete);

        // Must run before initViews, which reads the file name from the loaded document for the
        // title.
        loadDocument();
        initViews();
    }
}
