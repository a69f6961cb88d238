/*
 * Provides the shared Robolectric fixture for the SDK's tests. One SdkServer is started lazily and
 * kept in a static field. Before each test, the fixture nulls the SDK's singleton instance fields
 * by reflection, zeroes AccountManager's timestamps and flags, points the database directory at
 * the app's external files folder, and builds a fresh game Activity. Subclasses call initSdk
 * before login flows and openLogin to start Game602SDK.login and open the AuthActivity it
 * launched. await pumps the main looper while the server answers on its own threads. The calls
 * list gathers login callbacks for one test instance.
 */
package com.teldelin.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.teldelin.gamesdk.open.UGameOrientation;
import com.teldelin.gamesdk.open.UGameState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Base of the SDK's tests: one stand-in server per sandbox, the SDK's static state reset before each
 * test, and helpers to wait for the server's answers and to open the screens the SDK starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Static, so every test in the run shares one server and its request log; tests therefore take
     * a request count first and wait for it to grow, rather than expecting absolute counts.
     */
    protected static SdkServer server;
    protected Application app;
    protected Activity game;
    /** Every callback the login listener heard: "state|msg|data". */
    protected final List<String> calls = new ArrayList<>();

    @Before
    public void resetSdk() throws Exception {
        // Only the first test to run starts the server; later tests reuse it.
        if (server == null) {
            server = SdkServer.start();
        }
        app = RuntimeEnvironment.getApplication();
        // Reflection is used because these fields are set through getDeclaredField with
        // setAccessible. Nulling them keeps objects built in an earlier test from being the ones
        // the next test reads.
        setStatic(Game602SDK.class, "instance", null);
        setStatic(com.teldelin.gamesdk.channel.UserHistoryDao.class, "instance", null);
        setStatic(com.teldelin.gamesdk.channel.ConfigManager.class, "instance", null);
        setStatic(com.teldelin.gamesdk.utils.TrackSDK.class, "instance", null);
        setStatic(com.lib.csmaster.sdk.CSMasterSDK.class, "instance", null);
        for (String f : new String[]{"lastAccountLoginTime", "lastPostTime", "lastGuestLoginTime", "lastCodeLoginTime",
                "lastMobileLoginTime", "lastTokenLoginTime"}) {
            // Field.set unboxes into the field's own type, so the value is passed as a Long (0L);
            // an Integer 0 would be refused for a long field with IllegalArgumentException.
            setStatic(AccountManager.class, f, 0L);
        }
        setStatic(AccountManager.class, "heartbeatStarted", false);
        setStatic(AccountManager.class, "loginToken", null);
        GameSdkUtils.dbDir = app.getExternalFilesDir(null).getAbsolutePath() + "/uuuo_sdk";
        GameSdkUtils.autoLoginCancelled = false;
        GameSdkUtils.webBackEnabled = false;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs the activity through create, start and resume, so it is ready to pass to
        // the SDK as the game.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Passing null as the target only works for static fields. A misspelt name throws
     * NoSuchFieldException, which fails the calling test.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while the server answers on its threads. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time. fail throws an AssertionError, which is
        // what ends the loop on timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // idle runs the tasks queued on the main looper, so callbacks that background threads
            // posted there are delivered. The short sleep lets the server threads make progress
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle after the condition holds runs tasks queued alongside the one that satisfied
        // it, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the looper's clock, so delayed tasks due within the given time run without
        // really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Initialises the SDK from the game activity and waits for the statistics to be reported. */
    protected void initSdk() {
        final List<String> init = new ArrayList<>();
        // The callback must fire before initSDK returns, because the next line asserts on it at
        // once.
        Game602SDK.getInstance().initSDK(game, "", UGameOrientation.PORTRAIT,
                (state, msg, data) -> init.add(state + "|" + msg));
        assertEquals(List.of(UGameState.SUCCESS + "|初始化成功"), init);
        // The report count is taken first because the server is shared, so only growth shows that
        // this init reported.
        int reports = server.requests("api/statistic/report").size();
        await(() -> server.requests("api/statistic/report").size() > reports);
    }

    /** Calls Game602SDK.login and opens the screen it starts. */
    protected com.teldelin.gamesdk.activity.AuthActivity openLogin(boolean fastLogin) {
        Game602SDK.getInstance().login(game, fastLogin, (state, msg, data) -> calls.add(state + "|" + msg + "|" + data));
        return launched(com.teldelin.gamesdk.activity.AuthActivity.class);
    }

    /** Opens the next activity that was started, which must be of the given class. */
    protected <T extends Activity> T launched(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be opened by launched only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the started intent, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String lastToast() {
        // Gives null when no toast was shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void clearToasts() {
        ShadowToast.reset();
    }

}
