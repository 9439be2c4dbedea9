/*
 * Shows a WebView screen with a back button that finishes it. The heading is set from the intent
 * once and may later be replaced by the loaded page's own title.
 */
package com.beldenia.emoticon.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beldenia.emoticon.R;
import com.beldenia.emoticon.base.BaseActivity;

/**
 * Loads the "url" extra. The "title" extra is the heading; an empty one leaves the heading to the
 * page's own title.
 */
public class EmoticonWebH5Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Final so the chrome client below can test the extra itself; a missing extra counts as
        // empty too.
        final String title = getIntent().getStringExtra("title");
        final TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient makes links load inside this WebView rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Tests the extra, not the current heading, so with no title given each later page
                // title replaces the heading as well.
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
