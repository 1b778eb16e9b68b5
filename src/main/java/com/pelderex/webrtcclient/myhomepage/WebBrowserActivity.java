/*
 * Loads the page given in the intent into an in-app WebView with JavaScript turned on. The back
 * label and title replace the layout's defaults only when their extras are present. The back key
 * walks back through the page history before it leaves the screen, while the on-screen back
 * controls leave at once.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;

/**
 * Shows a web page (help, user protocol, registration) inside the app.
 */
public class WebBrowserActivity extends CCIBaseActivity implements View.OnClickListener {
    /** The page address. */
    public static final String EXTRA_URL = "url";
    /** The text beside the back arrow; "Back" when absent. */
    public static final String EXTRA_BACK_TEXT = "backText";
    public static final String EXTRA_TITLE = "title";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        String backText = getIntent().getStringExtra(EXTRA_BACK_TEXT);
        if (backText != null) {
            ((TextView) findViewById(R.id.back_text)).setText(backText);
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            ((TextView) findViewById(R.id.title_text)).setText(title);
        }
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL the view is left blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and its text close the screen immediately, skipping the page
        // history.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key closes the screen only when there is no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
