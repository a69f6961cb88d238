package com.teldelin.gamesdk.activity;

import android.view.ViewGroup;
import android.webkit.WebView;

public class BaseWebActivity extends BaseActivity {
    protected WebView webView;

    protected void releaseWebView() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
