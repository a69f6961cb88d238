/*
 * Shows one web page full-screen, taking its URL and optional title from intent extras. onCreate
 * inflates the page through a PageLayout and registers itself as its reload listener.
 * onReloadSuccess binds the back button and title, makes the loading dialog and only then builds
 * and loads the WebView. From there the WebView callbacks drive the loading dialog, and a URL
 * holding ApiUrls.CLOSE_FLAG closes the activity.
 */
package com.teldelin.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelin.gamesdk.ApiUrls;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.jsbridge.JavaScriptObject;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;
import com.teldelin.gamesdk.view.LoadingDialog;
import com.teldelin.gamesdk.view.PageLayout;

public class WebFullActivity extends BaseWebActivity implements PageLayout.OnReloadListener {

    /**
     * Set from the URL_KEY extra in onCreate and loaded by setupWebView.
     */
    private String url;
    private String title ;

    private ImageView backButton;
    private TextView titleView;

    /**
     * Stays null until onReloadSuccess creates it, which is why each WebView callback wraps its
     * show or hide call in try/catch.
     */
    private LoadingDialog loadingDialog = null;
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR_MR1)
    private void setupWebView(){
        // webView is a field inherited from BaseWebActivity; releaseWebView in onDestroy tears it
        // down.
        webView = findViewById(GameSdkUtils.getResourceId(context, "id", "pay_web_view"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);//不支持页面缩放
        // Page scripts run but zooming and the app cache are off.
        webSettings.setAppCacheEnabled(false);//不启用缓存

         //设置javascript文件js与java交互对象
        JavaScriptObject javaScriptObject = new JavaScriptObject(activity, webView);
        // The page's JavaScript reaches the JavaScriptObject through the global name
        // AndroidObject.
        webView.addJavascriptInterface(javaScriptObject, "AndroidObject");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the WebView; the file URL goes to whichever app
                // handles a browsable VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        //拦截长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press
                // behaviour such as text selection does not start.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every page start shows the loading dialog and the matching finish or error hides
                // it.
                try{
                    loadingDialog.hideLoading();
                }catch (Exception e){

                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try{
                    loadingDialog.showLoading();
                }catch (Exception e){

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                try{
                    loadingDialog.hideLoading();
                }catch (Exception e){

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /**
                 * 页面地址中含有关闭标识时结束页面
                 */
                if(url.contains(ApiUrls.CLOSE_FLAG)){
                    // Returning true stops the WebView from loading the close URL after finish.
                    finish();
                    return true;
                }else{
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }}
        );
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Error pages can arrive as a normal title, for example one containing "404", so
                // the dialog is hidden here too.
                if(title.contains("网页无法打开") || title.contains("404")){
                    try{
                        loadingDialog.hideLoading();
                    }catch (Exception e){

                    }
                }
            }
        });
        // Loading only starts once the settings, bridge and clients above are in place, so the
        // first page already has them.
        webView.loadUrl(url);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(GameSdkUtils.URL_KEY)) {
            url = intent.getStringExtra(GameSdkUtils.URL_KEY);
        }
        if (intent.hasExtra(GameSdkUtils.TITLE_KEY)) {
            title = intent.getStringExtra(GameSdkUtils.TITLE_KEY);
        }
        Log.e(WebFullActivity.class.getSimpleName(), url);
        //打开礼包页面时记录标识
        if(url.contains("gifts")){
            // Opening any URL that contains "gifts" stores 1 under gifts_first in shared
            // preferences.
            SharedPreferencesUtils.setInt(this, "gifts_first", 1);
        }
        // PageLayout gets two layout IDs by name; the web setup does not happen here but in
        // onReloadSuccess, called on this activity as its reload listener.
        PageLayout pageLayout = new PageLayout(this,GameSdkUtils.getResourceId(context, "layout","uuuo_activity_web_full_common"),GameSdkUtils.getResourceId(context, "layout","uuuo_activity_reset_password"));
        pageLayout.setOnReloadListener(this);
        pageLayout.load();
    }

    @Override
    protected void onDestroy() {
        // The dialog is released before the WebView and before super.onDestroy.
        if (loadingDialog != null) {
            loadingDialog.release();
        }
        releaseWebView();
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR_MR1)
    @Override
    public void onReloadSuccess() {
        backButton = findViewById(GameSdkUtils.getResourceId(context, "id","img_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title view is only looked up and filled when a non-empty title was passed; otherwise
        // the layout's own text stays.
        if(!TextUtils.isEmpty(title)){
            titleView = findViewById(GameSdkUtils.getResourceId(context, "id","web_title"));
            titleView.setText(title);
        }
        // Created before setupWebView so the page-start callback finds a dialog to show.
        loadingDialog = LoadingDialog.create(context);
        setupWebView();
    }
}
