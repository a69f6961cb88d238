/*
 * Robolectric tests of the CSMasterSDK adapter driving the Game602SDK screens against the test
 * server: login, pay, quit and account switching. Each callback result, and each quit or cancel,
 * is appended to got as one line of text, so every test can compare the exact sequence of
 * outcomes. login() is the shared first step of most tests. switchAccount walks from the float
 * icon through the menu and account centre to log in as another user.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.SdkTestCase;
import com.teldelin.gamesdk.activity.AuthActivity;
import com.teldelin.gamesdk.activity.FloatMenuActivity;
import com.teldelin.gamesdk.activity.Mine2Activity;
import com.teldelin.gamesdk.activity.PayActivity;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.jsbridge.JavaScriptObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CSMasterSDKTest extends SdkTestCase {
    /**
     * The adapter is a singleton, so a listener set earlier in a test stays in effect for the
     * calls after it.
     */
    private final CSMasterSDK sdk = CSMasterSDK.getInstance();
    /**
     * Each entry is a tag followed by a result: an order id, uid/username, or the error's text.
     */
    private final List<String> got = new ArrayList<>();

    private <T> CSMasterCallBack<T> record(String tag) {
        return new CSMasterCallBack<T>() {
            @Override
            public void onSuccess(T r) {
                // A Bundle result is a payment and is recorded by its key_order_id. Any other
                // result is cast to CSMasterGotUserInfo and recorded as uid/username, for example
                // login 7/guest.
                got.add(tag + " " + (r instanceof Bundle ? ((Bundle) r).getString("key_order_id")
                        : ((CSMasterGotUserInfo) r).getUid() + "/" + ((CSMasterGotUserInfo) r).getUserName()));
            }

            @Override
            public void onFailed(CSMasterErrorInfo e) {
                // The error's toString is compared in the tests with text such as -100103:登录失败.
                got.add(tag + " " + e);
            }
        };
    }

    private final CSMasterQuitCallBack quit = new CSMasterQuitCallBack() {
        public void quit() {
            got.add("quit");
        }

        public void cancel() {
            got.add("cancel");
        }
    };

    private View view(Activity a, String id) {
        // Ids are resolved by name against the application's resources, the same lookup the SDK's
        // own views use.
        return a.findViewById(GameSdkUtils.getResourceId(app, "id", id));
    }

    private String text(Activity a, String id) {
        View v = view(a, id);
        // A view not yet on screen reads as "", so an await on non-empty text keeps waiting
        // instead of failing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Starts the adapter as a game does and registers through the login screen; returns the account name. */
    private String login() {
        // The count is taken first so that the wait below needs a report sent after this point.
        int reports = server.requests("api/statistic/report").size();
        sdk.onCreate(game);
        sdk.initGameActivity(game);
        // Login starts only after start-up has sent a new report to the server.
        await(() -> server.requests("api/statistic/report").size() > reports);
        sdk.login(game, record("login"));
        AuthActivity auth = launched(AuthActivity.class);
        // The login screen must be locked to sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, auth.getRequestedOrientation());
        // The account field is filled in asynchronously and is read once it has text.
        await(() -> !text(auth, "account").isEmpty());
        String name = text(auth, "account");
        // The first tap must make tvAccount end with the account name.
        view(auth, "register").performClick();
        await(() -> text(auth, "tvAccount").endsWith(name));
        // The second tap must lead to a callback being recorded in got.
        view(auth, "register").performClick();
        await(() -> !got.isEmpty());
        return name;
    }

    /**
     * Every field is fixed except the amount: "6" is expected as total_fee=600.0 on the pay page,
     * and "0" as a failed order.
     */
    private static CSMasterCpPayInfo item(String amount) {
        CSMasterCpPayInfo info = new CSMasterCpPayInfo();
        info.setProductId("p60");
        info.setProductName("60钻石");
        info.setAmount(amount);
        info.setExt("role=7");
        return info;
    }

    @Test
    public void loginResolvesTheUserThroughTheFrameworkAndShowsTheFloatIcon() {
        String name = login();
        String uid = Game602SDK.getInstance().getUserID();
        // Exactly one callback, carrying the uid the SDK now holds and the name just registered.
        assertEquals(List.of("login " + uid + "/" + name), got);
        List<Map<String, String>> asked = server.requests("api/user/session");
        // The last session request must carry the token the SDK now holds.
        assertEquals(Game602SDK.getInstance().getSessionToken(), asked.get(asked.size() - 1).get("session_token"));
        // After login the float icon is showing as a popup window.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void failedLoginsGive100103AndDropTheFloatIcon() {
        // Called without onCreate and initGameActivity in this test, login fails at once with
        // -100103.
        sdk.login(game, record("login"));
        assertEquals(List.of("login -100103:登录失败"), got);
        got.clear();
        login();
        got.clear();
        // With storage permissions denied, the denial reported to the login screen must fail the
        // login again and remove the float icon.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.login(game, record("login"));
        launched(AuthActivity.class).onRequestPermissionsResult(602, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("login -100103:登录失败"), got);
        assertNull(Game602SDK.getInstance().getFloatView());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void payOpensThePayPageForTheFrameworkOrderAndAnswersItsId() {
        login();
        got.clear();
        sdk.doPayBySDK(game, item("6"), record("pay"));
        PayActivity page = launched(PayActivity.class);
        WebView web = (WebView) view(page, "pay_web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        // Extracts the game_sn query value; for example, ...&game_sn=602_ab&x=1 gives 602_ab. With
        // no game_sn, replaceAll leaves the whole URL and the startsWith check fails.
        String order = url.replaceAll(".*[?&]game_sn=([^&]*).*", "$1");
        // The "6" amount must appear as total_fee=600.0, and ext role=7 must appear URL-encoded as
        // role%3D7.
        assertTrue(url, url.contains("total_fee=600.0") && url.contains("game_param=role%3D7") && order.startsWith("602_"));
        ((JavaScriptObject) shadowOf(web).getJavascriptInterface("AndroidObject")).paySuccess();
        // Runs pending main-looper work so anything paySuccess queued has happened before the
        // checks.
        idleFor(0);
        assertEquals(List.of("pay " + order), got);
        // A successful payment closes the pay page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedOrderGives100201WithoutAPayPage() {
        login();
        got.clear();
        // An amount of "0" fails the order with -100201, and no activity is started.
        sdk.doPayBySDK(game, item("0"), record("pay"));
        assertEquals(List.of("pay -100201:支付失败"), got);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void quitConfirmedInTheExitDialogQuits() {
        login();
        got.clear();
        sdk.quit(game, quit);
        // Confirming with btn_ok in the latest dialog must give quit and nothing else.
        ShadowDialog.getLatestDialog().findViewById(GameSdkUtils.getResourceId(app, "id", "btn_ok")).performClick();
        assertEquals(List.of("quit"), got);
    }

    @Test
    public void quitClosedOrLeftForTheSiteCancels() {
        login();
        got.clear();
        // Each button is tried on a fresh quit dialog, and each must give one cancel.
        for (String button : new String[]{"menu_close", "btn_cancel"}) {
            sdk.quit(game, quit);
            ShadowDialog.getLatestDialog().findViewById(GameSdkUtils.getResourceId(app, "id", button)).performClick();
        }
        assertEquals(List.of("cancel", "cancel"), got);
    }

    @Test
    public void switchingInTheAccountCentreTellsOnlyASetListenerOfTheNewAccount() {
        login();
        // addUser returns the new user's id, which the callbacks report as uid.
        String other = server.addUser("csm_other", null, "secret1");
        switchAccount("csm_other");
        // With no switch listener set, only the login callback reports the new account, as got's
        // second entry.
        await(() -> got.size() > 1);
        assertEquals("login " + other + "/csm_other", got.get(1));
        got.clear();
        sdk.setFloatViewSwitchAccountListener(game, record("switch"));
        String third = server.addUser("csm_third", null, "secret1");
        switchAccount("csm_third");
        await(() -> got.size() > 1);
        // Sorting keeps the check independent of the order in which the two callbacks arrive.
        got.sort(null);
        assertEquals(List.of("login " + third + "/csm_third", "switch " + third + "/csm_third"), got);
    }

    /** Opens the account centre from the float icon, taps 切换账号 and logs in as the given account. */
    private void switchAccount(String name) {
        View icon = shadowOf(app).getLatestPopupWindow().getContentView();
        // A down and an up at the same point form a tap, which must open FloatMenuActivity.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The first child of menu_pager is taken as the grid of menu items.
        GridView grid = (GridView) ((android.view.ViewGroup) view(launched(FloatMenuActivity.class), "menu_pager")).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Clicks the item whose uri is userCenter, which must open Mine2Activity.
            if ("userCenter".equals(((MenuItem) grid.getAdapter().getItem(i)).getUri())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // The switch button must lead to the login screen, where the name and password are typed.
        view(launched(Mine2Activity.class), "btn_switch_login").performClick();
        AuthActivity auth = launched(AuthActivity.class);
        ((TextView) view(auth, "username")).setText(name);
        ((TextView) view(auth, "password")).setText("secret1");
        view(auth, "login_game").performClick();
    }
}
