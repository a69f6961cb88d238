/*
 * Robolectric tests of the account centre screens against the test server: profile page, account
 * security, user name, phone binding, password, and a refused login token. Each test first logs in
 * through the real login screen, then builds or follows activities and drives them by view id.
 * click idles the main looper after every tap, and await waits for work that goes through the
 * server. returnTo hands a child screen's result to its parent, after which the tests wait for the
 * parent to show the reloaded data.
 */
package com.teldelin.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teldelin.gamesdk.activity.AccountActivity;
import com.teldelin.gamesdk.activity.AuthActivity;
import com.teldelin.gamesdk.activity.FloatMenuActivity;
import com.teldelin.gamesdk.activity.Mine2Activity;
import com.teldelin.gamesdk.activity.RealNameActivity;
import com.teldelin.gamesdk.activity.SetUserMobileActivity;
import com.teldelin.gamesdk.activity.SetUserNameActivity;
import com.teldelin.gamesdk.activity.SetUserPwdActivity;
import com.teldelin.gamesdk.channel.UserHistoryDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class AccountCentreTest extends SdkTestCase {

    @Test
    public void mineShowsTheUserOpensEachRowAndSwitchesAccount() {
        String id = server.addUser("acctc_mine", null, "secret1");
        login("acctc_mine", "secret1");
        List<String> switches = new ArrayList<>();
        // Each switch is recorded as the listener's three arguments joined by |; the final check
        // expects 1, an empty middle value and the new user's id.
        Game602SDK.getInstance().setuGameSwtichLoginListener((s, m, d) -> switches.add(s + "|" + m + "|" + d));
        // Built so the test can check that switching account also finishes the menu.
        FloatMenuActivity menu = Robolectric.buildActivity(FloatMenuActivity.class).setup().get();
        Mine2Activity mine = mine();
        assertEquals(id, text(mine, "text_user_id_val"));
        assertEquals("SDK版本 2.4.6", text(mine, "sdkVersion"));
        assertEquals("acctc_mine", text(mine, "text_username_val"));
        assertEquals(Color.parseColor("#ACB0B4"), ((TextView) v(mine, "text_username_val")).getCurrentTextColor());
        assertEquals("修改", text(mine, "text_password_val"));
        // With a user name already set, its row must start no screen.
        click(mine, "text_username_val_btn");
        assertNull(shadowOf(app).getNextStartedActivity());
        click(mine, "text_phone_val_btn");
        launched(SetUserMobileActivity.class);
        click(mine, "text_password_val_btn");
        // For this user, who has a password, the password screen is opened with TITLE_KEY set to
        // 1.
        assertEquals("1", launched(SetUserPwdActivity.class).getIntent().getStringExtra(GameSdkUtils.TITLE_KEY));
        click(mine, "orderlistBtn");
        assertEquals("http://sdk.example/order/orderList?login_token=" + server.loginToken(id) + "&game_id="
                + GameSdkUtils.getGameId(app), shadowOf(app).getNextStartedActivity().getStringExtra(GameSdkUtils.URL_KEY));

        assertEquals("未认证", text(mine, "text_user_real_name_result"));
        click(mine, "text_user_real_name_result_btn");
        RealNameActivity real = launched(RealNameActivity.class);
        type(real, "edt_real_name", "张三");
        type(real, "edt_id_card", "110101199001011234");
        click(real, "submit");
        await(real::isFinishing);
        returnTo(mine, real);
        // The 18-character id number must be shown as its first four and last four characters with
        // 10 asterisks between: 1101**********1234.
        await(() -> "张三  1101**********1234".equals(text(mine, "text_user_real_name_result")));

        String other = server.addUser("acctc_other", null, "secret1");
        click(mine, "btn_switch_login");
        // Switching account finishes both the profile page and the float menu.
        assertTrue(mine.isFinishing() && menu.isFinishing());
        AuthActivity auth = launched(AuthActivity.class);
        // The login screen is marked with the isMine extra as opened from the profile page.
        assertEquals("yes", auth.getIntent().getStringExtra("isMine"));
        type(auth, "username", "acctc_other");
        type(auth, "password", "secret1");
        click(auth, "login_game");
        await(auth::isFinishing);
        assertEquals(List.of("1||" + other), switches);
    }

    @Test
    public void userNameIsSetFromAccountSecurityAndEveryScreenReloads() {
        server.addUser("acctc_taken", null, "secret1");
        // A user with an empty name and a phone number, who logs in by that number.
        String id = server.addUser("", "13912340802", "secret1");
        login("13912340802", "secret1");
        Mine2Activity mine = mine();
        assertEquals("13912340802", text(mine, "text_phone_val"));
        click(mine, "text_username_val_btn");
        AccountActivity account = launched(AccountActivity.class);
        // text returns null until the view exists, so this waits for the layout to be in place.
        await(() -> text(account, "text_phone_val") != null);
        assertEquals("13912340802", text(account, "text_phone_val"));
        assertEquals("修改", text(account, "text_password_val"));
        assertEquals("未设置", text(account, "text_username_val"));
        click(account, "text_username_val");
        SetUserNameActivity name = launched(SetUserNameActivity.class);
        click(name, "submit");
        // An empty name is refused without waiting, since the toast is already there once the
        // looper has idled.
        assertEquals("用户名不能为空", lastToast());
        type(name, "edt_user_name", "acctc_taken");
        click(name, "submit");
        // A name already taken is refused by the server, so the toast is awaited.
        await(() -> "该用户名已被使用".equals(lastToast()));
        type(name, "edt_user_name", "acctc_named");
        click(name, "submit");
        await(name::isFinishing);
        // The new name is stored in the local user history under the user's id.
        assertEquals("acctc_named", UserHistoryDao.getInstance(app).getUserName(id));
        // Each parent must reload once it gets its child's result: account security first, then
        // the profile page.
        returnTo(account, name);
        await(() -> "acctc_named".equals(text(account, "text_username_val")));
        returnTo(mine, account);
        await(() -> "acctc_named".equals(text(mine, "text_username_val")));
    }

    @Test
    public void guestBindsAPhoneFromAccountSecurity() {
        login(null, null);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Waits until txt_temp_val exists in the layout before reading the screen.
        await(() -> v(account, "txt_temp_val") != null);
        assertEquals(Game602SDK.getInstance().getUserID(), text(account, "text_user_id_val"));
        click(account, "txt_temp_val");
        SetUserMobileActivity bind = launched(SetUserMobileActivity.class);
        // A 7-digit number fails the local phone check without any wait.
        type(bind, "edt_mobile", "1391234");
        click(bind, "btn_get_code");
        assertEquals("请输入正确的手机号码", lastToast());
        type(bind, "edt_mobile", "13912340803");
        // Submitting a valid number with no code is refused locally.
        click(bind, "submit");
        assertEquals("验证码不能为空", lastToast());
        click(bind, "btn_get_code");
        await(() -> "验证码发送成功,请注意查收".equals(lastToast()));
        type(bind, "edt_code", "x");
        click(bind, "submit");
        await(() -> "验证码无效或已使用".equals(lastToast()));
        // The code the test server issued for this number must make the bind succeed.
        type(bind, "edt_code", server.smsCode("13912340803"));
        click(bind, "submit");
        await(bind::isFinishing);
        returnTo(account, bind);
        await(() -> "13912340803".equals(text(account, "text_phone_val")));
        // After a phone is bound, the password row must read 设置.
        assertEquals("设置", text(account, "text_password_val"));
    }

    @Test
    public void passwordIsSetThenChangedWithTheOldOne() {
        login(null, null);
        Mine2Activity mine = mine();
        assertEquals("未设置", text(mine, "text_password_val"));
        click(mine, "text_password_val_btn");
        SetUserPwdActivity set = launched(SetUserPwdActivity.class);
        // For a user without a password, the new-password row is hidden.
        assertEquals(View.GONE, v(set, "lin_new_password").getVisibility());
        click(set, "submit");
        assertEquals("密码不能为空", lastToast());
        // A 3-character password passes the empty check, but its length error is awaited.
        type(set, "edt_user_pwd", "123");
        click(set, "submit");
        await(() -> "密码长度须为6至16个字符".equals(lastToast()));
        type(set, "edt_user_pwd", "first123");
        click(set, "submit");
        await(set::isFinishing);
        returnTo(mine, set);
        await(() -> "修改".equals(text(mine, "text_password_val")));

        click(mine, "text_password_val_btn");
        SetUserPwdActivity change = launched(SetUserPwdActivity.class);
        type(change, "edt_user_pwd", "second12");
        click(change, "submit");
        // Changing needs the old password, and an empty one is refused without waiting.
        assertEquals("原密码不能为空", lastToast());
        type(change, "edt_old_pwd", "wrong123");
        click(change, "submit");
        await(() -> "原密码错误".equals(lastToast()));
        type(change, "edt_old_pwd", "first123");
        click(change, "submit");
        await(change::isFinishing);
        assertEquals("密码修改成功", lastToast());
        // The change screen must finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    @Test
    public void aRefusedLoginTokenLeavesTheScreensEmpty() {
        String id = server.addUser("acctc_expired", null, "secret1");
        login("acctc_expired", "secret1");
        // With the stored ticket cleared, both screens below must show the refused-token outcome
        // instead of user data.
        UserHistoryDao.getInstance(app).clearTicket(id);
        Robolectric.buildActivity(AccountActivity.class).setup();
        await(() -> "登录已失效，请重新登录".equals(lastToast()));
        Mine2Activity mine = Robolectric.buildActivity(Mine2Activity.class).setup().get();
        // The profile page must leave its order list row unclickable.
        await(() -> !v(mine, "orderlistBtn").isClickable());
    }

    /** Logs in by name or phone and password on the username view; a null name plays as a guest. */
    private void login(String name, String password) {
        initSdk();
        AuthActivity auth = openLogin(false);
        // A null name switches to phone login and then takes the try-game path.
        if (name == null) {
            click(auth, "btn_phone_login");
            click(auth, "txt_try_game");
        } else {
            click(auth, "btn_account_login");
            type(auth, "username", name);
            type(auth, "password", password);
            click(auth, "login_game");
        }
        // The login counts as done once the login screen finishes.
        await(auth::isFinishing);
    }

    private Mine2Activity mine() {
        Mine2Activity mine = Robolectric.buildActivity(Mine2Activity.class).setup().get();
        // Waits until the password row has text, taken as the sign that the user data has loaded.
        await(() -> !text(mine, "text_password_val").isEmpty());
        return mine;
    }

    private static View v(Activity a, String id) {
        return a.findViewById(GameSdkUtils.getResourceId(a, "id", id));
    }

    private static String text(Activity a, String id) {
        View v = v(a, id);
        // Null when the view is absent, so awaits here test for null or use equals on a constant.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static void type(Activity a, String id, String s) {
        ((TextView) v(a, id)).setText(s);
    }

    private static void click(Activity a, String id) {
        v(a, id).performClick();
        // Idling runs the work posted by the tap, so local validation toasts can be checked right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void returnTo(Activity parent, Activity child) {
        // ShadowActivity matches the child's starting intent to its request code and calls the
        // parent's onActivityResult with the child's result code and no data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
    }
}
