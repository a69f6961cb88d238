/*
 * Opens the pay page for one order in a WebView and passes non-web links to other apps. The order
 * fields come from the PAY_PARA extra and are sent with the user's ticket and the game id as the
 * query string of payUrl. JavaScriptObject is registered as AndroidObject with this activity and
 * its WebView. JavaScriptObject.APP_PAY_TYPE starts as "web" and becomes the scheme of the last
 * app link the page opened.
 */
package com.teldelin.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldelin.gamesdk.ApiUrls;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.jsbridge.JavaScriptObject;
import com.teldelin.gamesdk.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Pay web page for one order. Only the page's own paySuccess call (JavaScriptObject) reports a
 * payment and closes this screen.
 */
public class PayActivity extends BaseWebActivity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_pay"));
        GameSdkUtils.setupTitleBar(activity, "充值");
        @SuppressWarnings("unchecked")
        HashMap<String, String> para = (HashMap<String, String>) getIntent().getSerializableExtra("PAY_PARA");
        // With no extra, each order field below is taken from an empty map and comes out as null
        // in the query map.
        if (para == null) {
            para = new HashMap<>();
        }
        String userId = Game602SDK.getInstance().getUserID();
        LinkedHashMap<String, String> query = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order: the four order fields first, then login_token and
        // gid.
        for (String key : new String[]{"subject", "total_fee", "game_sn", "game_param"}) {
            query.put(key, para.get(key));
        }
        query.put("login_token", UserHistoryDao.getInstance(context).getTicket(userId));
        query.put("gid", GameSdkUtils.getGameId(context));
        String url = ApiUrls.payUrl + "?" + HttpUtils.encodeParams(query);
        // the wallet app the page hands over to, if any, names the pay type reported on success
        JavaScriptObject.APP_PAY_TYPE = "web";
        webView = findViewById(GameSdkUtils.getResourceId(context, "id", "pay_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptObject(activity, webView), "AndroidObject");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The close marker is checked first, so even an http URL that carries it closes
                // the screen.
                if (url.contains(ApiUrls.CLOSE_FLAG)) {
                    finish();
                    return true;
                }
                // Returning false lets http and https pages load inside this WebView.
                if (url.startsWith("http")) {
                    return false;
                }
                JavaScriptObject.APP_PAY_TYPE = Uri.parse(url).getScheme();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy.
        releaseWebView();
        super.onDestroy();
    }
}
