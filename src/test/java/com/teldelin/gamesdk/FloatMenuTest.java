/*
 * Drives the floating icon and its menu activity through Robolectric against the shared fake
 * server. Tests seed menu lists with serve, log in through the auth screen and show the float.
 * They then tap or drag the popup's content view with synthetic touch events and inspect the
 * started activities, grids and preferences. keepMenus copies the server's menuVersion and
 * menuList arrays before each test, and restoreMenus writes them back afterwards, because serve
 * and setMenu change the static server that other tests share. The icon and page fields are shared
 * by the helpers, so badges reads whatever showCounts or a test last stored there.
 */
package com.teldelin.gamesdk;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.teldelin.gamesdk.activity.FloatMenuActivity;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class FloatMenuTest extends SdkTestCase {
    private View icon;
    private GridView page;
    /**
     * Row 0 holds the saved menuVersion pair and row 1 the menuList pair; index 0 of each goes
     * back through setMenu(false, …) and index 1 through setMenu(true, …).
     */
    private String[][] kept;

    @Before
    public void keepMenus() throws Exception {
        kept = new String[][]{kept("menuVersion"), kept("menuList")};
    }

    @After
    public void restoreMenus() {
        server.setMenu(false, kept[0][0], kept[1][0]);
        server.setMenu(true, kept[0][1], kept[1][1]);
    }

    @Test
    public void tapOpensThePagedMenuAndEachItemItsPage() {
        // Each row is key|title|mode|uri, and missing fields default to t, webfull and u, so "n"
        // becomes a webfull item titled t with uri u.
        serve("7", "g|g|webfull|http://sdk.example/g?{LOGIN_TOKEN}&{GAME_ID}&{VERSION}&{DEVICE_NUMBER}",
                "c|c|native|customerService", "u|u|native|userCenter", "n", "n", "n", "n", "n");
        login();
        sdk().createFloat(game).initAndShow();
        icon = popup();
        // Both conditions are required: the version 7 must be stored and ConfigManager must hold a
        // pending request before tapping.
        await(() -> pref("icon_version").equals("7") && ConfigManager.getInstance().getPendingRequest() != null);
        var menu = tap();
        assertSame(menu, FloatMenuActivity.instance);
        // Two page dots are expected from the eight served rows, and the second page opens with
        // the order-list entry checked below.
        assertEquals(2, ((ViewGroup) menu.findViewById(id("menu_dots"))).getChildCount());
        assertEquals(0, ((ViewGroup) menu.findViewById(id("extra_dots"))).getChildCount());
        page = grid(menu, "menu_pager", 0);
        // The {LOGIN_TOKEN}, {GAME_ID}, {VERSION} and {DEVICE_NUMBER} placeholders are expected to
        // become query parameters with these values.
        String query = "?login_token=" + server.loginToken(sdk().getUserID()) + "&game_id=1001";
        assertEquals("WebFullActivity http://sdk.example/g" + query + "&version=2.4.6&device_number="
                + GameSdkUtils.getDeviceId(app), click(page, 0));
        var extra = grid(menu, "extra_pager", 0);
        // Native items carry no url extra, so each click contributes "Name null" and the four
        // results are concatenated.
        assertEquals("CusServicesActivity nullMine2Activity nullAccountActivity nullMine2Activity null",
                click(page, 1) + click(page, 2) + click(extra, 0) + click(extra, 3));
        ((ViewPager) page.getParent()).setCurrentItem(1);
        // Gives the pager time to settle on page 1 before its grid is looked up.
        idleFor(1000);
        assertEquals("WebFullActivity http://sdk.example/order/orderList" + query, click(grid(menu, "menu_pager", 1), 0));
        // Waits for the mine-menu refresh to finish storing its version so no background write
        // outlives the test.
        await(() -> !pref("mine_icon_version").isEmpty());
    }

    @Test
    public void iconSnapsShrinksFadesHidesAndDropsOnDelete() throws Exception {
        var fv = sdk().createFloat(game);
        fv.initAndShow();
        // Before login, showing the float is refused with this toast and no popup.
        assertEquals("请登录后,创建浮标", lastToast());
        login();
        fv.initAndShow();
        icon = popup();
        // After about four idle seconds the icon is expected to dock at x 0, narrow to width 23
        // and switch to the right-hand image.
        idleFor(4100);
        assertEquals("0 23 uuuo_float_right 1.0 0", state());
        touch(ACTION_DOWN, 10, 200);
        touch(ACTION_MOVE, 300, 200);
        // The window x is 290 because the finger went down 10 px into the icon and moved to 300.
        assertEquals("290 46 uuuo_float 1.0 0", state());
        // A real 300 ms pause before ACTION_UP; the next assertion expects no activity start, so
        // this release counts as a drag, not a tap.
        Thread.sleep(300);
        touch(ACTION_UP, 300, 200);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(4100);
        assertEquals("320 23 uuuo_float_left 1.0 0", state());
        fv.hideFloat();
        idleFor(8100);
        // Visibility 4 is View.INVISIBLE after hideFloat.
        assertEquals("320 23 uuuo_float_left 1.0 4", state());
        fv.showFloat();
        idleFor(8100);
        // Once shown again and left idle, the icon stays visible but dims to alpha 0.6.
        assertEquals("320 23 uuuo_float_left 0.6 0", state());

        touch(ACTION_DOWN, 300, 200);
        touch(ACTION_MOVE, 300, 300);
        // Lets the delete target's popup appear; popup() now returns that newer popup rather than
        // the icon.
        idleFor(1);
        ImageView delete = popup().findViewById(id("img_delete"));
        int[] at = new int[2];
        delete.getLocationOnScreen(at);
        touch(ACTION_MOVE, at[0], at[1]);
        // Hovering over the delete target swaps in its highlighted drawable.
        assertEquals("uuuo_hide_on", drawn(delete));
        Thread.sleep(300);
        touch(ACTION_UP, at[0], at[1]);
        assertFalse(icon.isAttachedToWindow());
        // Releasing on the target detaches the icon and clears the SDK's float view.
        assertNull(sdk().getFloatView());
    }

    @Test
    public void refreshSavesDownloadsAndFailureKeepsOldLists() {
        serve("5", "g", "c");
        login();
        sdk().createFloat(game);
        openMenu();
        // The first openMenu starts both refreshes; both versions reading "5" gives "55".
        await(() -> (pref("icon_version") + pref("mine_icon_version")).equals("55"));
        String saved = prefs();
        // Both requests sent icon_version 0, so each one asked as if nothing was cached yet.
        assertEquals("00", sent("icons") + sent("mine"));
        assertTrue(new File(GameSdkUtils.imageCachePath, "c.png").isFile());
        var menu = openMenu();
        // Once cached, item icon URLs point to the local files instead of the server.
        assertEquals(cached("c") + cached("g"), ((MenuItem) grid(menu, "menu_pager", 0).getItemAtPosition(1)).getIconUrl()
                + ((MenuItem) grid(menu, "extra_pager", 0).getItemAtPosition(0)).getIconUrl());

        // The key "b?" puts a '?' into the icon URL, so the server logs the path as icons/b.
        serve("6", "b?");
        sdk().getFloatView().destory();
        sdk().createFloat(game);
        openMenu();
        await(() -> server.requests("icons/b").size() == 2 && noDownloader());
        // The failed round must leave the sent versions and stored preferences exactly as after
        // the first load.
        assertEquals("55", sent("icons") + sent("mine"));
        assertEquals(saved, prefs());

        // Captured first so the wait below counts just the two new fetches of c.png, one per list.
        int asked = server.requests("icons/c.png").size();
        // The second entry uses an ftp icon URL among two http ones; the assertions expect c.png
        // to be fetched again but the saved preferences to stay unchanged.
        String list = "[{'key':'c','icon':'http://sdk.example/icons/c.png'},{'key':'f','icon':'ftp://sdk.example/f.png'},"
                + "{'key':'g','icon':'http://sdk.example/icons/g.png'}]".replace('\'', '"');
        server.setMenu(false, "8", list);
        server.setMenu(true, "8", list);
        sdk().getFloatView().destory();
        sdk().createFloat(game);
        openMenu();
        await(() -> server.requests("icons/c.png").size() == asked + 2 && noDownloader());
        assertEquals(saved, prefs());
    }

    @Test
    public void unreadCountsSetBadgesAndClickClears() {
        login();
        sdk().createFloat(game);
        await(() -> !pref("icon_version").isEmpty());
        sdk().getFloatView().destory();
        assertNull(sdk().getFloatView());
        SharedPreferencesUtils.setInt(app, "gifts_first", 1);
        // Visibilities read icon, first, second, third cell; 8 is View.GONE and 0 is View.VISIBLE,
        // so with gifts_first set only the second cell's badge shows.
        assertEquals("8 8 0 8", showCounts());
        sdk().getFloatView().destory();
        SharedPreferencesUtils.setInt(app, "gifts_first", 0);
        assertEquals("0 0 0 8", showCounts());
        click(page, 0);
        // Clicking cell 0 hides its own badge; the icon badge stays until cell 1 is clicked as
        // well.
        assertEquals("0 8 0 8", badges());
        click(page, 1);
        assertEquals("8 8 8 8", badges());
        await(() -> !pref("mine_icon_version").isEmpty());
    }

    private String showCounts() {
        sdk().createFloat(game).initAndShow();
        icon = popup();
        // Waits until the first menu item reports two unread before opening the menu, so the
        // badges are drawn from loaded counts.
        await(() -> ConfigManager.getInstance().getItems().get(0).getUnreadCount() == 2);
        page = grid(tap(), "menu_pager", 0);
        return badges();
    }

    /** Badges: icon, 礼包, 消息, 客服. */
    private String badges() {
        // The icon's badge comes first, then the first three cells of the current page.
        String s = "" + icon.findViewById(id("float_unread")).getVisibility();
        for (int i = 0; i < 3; i++) {
            s += " " + page.getChildAt(i).findViewById(id("float_unread")).getVisibility();
        }
        return s;
    }

    private void login() {
        initSdk();
        server.addUser("floatuser", null, "secret");
        var auth = openLogin(false);
        auth.loadUsernameView();
        ((EditText) auth.findViewById(id("username"))).setText("floatuser");
        ((EditText) auth.findViewById(id("password"))).setText("secret");
        auth.findViewById(id("login_game")).performClick();
        await(() -> !calls.isEmpty());
    }

    private FloatMenuActivity openMenu() {
        return Robolectric.buildActivity(FloatMenuActivity.class).setup().get();
    }

    /**
     * Reads the fake server's private field by reflection; the clone keeps this copy apart from
     * the array the server holds.
     */
    private static String[] kept(String field) throws Exception {
        var f = server.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return ((String[]) f.get(server)).clone();
    }

    private static boolean noDownloader() {
        // True once no menu or gift downloader thread is alive, i.e. the background downloads have
        // ended.
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof MenuIconDownloader || t instanceof GiftMenuDownloader);
    }

    private static Game602SDK sdk() {
        return Game602SDK.getInstance();
    }

    private int id(String name) {
        return GameSdkUtils.getResourceId(app, "id", name);
    }

    private String drawn(ImageView v) {
        return app.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    private String pref(String key) {
        return SharedPreferencesUtils.getString(app, key);
    }

    private String prefs() {
        return pref("icon_version") + pref("menu_items") + pref("mine_icon_version") + pref("mine_menu_items");
    }

    private static String cached(String key) {
        // Mirrors the local URL the menu is expected to use for a cached icon.
        return "file:///" + new File(GameSdkUtils.imageCachePath, key + ".png");
    }

    private static String sent(String menu) {
        var list = server.requests("api/menu/" + menu);
        // icon_version of the newest request to api/menu/<menu>; it fails if none was sent.
        return list.get(list.size() - 1).get("icon_version");
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The icon's x, width, image, alpha, visibility. */
    private String state() {
        ImageView img = icon.findViewById(id("float_image"));
        // The x position comes from the window layout params of the icon's root view, not from the
        // view itself.
        return ((WindowManager.LayoutParams) icon.getRootView().getLayoutParams()).x + " " + img.getLayoutParams().width
                + " " + drawn(img) + " " + icon.getAlpha() + " " + icon.getVisibility();
    }

    private void touch(int action, int x, int y) {
        // Down time and event time are both 0 and meta state 0; only action and coordinates vary.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private FloatMenuActivity tap() {
        // DOWN then UP at the same point with no pause is what makes this a tap that opens the
        // menu.
        touch(ACTION_DOWN, 5, 5);
        touch(ACTION_UP, 5, 5);
        return launched(FloatMenuActivity.class);
    }

    private GridView grid(FloatMenuActivity a, String pager, int page) {
        ViewGroup p = a.findViewById(id(pager));
        for (int i = 0; ; i++) {
            // Pager children need not be in page order, so it picks the grid whose first item id
            // is page*8, e.g. page 1 starts at id 8.
            if (((GridView) p.getChildAt(i)).getItemIdAtPosition(0) == page * 8) {
                return (GridView) p.getChildAt(i);
            }
        }
    }

    private String click(GridView g, int position) {
        g.performItemClick(g.getChildAt(position), position, position);
        var intent = shadowOf(app).getNextStartedActivity();
        // Strips the package, so com.example.WebFullActivity becomes WebFullActivity, followed by
        // the url extra.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("url");
    }

    private static void serve(String version, String... rows) {
        String list = "";
        for (String r : rows) {
            // Extra split parts are ignored by format: "g|g|webfull|uri" plus the defaults gives
            // seven parts, and only the first four fill %1$s to %4$s.
            list += String.format(",{'key':'%1$s','title':'%2$s','icon':'http://sdk.example/icons/%1$s.png','mode':'%3$s',"
                    + "'data':{'uri':'%4$s'}}", (Object[]) (r + "|t|webfull|u").split("\\|"));
        }
        // substring(1) drops the leading comma, and quotes become double only after formatting; an
        // empty rows array would throw here.
        list = "[" + list.substring(1).replace('\'', '"') + "]";
        server.setMenu(false, version, list);
        server.setMenu(true, version, list);
    }
}
