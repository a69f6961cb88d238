/*
 * Exercises the login screen against the fake server: auto login with a stored token, account and
 * password login, SMS-code login, refused storage permission and the account history drop-down.
 * Helpers resolve view ids by name at runtime so find works on an Activity or any View root, and
 * click idles the main looper so posted work runs before the assertion that follows. store seeds
 * both the server user and the local history DAO, letting a test choose a valid or refused token.
 * loggedIn checks the single callback entry and clears calls, so one test can log in several
 * times.
 */
package com.teldelin.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelin.gamesdk.activity.AuthActivity;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.entity.account.AccountType;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class LoginTest extends SdkTestCase {
    /**
     * Expected password-field text whenever a remembered account is filled in instead of a typed
     * password.
     */
    private static final String MARK = "~~*$$*~~";

    private View find(Object root, String id) {
        int res = GameSdkUtils.getResourceId(app, "id", id);
        // Any root that is neither an Activity nor a View fails the cast.
        return root instanceof Activity ? ((Activity) root).findViewById(res) : ((View) root).findViewById(res);
    }

    private String text(Object root, String id) {
        View v = find(root, id);
        // A view that does not exist yet reads as "", so awaits can poll for it without failing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private void set(Object root, String id, String value) {
        ((TextView) find(root, id)).setText(value);
    }

    private void click(Object root, String id) {
        // performClick returns false when no listener is attached; the id is the failure message.
        assertTrue(id, find(root, id).performClick());
        idleFor(0);
    }

    private int count(String path) {
        return server.requests(path).size();
    }

    private Map<String, String> last(String path) {
        List<Map<String, String>> r = server.requests(path);
        return r.get(r.size() - 1);
    }

    private String store(String name, String token) {
        String id = server.addUser(name, null, "secret99");
        UserHistoryDao.getInstance(app).insertUser(new AccountType(id, name, "", AccountType.ACCOUNT,
                token == null ? server.loginToken(id) : token));
        return id;
    }

    private void loggedIn(AuthActivity auth) {
        await(() -> !calls.isEmpty());
        // The callback must have fired exactly once, as status|message|session token.
        assertEquals(List.of("1|登录成功|" + Game602SDK.getInstance().getSessionToken()), calls);
        assertTrue(auth.isFinishing());
        calls.clear();
    }

    private ListView dropDown(AuthActivity auth) {
        click(auth, "username_more");
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void autoLoginAfterTwoSecondsStartsTheHeartbeat() {
        // Seeded play-time values that the heartbeat request is expected to carry back, checked at
        // the end.
        SharedPreferencesUtils.setString(app, "total_time", "3");
        SharedPreferencesUtils.setString(app, "last_client_time", "1700000000");
        initSdk();
        String id = store("login01", null);
        int tokenLogins = count("api/user/tokenLogin");
        AuthActivity auth = openLogin(true);
        assertEquals("\u6b63\u5728\u767b\u5f55  login01", text(auth, "username"));
        // At 1900 ms no token login has been sent yet; the next 100 ms reach the two-second mark
        // that triggers it.
        idleFor(1900);
        assertEquals(tokenLogins, count("api/user/tokenLogin"));
        idleFor(100);
        loggedIn(auth);
        assertEquals(server.loginToken(id), last("api/user/tokenLogin").get("login_token"));
        await(() -> server.requests("api/user/playTime").stream()
                .anyMatch(m -> server.loginToken(id).equals(m.get("login_token")) && "3".equals(m.get("total_time"))));
    }

    @Test
    public void changeAccountStopsAutoLoginAndARefusedTokenIsCleared() {
        initSdk();
        String id = store("login02", "stale");
        int tokenLogins = count("api/user/tokenLogin");
        AuthActivity auth = openLogin(true);
        click(auth, "change_username");
        // Well past the two seconds, so no token login proves the change-account click cancelled
        // the timer.
        idleFor(3000);
        assertEquals("login02", text(auth, "username"));
        assertEquals(MARK, text(auth, "password"));
        assertEquals(tokenLogins, count("api/user/tokenLogin"));

        AuthActivity again = openLogin(true);
        idleFor(2000);
        // The refused token sends the screen back to manual login, which shows the es_mobile view.
        await(() -> find(again, "es_mobile") != null);
        assertEquals("登录已失效，请重新登录", lastToast());
        // The refused ticket is cleared to "" and the password field emptied, while the username
        // stays.
        assertEquals("", UserHistoryDao.getInstance(app).getTicket(id));
        assertEquals("login02", text(again, "username"));
        assertEquals("", text(again, "password"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void passwordLoginChecksInputAndListsTheAccountFirst() {
        initSdk();
        server.addUser("login03", null, "secret99");
        server.addUser("login04", "13500000004", "secret44");
        AuthActivity auth = openLogin(true);
        click(auth, "btn_account_login");
        int logins = count("api/user/passwordLogin");
        // Each row is username, password and the expected toast; none of them may reach
        // passwordLogin.
        String[][] bad = {{"", "secret99", "\u5e10\u53f7\u6216\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a!"}, {"login03", "", "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a"},
                {"login03", "12345", "\u5bc6\u7801\u4e0d\u80fd\u4f4e\u4e8e6\u4f4d\uff01"}};
        for (String[] c : bad) {
            set(auth, "username", c[0]);
            set(auth, "password", c[1]);
            click(auth, "login_game");
            assertEquals(c[2], lastToast());
        }
        assertEquals(logins, count("api/user/passwordLogin"));
        set(auth, "password", "wrong99");
        click(auth, "login_game");
        // Awaited because a wrong password is only refused after the server round trip.
        await(() -> "账号或密码错误".equals(lastToast()));
        assertTrue(calls.isEmpty());
        set(auth, "password", "secret99");
        click(auth, "login_game");
        loggedIn(auth);

        // Reopening fills the last account with the mark instead of its password.
        auth = openLogin(false);
        assertEquals("login03", text(auth, "username"));
        assertEquals(MARK, text(auth, "password"));
        set(auth, "username", "13500000004");
        set(auth, "password", "secret44");
        click(auth, "login_game");
        loggedIn(auth);
        auth = openLogin(false);
        ListView list = dropDown(auth);
        assertEquals(2, list.getAdapter().getCount());
        // The drop-down lists the most recent login first: login04, then login03.
        assertEquals("login04", text(list.getAdapter().getView(0, null, list), "username"));
        assertEquals("login03", text(list.getAdapter().getView(1, null, list), "username"));
        assertEquals("示例游戏", UserHistoryDao.getInstance(app).getAllUsers().get(1).gameName);
    }

    @Test
    public void smsCodeCountsDownLogsInAndANewNumberSetsAPassword() {
        initSdk();
        server.addUser(null, "13500000001", "secret99");
        AuthActivity auth = openLogin(true);
        click(auth, "btn_phone_login");
        int sent = count("api/sms/send");
        set(auth, "telephone", "1350000");
        click(auth, "get_auth_code");
        assertEquals("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e!", lastToast());
        assertEquals(sent, count("api/sms/send"));
        set(auth, "telephone", "13500000001");
        click(auth, "get_auth_code");
        // After sending, the button is disabled and counts down, one second per tick, from 60 to
        // 59 after 1000 ms.
        assertEquals("\u91cd\u53d1(60s)", text(auth, "get_auth_code"));
        assertFalse(find(auth, "get_auth_code").isEnabled());
        await(() -> "验证码发送成功,请注意查收".equals(lastToast()));
        idleFor(1000);
        assertEquals("\u91cd\u53d1(59s)", text(auth, "get_auth_code"));
        // Sixty more seconds run the countdown out, restoring the original label and enabling the
        // button again.
        idleFor(60000);
        assertEquals("\u83b7\u53d6\u9a8c\u8bc1\u7801", text(auth, "get_auth_code"));
        assertTrue(find(auth, "get_auth_code").isEnabled());
        set(auth, "auth_code", server.smsCode("13500000001"));
        click(auth, "login_game");
        loggedIn(auth);

        AuthActivity fresh = openLogin(false);
        click(fresh, "telephone_login");
        set(fresh, "telephone", "13500000002");
        click(fresh, "get_auth_code");
        await(() -> server.smsCode("13500000002") != null && "验证码发送成功,请注意查收".equals(lastToast()));
        set(fresh, "auth_code", server.smsCode("13500000002"));
        click(fresh, "login_game");
        // A number with no account lands on the set-password view instead of finishing login.
        await(() -> find(fresh, "lin_set_password") != null);
        assertTrue(calls.isEmpty());
        set(fresh, "password", "secret77");
        click(fresh, "lin_set_password");
        loggedIn(fresh);
        assertEquals("secret77", last("api/user/setPassword").get("password"));
    }

    @Test
    public void failsBeforeInitAndWithoutStoragePermission() {
        // Called before initSdk, login reports status 0 and starts no activity.
        Game602SDK.getInstance().login(game, true, (s, m, d) -> calls.add(s + "|" + m));
        assertEquals(List.of("0|SDK还未初始化"), calls);
        assertNull(shadowOf(app).getNextStartedActivity());
        calls.clear();
        initSdk();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AuthActivity auth = openLogin(true);
        ShadowActivity.PermissionsRequest asked = shadowOf(auth).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED for both requested permissions.
        auth.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals(List.of("0|权限被拒绝|"), calls);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void historyPicksUsesTheStoredTokenAndDeletes() {
        initSdk();
        String first = store("login05", null);
        String second = store("login06", null);
        AuthActivity auth = openLogin(false);
        ListView list = dropDown(auth);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's order is not relied on; the row holding login05 is located first.
        int pick = text(list.getAdapter().getView(0, null, list), "username").equals("login05") ? 0 : 1;
        shadowOf(list).performItemClick(pick);
        assertEquals("login05", text(auth, "username"));
        assertEquals(MARK, text(auth, "password"));
        click(auth, "login_game");
        loggedIn(auth);
        // Picking a history row logs in with that account's stored token rather than a password.
        assertEquals(server.loginToken(first), last("api/user/tokenLogin").get("login_token"));

        auth = openLogin(false);
        list = dropDown(auth);
        // After login05 logged in last, login06 is expected in row 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("login06", text(row, "username"));
        click(row, "remove_username");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("login06", text(dialog, "bind_username"));
        click(dialog, "bind_confirm");
        // Confirming the dialog removes login06 from the DAO and the reopened list shrinks to one
        // row.
        assertFalse(UserHistoryDao.getInstance(app).hasUser(second));
        assertEquals(1, dropDown(auth).getAdapter().getCount());
    }
}
