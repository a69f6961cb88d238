/*
 * Runs the SDK's customer-service screen, exit dialog, analytics and play-time reporting, and
 * crash handler end to end against SdkServer, checking toasts, clipboard contents, started intents
 * and recorded callbacks. Screens are opened through Robolectric, and their views are found by
 * resource name through GameSdkUtils.getResourceId. The heard list collects exit and pay callbacks
 * in order. register and pay are multi-step flows that later assertions rely on: register creates
 * and logs in a new account and returns its user id, and pay completes one web payment through the
 * JavaScript bridge.
 */
package com.teldelin.gamesdk;

import static com.teldelin.gamesdk.utils.SharedPreferencesUtils.getString;
import static com.teldelin.gamesdk.utils.SharedPreferencesUtils.setString;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.*;

import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;
import com.teldelin.gamesdk.activity.*;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.jsbridge.JavaScriptObject;
import com.teldelin.gamesdk.timer.PlayTimeTracker;
import com.teldelin.gamesdk.utils.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.nio.file.Files;
import java.util.*;

public class ServiceExitTest extends SdkTestCase {
    private final List<Object> heard = new ArrayList<>();

    private static Game602SDK sdk() {
        return Game602SDK.getInstance();
    }

    private int id(String type, String name) {
        return GameSdkUtils.getResourceId(app, type, name);
    }

