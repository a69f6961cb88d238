/*
 * Tests WebFullActivity, the SDK's full-screen web page, and its JavaScriptObject bridge
 * registered as AndroidObject. The open helper starts the page directly with a URL and the title
 * 礼包, bypassing the login flow. The tests cover reaching the forgot-password page from login, the
 * offline reload, the close link, the back arrow's dependence on the page's back flag, and the
 * bridge calls a gifts page makes. gifts_first in shared preferences stays 0 for the
 * forgot-password page and is 1 after the gifts URL is opened.
 */
package com.teldelin.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.teldelin.gamesdk.activity.RealNameActivity;
import com.teldelin.gamesdk.activity.SetUserMobileActivity;
import com.teldelin.gamesdk.activity.WebFullActivity;
import com.teldelin.gamesdk.jsbridge.JavaScriptObject;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class WebPageTest extends SdkTestCase {

    private int id(String name) {
        return PayTest.id(this, name);
    }

    private WebFullActivity open(String url) {
        Intent intent = new Intent(app, WebFullActivity.class).putExtra(GameSdkUtils.URL_KEY, url)
                .putExtra(GameSdkUtils.TITLE_KEY, "礼包");
        return Robolectric.buildActivity(WebFullActivity.class, intent).setup().get();
    }

    @Test
    public void forgotPasswordLinkOpensTheTitledPageAndBackClosesIt() {
        initSdk();
        Activity auth = openLogin(false);
        // The forgot-password link is reached by first switching the login screen to account
        // login.
        auth.findViewById(id("btn_account_login")).performClick();
        auth.findViewById(id("forget_password")).performClick();
        WebFullActivity a = launched(WebFullActivity.class);
        assertEquals("\u627e\u56de\u5bc6\u7801", ((TextView) a.findViewById(id("web_title"))).getText().toString());
        assertEquals("http://sdk.example/page/forgetPassword", shadowOf(PayTest.web(a)).getLastLoadedUrl());
        assertTrue(shadowOf(PayTest.web(a)).getJavascriptInterface("AndroidObject") instanceof JavaScriptObject);
        assertEquals(0, SharedPreferencesUtils.getInt(app, "gifts_first"));
        a.findViewById(id("img_back")).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlinePageRetriesAndCloseFlagClosesIt() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The online network info is kept, so it can be restored before the reload.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebFullActivity a = open("http://sdk.example/activity/index");
        // With no active network the page creates no web view, and the reload button is what loads
        // it once online.
        assertNull(PayTest.web(a));
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(id("btn_reload")).performClick();
        assertEquals("http://sdk.example/activity/index", shadowOf(PayTest.web(a)).getLastLoadedUrl());
        // Following an ordinary link leaves the page open; only the uuuo_close URL finishes it.
        assertFalse(PayTest.follow(a, "http://sdk.example/x"));
        assertFalse(a.isFinishing());
        assertTrue(PayTest.follow(a, "http://sdk.example/uuuo_close"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backArrowGoesBackInThePageOnlyWhileThePageAsksForIt() {
        WebFullActivity a = open("http://sdk.example/activity/index");
        android.webkit.WebView web = PayTest.web(a);
        JavaScriptObject js = (JavaScriptObject) shadowOf(web).getJavascriptInterface("AndroidObject");
        // Two history entries give goBack somewhere to go. With the flag set, back returns to
        // index and the page stays. After detail is pushed again and the flag is cleared, the same
        // click finishes the activity instead.
        shadowOf(web).pushEntryToHistory("http://sdk.example/activity/index");
        shadowOf(web).pushEntryToHistory("http://sdk.example/activity/detail");
        js.setBackFlag(true);
        a.findViewById(id("img_back")).performClick();
        assertEquals("http://sdk.example/activity/index", web.getUrl());
        assertFalse(a.isFinishing());
        shadowOf(web).pushEntryToHistory("http://sdk.example/activity/detail");
        js.setBackFlag(false);
        a.findViewById(id("img_back")).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void giftsPageBridgeCalls() {
        // Logs in before opening the page, so the gifts URL has a login token to fill in.
        PayTest.logIn(this);
        WebFullActivity a = open(ApiUrls.buildUrl(app, "http://sdk.example/gifts/index?{LOGIN_TOKEN}&{GAME_ID}"));
        assertEquals(1, SharedPreferencesUtils.getInt(app, "gifts_first"));
        JavaScriptObject js = (JavaScriptObject) shadowOf(PayTest.web(a)).getJavascriptInterface("AndroidObject");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        js.showToast("你好");
        // Toasts and clipboard writes may arrive through the main looper, so each is awaited
        // rather than read at once.
        await(() -> "你好".equals(lastToast()));
        js.copyText("AB12");
        await(() -> "礼包卡号已复制".equals(lastToast()));
        assertEquals("AB12", clip.getPrimaryClip().getItemAt(0).getText().toString());
        js.copyOrder("SDK00000001");
        await(() -> "订单信息已复制".equals(lastToast()));
        assertEquals("SDK00000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        List<java.util.Map<String, String>> installs = server.requests("api/statistic/install");
        // The bridge's device id must equal the one sent in the latest install post.
        assertEquals(installs.get(installs.size() - 1).get("deviceId"), js.getDeviceId());
        assertEquals("2.4.6", js.getSDKVersion());
        js.bindMobile();
        // A condition that is already true makes await do one looper idle, running the work
        // bindMobile posted before the started activity is read.
        await(() -> true);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SetUserMobileActivity.class.getName(), next.getComponent().getClassName());
        js.callRealName();
        await(() -> true);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), next.getComponent().getClassName());
        // Real-name verification opened from the page carries the extra "pay" set to "pay".
        assertEquals("pay", next.getStringExtra("pay"));
        assertFalse(a.isFinishing());
        js.closeView();
        // closeView finishes the page through the main looper, so finishing is awaited.
        await(a::isFinishing);
    }
}
