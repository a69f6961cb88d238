/*
 * Checks SDK start-up from the host's side. An init with channel code "1001#7" reports statistics
 * and posts an install carrying the resolved ids, and the channel is kept. Logging in right after
 * init leaves no loading dialog showing. A manifest without UGAME_GAME_ID makes init fail at once.
 * The application's own start logs a TeaAgent init built from manifest values.
 */
package com.teldelin.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ss.android.common.applog.TeaAgent;
import com.teldelin.gamesdk.activity.AuthActivity;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.jsbridge.JniObject;
import com.teldelin.gamesdk.open.UGameOrientation;
import com.teldelin.gamesdk.open.UGameState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends SdkTestCase {

    @Test
    public void initSdkReportsSignedStatisticsAndKeepsTheResolvedChannel() throws Exception {
        int reports = server.requests("api/statistic/report").size();
        // The channel "1001#7" yields 1001 as gameid and uid and 7 as suid in the install post,
        // while getChannel and the channel info keep the whole string.
        Game602SDK.getInstance().initSDK(game, "1001#7", UGameOrientation.PORTRAIT, (s, m, d) -> calls.add(s + "|" + m));
        assertEquals(List.of(UGameState.SUCCESS + "|初始化成功"), calls);
        // Waits for all three results at once: a new statistics report, a filled config cache and
        // a non-empty config pair.
        await(() -> server.requests("api/statistic/report").size() > reports
                && !ConfigManager.getInstance().getCache().isEmpty()
                && !ConfigManager.getInstance().getPair().getKey().isEmpty());

        List<Map<String, String>> posted = server.requests("api/statistic/install");
        Map<String, String> install = posted.get(posted.size() - 1);
        assertEquals("1001", install.get("gameid"));
        assertEquals("1001", install.get("uid"));
        assertEquals("7", install.get("suid"));
        assertEquals("示例游戏", install.get("gameName"));
        // The signature is checked only for length, 32 characters.
        assertEquals(64 / 2, install.get("signature").length());
        assertEquals("1001#7", Game602SDK.getInstance().getChannelInfo(game).getChannelCode());
        assertEquals("1001#7", Game602SDK.getInstance().getChannel());
        assertTrue(ConfigManager.getInstance().getPair().getKey().startsWith("http://sdk.example/"));
    }

    @Test
    public void loginRightAfterInitLeavesNoLoadingDialogShowing() {
        int reports = server.requests("api/statistic/report").size();
        // No init callback is awaited; login starts straight away, which is the situation this
        // test covers.
        Game602SDK.getInstance().initSDK(game, "", UGameOrientation.PORTRAIT, (s, m, d) -> { });
        AuthActivity auth = openLogin(true);
        await(() -> ((TextView) auth.findViewById(PayTest.id(this, "account"))).length() > 0);
        auth.findViewById(PayTest.id(this, "register")).performClick();
        await(() -> auth.findViewById(PayTest.id(this, "tvAccount")) != null);
        auth.findViewById(PayTest.id(this, "register")).performClick();
        // Waits for both the login callback and a fresh report before counting dialogs.
        await(() -> !calls.isEmpty() && server.requests("api/statistic/report").size() > reports);
        // Counts every dialog shown during the test that is still showing; any left over would
        // fail the test.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void initSdkFailsWithoutAGameId() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        android.content.pm.PackageInfo info = pm.getInternalMutablePackageInfo(app.getPackageName());
        // The package info is mutable in Robolectric, so removing the key changes what initSDK
        // reads; initSDK then fails synchronously with the message asserted below.
        info.applicationInfo.metaData.remove("UGAME_GAME_ID");
        Game602SDK.getInstance().initSDK(game, "", UGameOrientation.PORTRAIT, (s, m, d) -> calls.add(s + "|" + m));
        assertEquals(List.of(UGameState.FAIL + "|游戏ID 或 名称获取失败"), calls);
    }

    @Test
    public void applicationStartsAnalyticsFromTheManifest() {
        // The event list is passed as the failure message, so a mismatch shows what was logged.
        assertTrue(TeaAgent.events.toString(), TeaAgent.events.contains("init:demo_game:game602:164123"));
    }
}
