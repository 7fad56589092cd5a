/*
 * Shows a web page under a header: both the page address and the header text come from the "url"
 * and "title" extras of the starting intent, and onCreate reads them once.
 */
package com.dravira.asmfiredrill.Activity.TabProfile;

import android.os.Bundle;
import android.webkit.WebView;

import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.R;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setHeader(getIntent().getStringExtra("title"), true, null);

        webView = findViewById(R.id.wv_webview);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
