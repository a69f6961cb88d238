/*
 * Web-screen base that sends back presses into the page history while the static webBackEnabled
 * flag allows it, and gives subclasses one way to tear down their WebView.
 */
package com.teldelin.gamesdk.activity;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.teldelin.gamesdk.GameSdkUtils;

public class BaseWebActivity extends BaseActivity {
    protected WebView webView;

    /** Once the page has called setBackFlag(true), back returns to its previous page while it has one. */
    @Override
    public void onBackPressed() {
        if (GameSdkUtils.webBackEnabled && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void releaseWebView() {
        if (webView != null) {
            // The view is detached from its parent before destroy. The field is then set to null
            // so that later back presses fall through to closing the screen.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
