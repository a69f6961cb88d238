/*
 * Runs real-name verification through RealNameActivity after a password login, covering success,
 * the login requirement, an already-verified user and rejected input. verify passes a callback
 * that appends status|message to heard, while the other two entry points report only through
 * toasts.
 */
package com.teldelin.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.teldelin.gamesdk.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

public class RealNameTest extends SdkTestCase {
    private final List<String> heard = new ArrayList<>();

    private void logIn() {
        initSdk();
        // nanoTime gives each test a new user on the shared server.
        String name = "rn" + System.nanoTime();
        server.addUser(name, null, "secret1");
        Activity auth = openLogin(false);
        auth.findViewById(id("btn_account_login")).performClick();
        set(auth, "username", name);
        set(auth, "password", "secret1");
        auth.findViewById(id("login_game")).performClick();
        await(() -> !calls.isEmpty());
    }

    private int id(String name) {
        return GameSdkUtils.getResourceId(app, "id", name);
    }

    private void set(Activity a, String view, String text) {
        ((TextView) a.findViewById(id(view))).setText(text);
    }

    private RealNameActivity submit(RealNameActivity a, String name, String idCard) {
        set(a, "edt_real_name", name);
        set(a, "edt_id_card", idCard);
        a.findViewById(id("submit")).performClick();
        return a;
    }

    private Game602SDK sdk() {
        return Game602SDK.getInstance();
    }

    private void verify() {
        sdk().callRealNameVertify(game, (s, m, d) -> heard.add(s + "|" + m));
    }

    @Test
    public void verifies() {
        logIn();
        verify();
        RealNameActivity a = submit(launched(RealNameActivity.class), "张三", "11010519491231002x");
        await(() -> !heard.isEmpty());
        assertEquals(List.of("1|实名认证成功"), heard);
        assertTrue(a.isFinishing() && sdk().isRealName());
        TextView row = Robolectric.buildActivity(Mine2Activity.class).setup().get().findViewById(id("text_user_real_name_result"));
        // The profile row masks the id card, keeping four characters at each end and upper-casing
        // x: 18 characters become 4 + 10 stars + 4.
        await(() -> row.getText().toString().equals("张三  1101**********002X"));
    }

    @Test
    public void needsLogin() {
        sdk().callRealNameVertify(game);
        sdk().callRealNameVertify(game, true);
        verify();
        // Each of the three calls shows a toast, but only verify has a callback to report 0.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("请先登录！", lastToast());
        assertEquals(List.of("0|请先登录"), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alreadyVerified() {
        logIn();
        sdk().callRealNameVertify(game, true);
        RealNameActivity a = launched(RealNameActivity.class);
        // The true flag shows the payment hint on the form.
        assertTrue(a.findViewById(id("real_name_pay_hint")).isShown());
        await(submit(a, "李四", "110105194912310021")::isFinishing);
        // Even after setRealName(false), the expected result is the already-verified callback and
        // no new activity.
        sdk().setRealName(false);
        verify();
        sdk().callRealNameVertify(game);
        assertEquals(List.of("1|已经实名认证过"), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refused() {
        logIn();
        verify();
        RealNameActivity a = submit(launched(RealNameActivity.class), "", "110105194912310021");
        assertEquals("请输入真实姓名", lastToast());
        submit(a, "王五", " ");
        assertEquals("请输入身份证号码", lastToast());
        submit(a, "王五", "11010519491231002A");
        // Awaited, unlike the two toasts before it, because this refusal arrives later.
        await(() -> "身份证号码格式不正确".equals(lastToast()));
        assertFalse(a.isFinishing() || sdk().isRealName() || !heard.isEmpty());
    }
}
