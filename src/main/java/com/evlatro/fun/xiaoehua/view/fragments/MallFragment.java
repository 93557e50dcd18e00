/*
 * Shop tab: a WebView with JavaScript and DOM storage enabled loads the shop's home page below a
 * spacer the height of the status bar.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.BaseFragment;

/**
 * The mall tab: the shop's page, on the shop host that the deferral goods link to.
 */
public class MallFragment extends BaseFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        view.findViewById(R.id.view_state_bar).getLayoutParams().height = getStatusBarHeight();
        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets the page use its localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps the pages a link leads to inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://shop-h5.example/");
        return view;
    }

    @Override
    public void onClick(View v) {
    }
}
