/*
 * Logs in through the auth screen, starts pay with an order map, and checks the PayActivity web
 * page, its JavaScript bridge and its URL routing. logIn and id are static and take a SdkTestCase
 * so other test classes can reuse them. follow calls the web view client's
 * shouldOverrideUrlLoading directly, as a page navigation would. paid collects each code passed to
 * the pay callback.
 */
package com.teldelin.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.lib.EventUtils;
import com.teldelin.gamesdk.activity.PayActivity;
import com.teldelin.gamesdk.jsbridge.JavaScriptObject;
import com.teldelin.gamesdk.utils.TouTiaoSdk;
import com.teldelin.gamesdk.utils.TrackSDK;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTest extends SdkTestCase {
    private final List<Integer> paid = new ArrayList<>();

    static String logIn(SdkTestCase t) {
        t.initSdk();
        // nanoTime gives each call a new user name on the shared server.
        String name = "pay" + System.nanoTime();
        String id = server.addUser(name, null, "secret1");
        Activity auth = t.openLogin(false);
        auth.findViewById(id(t, "btn_account_login")).performClick();
        ((TextView) auth.findViewById(id(t, "username"))).setText(name);
        ((TextView) auth.findViewById(id(t, "password"))).setText("secret1");
        auth.findViewById(id(t, "login_game")).performClick();
        await(() -> !t.calls.isEmpty());
        return id;
    }

    static int id(SdkTestCase t, String name) {
        return GameSdkUtils.getResourceId(t.app, "id", name);
    }

    private PayActivity pay(String sn) {
        // Map.of is immutable; the copy hands pay a mutable HashMap.
        HashMap<String, String> order = new HashMap<>(Map.of("subject", "60钻石", "total_fee", "600", "game_sn", sn,
                "game_param", "s1"));
        Game602SDK.getInstance().pay(game, order, paid::add);
        return launched(PayActivity.class);
    }

    static WebView web(Activity a) {
        return a.findViewById(GameSdkUtils.getResourceId(a, "id", "pay_web_view"));
    }

    static boolean follow(Activity a, String url) {
        return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
    }

    private static JavaScriptObject bridge(Activity a) {
        return (JavaScriptObject) shadowOf(web(a)).getJavascriptInterface("AndroidObject");
    }

    @Test
    public void pageCallOfPaySuccessReachesTheGameAndClosesThePage() throws Exception {
        String userId = logIn(this);
        PayActivity a = pay("G-1");
        assertEquals("G-1", TrackSDK.getInstance().getOrderId());
        assertEquals(600f, TrackSDK.getInstance().getCurrencyAmount(), 0f);
        assertEquals("60钻石", TouTiaoSdk.getTouTiaoSdk().getOrderId().get("subject"));
        String url = shadowOf(web(a)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://sdk.example/pay/index?"));
        String page;
        // Fetches the loaded URL from the fake server to check what the page would show.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // total_fee 600 is shown as ￥6.00, i.e. the fee is in cents, and the page calls the
        // bridge's paySuccess.
        assertTrue(page, page.contains("G-1") && page.contains("￥6.00") && page.contains("AndroidObject.paySuccess()"));
        List<Map<String, String>> pages = server.requests("pay/index");
        Map<String, String> asked = pages.get(pages.size() - 1);
        assertEquals(server.loginToken(userId), asked.get("login_token"));
        assertEquals("s1", asked.get("game_param"));
        // Lets pending work run, then proves loading the page alone pays nothing and keeps it
        // open.
        await(() -> true);
        assertTrue(paid.isEmpty());
        assertFalse(a.isFinishing());
        bridge(a).paySuccess();
        await(() -> !paid.isEmpty());
        assertEquals(List.of(1), paid);
        assertTrue(a.isFinishing());
    }

    @Test
    public void paySuccessV2ReportsTheWalletToBothTrackersAndClosingPaysNothing() {
        logIn(this);
        PayActivity a = pay("G-2");
        // A wallet-scheme URL is handled by the client, returning true and starting an intent
        // carrying that exact URL.
        assertTrue(follow(a, "alipays://platformapi/startapp?x=1"));
        Intent wallet = shadowOf(app).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?x=1", wallet.getDataString());
        bridge(a).paySuccess_V2();
        await(() -> !paid.isEmpty());
        assertEquals(List.of(1), paid);
        assertTrue(a.isFinishing());
        // Both tracker event lists must record order G-2 with amount 6.0 derived from 600 cents.
        assertTrue(Tracking.events.contains("payment:G-2:CNY:SDK602:6.0"));
        assertTrue(EventUtils.events.contains("purchase::60钻石:G-2:1:alipays:CNY:true:6"));
        PayActivity closed = pay("G-3");
        // The close URL finishes the page; paid still holds only the earlier 1, so closing reports
        // no payment.
        assertTrue(follow(closed, "http://sdk.example/uuuo_close"));
        assertTrue(closed.isFinishing());
        await(() -> true);
        assertEquals(List.of(1), paid);
    }

    @Test
    public void payWithoutLoginAsksForLoginAndOpensNothing() {
        initSdk();
        // Without login, pay toasts, opens nothing and records no order id.
        Game602SDK.getInstance().pay(game, new HashMap<>(Map.of("subject", "x", "total_fee", "600", "game_sn", "G-3")),
                paid::add);
        assertEquals("请先登录！", lastToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(TrackSDK.getInstance().getOrderId());
    }
}
