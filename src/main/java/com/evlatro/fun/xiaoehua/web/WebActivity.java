/*
 * Generic web page screen. onCreate takes the bar title from the "title" extra, enables JavaScript
 * and DOM storage, and loads the "url" extra. When no title was passed, the chrome client's
 * onReceivedTitle puts the page's own title in the bar. The back key steps back through the page
 * history before it leaves the screen.
 */
package com.evlatro.fun.xiaoehua.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;

/**
 * Shows the page of the "url" extra, titled by the "title" extra or else by the page's own title.
 */
public class WebActivity extends MainActivity {
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_web);
        final String title = getIntent().getStringExtra("title");
        // A missing title becomes "", so the bar stays blank until the page reports its own title.
        setTitle(TextUtils.isEmpty(title) ? "" : title);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps the pages a link leads to inside this WebView instead of a
        // browser app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    setTitle(pageTitle);
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the activity closes only from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