    private TextView v(Activity a, String name) {
        return a.findViewById(id("id", name));
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private String register() {
        initSdk();
        Activity auth = openLogin(false);
        // Waits until the login screen has filled in an account name. The first click on register
        // then moves to a screen with tvAccount, and the second click on the same id completes the
        // registration.
        await(() -> v(auth, "account").length() > 0);
        v(auth, "register").performClick();
        await(() -> v(auth, "tvAccount") != null);
        v(auth, "register").performClick();
        return sdk().getUserID();
    }

    private Activity open() {
        return Robolectric.buildActivity(CusServicesActivity.class).setup().get();
    }

    @Test
    public void customerService() {
        initSdk();
        var cache = ConfigManager.getInstance().getCache();
        await(() -> !cache.isEmpty());
        // With the wechat entry blanked, the screen still shows and copies uuuoyx, as the
        // assertions below require.
        cache.put("wechat", "");
        Activity cs = open();
        assertEquals("公众号:uuuoyx 4000123456 9:00-21:00",
                v(cs, "wexin").getText() + " " + v(cs, "cs_tele").getText() + " " + v(cs, "tv_service_time").getText());
        v(cs, "btn_focus_us").performClick();
        assertEquals("未安装微信", lastToast());
        var wx = new ComponentName("com.tencent.mm", "LauncherUI");
        var main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a LAUNCHER-category main activity for com.tencent.mm makes WeChat count as
        // installed, so the second click copies the account name and starts that activity instead
        // of toasting.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wx);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wx, main);
        v(cs, "btn_focus_us").performClick();
        assertEquals(app.getString(id("string", "copy_wechat")), lastToast());
        assertEquals("uuuoyx", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(wx, next().getComponent());

        v(cs, "cs_tele").performClick();
        var asked = shadowOf(cs).getLastRequestedPermission();
        // Drops the request intent from the queue; without this, the assertNull below would see
        // it.
        next(); // the permission request
        // -1 is PackageManager.PERMISSION_DENIED, so the screen must toast and start no dial
        // intent.
        cs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals("权限被拒绝", lastToast());
        assertNull(next());
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        v(cs, "cs_tele").performClick();
        assertEquals("tel:4000123456", next().getDataString());

        // Emptying the cache makes a newly opened screen show no phone number and fetch
        // api/game/settings exactly once more, counted from the value taken before it opens.
        cache.clear();
        int loads = server.requests("api/game/settings").size();
        cs = open();
        assertEquals(0, v(cs, "cs_tele").length());
        await(() -> !cache.isEmpty());
        assertEquals(loads + 1, server.requests("api/game/settings").size());
    }

    private Dialog exit(String button) {
        // Each exit opens a new dialog; the listener records "state|msg" for whichever button is
        // clicked.
        sdk().exitGame(game, (s, m, d) -> heard.add(s + "|" + m));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id("id", button)).performClick();
        return d;
    }

    @Test
    public void exitDialog() {
        initSdk();
        // Waits until the config pair points at an image ending in loading.png, so the dialog has
        // a picture to load.
        await(() -> ("" + ConfigManager.getInstance().getPair().getKey()).endsWith("loading.png"));
        var d = exit("image_content");
        assertEquals(id("style", "uuuo_alert_dialog"), ((ContextThemeWrapper) d.getContext()).getThemeResId());
        ImageView image = d.findViewById(id("id", "image_content"));
        // The dialog's image counts as loaded once it holds a decoded bitmap 16 pixels wide.
        await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
        assertEquals("http://sdk.example/activity/index", next().getDataString());

        // The three buttons give, in order, state 2 (cancel), state 0 (official site, which opens
        // the h5 page), and state 1 (confirm exit, which unregisters one broadcast receiver).
        exit("menu_close");
        exit("btn_cancel");
        assertEquals("http://mobile.gameportal.example/h5", next().getDataString());
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        exit("btn_ok");
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
        assertEquals(List.of("2|用户取消操作", "0|用户点击官网", "1|用户确认退出"), heard);
    }

    private void pay() {
        int paid = heard.size();
        // Map.of gives an immutable map, so it is wrapped in a HashMap. game_sn uses the callback
        // count, so the first pay sends G0 and each later one a new number.
        sdk().pay(game, new HashMap<>(Map.of("subject", "gem", "total_fee", "1999", "game_sn", "G" + paid)), heard::add);
        WebView page = launched(PayActivity.class).findViewById(id("id", "pay_web_view"));
        ((JavaScriptObject) shadowOf(page).getJavascriptInterface("AndroidObject")).paySuccess_V2();
        await(() -> heard.size() > paid);
    }

    private boolean played(String user, Runnable tracker) throws Exception {
        ((Game602Application) app).getExecutorService().submit(tracker).get();
        // The expected post joins the stored total_time and last_client_time, read after the run,
        // with the user's token. played is true if any playTime request ever carried that same
        // combination.
        String report = getString(app, "total_time") + getString(app, "last_client_time") + server.loginToken(user);
        return server.requests("api/user/playTime").stream()
                .anyMatch(p -> report.equals(p.get("total_time") + p.get("last_client_time") + p.get("login_token")));
    }

    @Test
    public void analyticsAndPlayTime() throws Exception {
        // Marks the heartbeat as already started before the account is created.
        setStatic(AccountManager.class, "heartbeatStarted", true);
        String user = register();
        assertTrue(Tracking.events.containsAll(List.of("register:" + user, "login:" + user)));
        assertEquals("register:mobile:true", last(EventUtils.events));
        sdk().pause(game);
        assertEquals("pause:Activity", last(TeaAgent.events));
        sdk().resume(game);
        assertEquals("resume:Activity", last(TeaAgent.events));

        setString(app, "total_time", "3");
        setString(app, "last_client_time", "99");
        assertTrue(played(user, new PlayTimeTracker(app)));
        setString(app, "total_time", "5");
        var tracker = new PlayTimeTracker(app);
        // A fresh tracker's first run leaves total_time at 5 with no matching post. Runs 1 to 4
        // store 1, 2, 3 and 4. The run that stores 5 again is the only one whose values match a
        // playTime post.
        for (int run = 0; run <= 5; run++) {
            assertEquals(run == 5, played(user, tracker));
            assertEquals(run == 0 ? "5" : "" + run, getString(app, "total_time"));
        }

        pay();
        // A total_fee of "1999" is reported as 19.99 to Tracking and as 19 to EventUtils.
        assertEquals("payment:G0:CNY:SDK602:19.99", last(Tracking.events));
        assertEquals("purchase::gem:G0:1:web:CNY:true:19", last(EventUtils.events));
        // Switches the manifest game id to 205 and re-initialises; the next payment then adds no
        // Tracking event.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UGAME_GAME_ID", "205");
        sdk().initSDK(game, "", null, null);
        int reported = Tracking.events.size();
        pay();
        assertEquals(reported, Tracking.events.size());
    }

    @Test
    public void crashHandler() throws Exception {
        // The application installed CrashHandler as the default handler before the test body ran.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> heard.add(e.getMessage()));
        try {
            // Re-running onCreate installs CrashHandler again over the recording handler. The
            // result shows it both writes crash.log and still passes the exception to the handler
            // set before it.
            app.onCreate();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join();
        } finally {
            // Restores the default handler even when the test fails, so later tests keep
            // CrashHandler installed.
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(app);
        }
        assertEquals(List.of("boom"), heard);
        var log = Files.readString(app.getFilesDir().toPath().resolve("crash.log"));
        assertTrue(log, log.contains("IllegalStateException: boom"));
    }
}
