/*
 * A Robolectric test that starts ExampleGameActivity and then acts as the user on each SDK screen
 * in turn, waiting between steps until the game's received list grows. The run goes from the login
 * screen (AuthActivity) to the pay page (PayActivity) to the most recent dialog for the exit
 * prompt. It ends by checking the three received lines against patterns and checking that the game
 * is finishing. The view helpers look up ids by resource name through GameSdkUtils.getResourceId,
 * the same lookup the SDK screens use.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.SdkTestCase;
import com.teldelin.gamesdk.activity.AuthActivity;
import com.teldelin.gamesdk.activity.PayActivity;
import com.teldelin.gamesdk.jsbridge.JavaScriptObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs ExampleGameActivity under Robolectric against the stand-in server (SdkTestCase starts it) and plays the
 * user's part on each screen the SDK opens: registers on the login screen, pays, confirms the exit dialog.
 */
public class ExampleGameRun extends SdkTestCase {

    @Test
    public void gameLogsInPaysAndQuits() {
        // setup() runs create, start and resume, so login has already been requested when it
        // returns.
        ExampleGameActivity example = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // CSMasterSDK logs Game602SDK's init callback under the tag "libMaster"
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libMaster")) {
            System.out.println("[sdk] init: " + item.msg);
        }

        AuthActivity login = screen(AuthActivity.class);
        // text returns "" while the view is absent, so this wait also covers a screen that is not
        // laid out yet.
        await(() -> !text(login, "account").isEmpty());
        System.out.println("[user] registers as " + text(login, "account"));
        click(login, "register");
        await(() -> !text(login, "tvAccount").isEmpty());
        // The second tap on register comes only after tvAccount shows the new account. The wait
        // that follows ends when the game has recorded its login callback.
        click(login, "register");
        await(() -> example.received.size() == 1);

        PayActivity pay = screen(PayActivity.class);
        WebView page = (WebView) view(pay, "pay_web_view");
        // The login_token value is masked in the printed URL. The pattern stops at the next &, so
        // the other query parameters stay visible.
        System.out.println("[user] pays on " + shadowOf(page).getLastLoadedUrl().replaceAll("login_token=[^&]*", "login_token=…"));
        // the page's button "确认支付" runs AndroidObject.paySuccess()
        ((JavaScriptObject) shadowOf(page).getJavascriptInterface("AndroidObject")).paySuccess();
        await(() -> example.received.size() == 2);

        // The exit prompt is taken to be the latest dialog, opened by quit after the pay callback
        // was recorded.
        Dialog exit = ShadowDialog.getLatestDialog();
        System.out.println("[screen] " + exit.getClass().getSimpleName());
        // Tapping btn_ok fires the game's quit callback, which records "quit" and calls finish;
        // both are asserted below.
        exit.findViewById(GameSdkUtils.getResourceId(app, "id", "btn_ok")).performClick();

        assertTrue(example.received.get(0), example.received.get(0).matches("login ok uid=\\d+ name=\\w+"));
        // The order id must be 602_ followed by two digit runs, e.g. 602_5_123.
        assertTrue(example.received.get(1), example.received.get(1).matches("pay ok order=602_\\d+_\\d+"));
        assertEquals("quit", example.received.get(2));
        assertTrue(example.isFinishing());
    }

    private <T extends Activity> T screen(Class<T> type) {
        T screen = launched(type);
        System.out.println("[screen] " + type.getSimpleName());
        return screen;
    }

    private View view(Activity a, String id) {
        return a.findViewById(GameSdkUtils.getResourceId(app, "id", id));
    }

    private String text(Activity a, String id) {
        View v = view(a, id);
        // A missing view reads as an empty string instead of throwing, so await conditions can
        // poll before the view exists.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private void click(Activity a, String id) {
        System.out.println("[user] taps " + ((TextView) view(a, id)).getText());
        view(a, id).performClick();
    }
}
