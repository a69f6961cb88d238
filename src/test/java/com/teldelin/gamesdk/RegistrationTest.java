/*
 * Covers quick registration, the registration input rules and links, and guest play followed by
 * binding or keeping a phone. The static helpers resolve ids through
 * RuntimeEnvironment.getApplication, so they need no test instance. guestAutoLogin plays once as a
 * guest, and nextGuestLogin reopens login with auto login and waits for the BindDialog that
 * dialog() reads. Each test counts callback entries in calls to tell which path finished login.
 */
package com.teldelin.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldelin.gamesdk.activity.AuthActivity;
import com.teldelin.gamesdk.activity.WebFullActivity;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.entity.account.UserInfo;
import com.teldelin.gamesdk.view.BindDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RegistrationTest extends SdkTestCase {

    private static View find(Object root, String id) {
        int res = GameSdkUtils.getResourceId(RuntimeEnvironment.getApplication(), "id", id);
        return root instanceof Activity ? ((Activity) root).findViewById(res) : ((View) root).findViewById(res);
    }

    private static String text(Object root, String id) {
        View v = find(root, id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static void set(Object root, String id, String value) {
        ((TextView) find(root, id)).setText(value);
    }

    private static void click(Object root, String id) {
        assertTrue(id, find(root, id).performClick());
        idleFor(0);
    }

    private static int count(String path) {
        return server.requests(path).size();
    }

    @Test
    public void quickRegistrationShowsTheCredentialsSavesAScreenshotAndLogsIn() {
        initSdk();
        AuthActivity auth = openLogin(true);
        // The suggested account arrives asynchronously, so the test waits for it.
        await(() -> !text(auth, "account").isEmpty());
        String account = text(auth, "account");
        String password = text(auth, "password");
        // The account is u plus seven characters from a-z and 2-9; the password is eight such
        // characters.
        assertTrue(account, account.matches("u[a-z2-9]{7}") && password.matches("[a-z2-9]{8}"));

        // The first register click logs in and shows the credentials; the second saves the
        // screenshot and finishes.
        click(auth, "register");
        await(() -> !text(auth, "tvAccount").isEmpty());
        assertEquals("\u8d26\u53f7\uff1a" + account, text(auth, "tvAccount"));
        assertEquals("\u5bc6\u7801\uff1a" + password, text(auth, "tvPassword"));
        List<Map<String, String>> sent = server.requests("api/user/accountLogin");
        assertEquals(account, sent.get(sent.size() - 1).get("user_name"));
        assertEquals(password, sent.get(sent.size() - 1).get("password"));

        click(auth, "register");
        File[] shots = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one non-empty image is expected in the app's external pictures directory.
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        assertEquals(List.of("1|登录成功|" + Game602SDK.getInstance().getSessionToken()), calls);
        assertTrue(auth.isFinishing());

        AuthActivity again = openLogin(false);
        click(again, "telephone_login");
        // Once a real account exists, the try-game link is hidden on the phone login screen.
        assertEquals(View.GONE, find(again, "txt_try_game").getVisibility());
    }

    @Test
    public void registrationRulesRefreshAndLinks() {
        // Counted before initSdk so the first suggestion is included: opening plus one refresh
        // gives suggested + 2.
        int suggested = count("api/user/suggestAccount");
        int logins = count("api/user/accountLogin");
        initSdk();
        AuthActivity auth = openLogin(true);
        await(() -> !text(auth, "account").isEmpty());
        String first = text(auth, "account");
        click(auth, "image_fast_reg");
        await(() -> !text(auth, "account").equals(first));
        String second = text(auth, "account");
        assertEquals(suggested + 2, count("api/user/suggestAccount"));

        // Each row is account, password and the expected toast; the first two are 5 and 17
        // characters long.
        String[][] rules = {{"abc12", "abcdef", "\u8d26\u53f7\u5e94\u4e3a6-16\u4f4d\u7684\u5b57\u6bcd\u548c\u6570\u5b57"},
                {"abcdefghijklmnopq", "abcdef", "\u8d26\u53f7\u5e94\u4e3a6-16\u4f4d\u7684\u5b57\u6bcd\u548c\u6570\u5b57"},
                {"abcdef", "abcdefghijklmnopq", "\u5bc6\u7801\u5e94\u4e3a6-16\u4f4d\u7684\u5b57\u6bcd\u6570\u5b57\u7b26\u53f7"}, {"12345678", "abcdef", "\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7eaf\u6570\u5b57"}};
        for (String[] rule : rules) {
            set(auth, "account", rule[0]);
            set(auth, "password", rule[1]);
            // Cleared so lastToast can only come from this click.
            clearToasts();
            click(auth, "register");
            assertEquals(rule[2], lastToast());
        }
        assertEquals(logins, count("api/user/accountLogin"));

        click(auth, "btn_account_login");
        click(auth, "forget_password");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebFullActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiUrls.forgetPasswordUrl, web.getStringExtra(GameSdkUtils.URL_KEY));
        assertEquals("\u627e\u56de\u5bc6\u7801", web.getStringExtra(GameSdkUtils.TITLE_KEY));
        click(auth, "user_regster");
        // Returning to registration keeps the second suggestion and asks for no new one, as the
        // final count shows.
        assertEquals(second, text(auth, "account"));
        click(auth, "btn_phone_login");
        click(auth, "regBtn");
        assertEquals(second, text(auth, "account"));
        assertEquals(suggested + 2, count("api/user/suggestAccount"));
    }

    /** Plays as a guest through "try game", then opens login again and waits for the bind dialog. */
    private AuthActivity guestAutoLogin() {
        initSdk();
        AuthActivity first = openLogin(true);
        click(first, "btn_phone_login");
        assertEquals(View.VISIBLE, find(first, "txt_try_game").getVisibility());
        click(first, "txt_try_game");
        await(() -> calls.size() == 1);
        assertTrue(calls.get(0), calls.get(0).startsWith("1|"));
        assertTrue(first.isFinishing());
        return nextGuestLogin();
    }

    private AuthActivity nextGuestLogin() {
        AuthActivity auth = openLogin(true);
        // Two seconds let auto login fire before waiting for the bind dialog.
        idleFor(2000);
        await(() -> ShadowDialog.getLatestDialog() instanceof BindDialog && ShadowDialog.getLatestDialog().isShowing());
        return auth;
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void guestBindsAPhoneAndSetsAPassword() {
        AuthActivity auth = guestAutoLogin();
        String userId = Game602SDK.getInstance().getUserID();
        // The guest is stored with account type "3"; after binding it becomes "1".
        assertEquals("3", UserHistoryDao.getInstance(app).getLastLoginUser().accountType);
        assertEquals(app.getString(GameSdkUtils.getResourceId(app, "string", "tryplay_hint")), text(dialog(), "bind_title"));
        assertEquals("\u7acb\u5373\u7ed1\u5b9a", text(dialog(), "bind_confirm"));
        assertEquals("\u7ee7\u7eed\u8bd5\u73a9", text(dialog(), "bind_cancel"));

        click(dialog(), "bind_confirm");
        assertEquals("\u624b\u673a\u53f7\u7ed1\u5b9a", text(auth, "telephone_login_title"));
        set(auth, "telephone", "13912340401");
        click(auth, "get_auth_code");
        assertFalse(find(auth, "get_auth_code").isEnabled());
        await(() -> server.smsCode("13912340401") != null && "验证码发送成功,请注意查收".equals(lastToast()));
        String code = server.smsCode("13912340401");
        set(auth, "auth_code", code.equals("111111") ? "222222" : "111111");
        click(auth, "login_game");
        await(() -> "验证码无效或已使用".equals(lastToast()));
        set(auth, "auth_code", code);
        click(auth, "login_game");
        await(() -> find(auth, "lin_set_password") != null);
        set(auth, "password", "secret99");
        click(auth, "lin_set_password");
        await(() -> calls.size() == 2);
        assertEquals("1|登录成功|" + Game602SDK.getInstance().getSessionToken(), calls.get(1));
        assertTrue(auth.isFinishing());
        UserInfo stored = UserHistoryDao.getInstance(app).getLastLoginUser();
        assertEquals("13912340401", stored.mobile);
        assertEquals("1", stored.accountType);
        // The bound account keeps the guest's user id, so its stored ticket is that user's login
        // token.
        assertEquals(server.loginToken(userId), stored.ticket);
        List<Map<String, String>> sent = server.requests("api/user/setPassword");
        assertEquals("secret99", sent.get(sent.size() - 1).get("password"));
    }

    @Test
    public void guestMayKeepPlayingOrMeetTheBoundPhonePopup() {
        AuthActivity auth = guestAutoLogin();
        click(dialog(), "bind_cancel");
        assertEquals(2, calls.size());
        assertTrue(auth.isFinishing());

        auth = nextGuestLogin();
        // Cancelling the dialog, like the cancel button, still completes login and adds a
        // callback.
        ShadowDialog.getLatestDialog().cancel();
        idleFor(0);
        assertEquals(3, calls.size());
        assertTrue(auth.isFinishing());

        auth = nextGuestLogin();
        click(dialog(), "bind_confirm");
        click(auth, "other_login");
        assertEquals(4, calls.size());

        auth = nextGuestLogin();
        click(dialog(), "bind_confirm");
        // This number already has an account, so binding it is expected to raise a popup.
        server.addUser(null, "13912340402", "other99");
        set(auth, "telephone", "13912340402");
        click(auth, "get_auth_code");
        await(() -> server.smsCode("13912340402") != null && "验证码发送成功,请注意查收".equals(lastToast()));
        set(auth, "auth_code", server.smsCode("13912340402"));
        click(auth, "login_game");
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup dims the window to alpha 0.2 and cancelling restores 1, without another
        // callback.
        assertEquals(0.2f, auth.getWindow().getAttributes().alpha, 0f);
        click(popup.getContentView(), "btn_cancel");
        assertFalse(popup.isShowing());
        assertEquals(1f, auth.getWindow().getAttributes().alpha, 0f);
        assertEquals(4, calls.size());
        click(auth, "login_game");
        await(() -> shadowOf(app).getLatestPopupWindow() != popup);
        // The second attempt shows a new popup, and btn_temp completes login as the fifth
        // callback.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "btn_temp");
        assertEquals(5, calls.size());
        for (String call : calls) {
            assertTrue(call, call.startsWith("1|登录成功|"));
        }
        assertTrue(auth.isFinishing());
    }
}
