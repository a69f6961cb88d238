/*
 * Collects a real name and ID card number, checks that both are non-empty and hands them to
 * AccountManager.submitRealName on a new thread together with the handler. The handler runs on the
 * main looper and gets the answer as a message. For what 1 it marks the SDK as real-name verified,
 * tells the registered real-name listener SUCCESS with the message, shows the message and finishes
 * with RESULT_OK. For what 2 it only shows the message. When the intent extra "pay" equals "pay",
 * a hint view is made visible.
 */
package com.teldelin.gamesdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.open.UGameListener;
import com.teldelin.gamesdk.open.UGameState;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

public class RealNameActivity extends BaseActivity {
    private EditText nameEdit, idCardEdit;

    /**
     * what 1: verified, tell the real-name listener and close; what 2: show the server's message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // String.valueOf turns a null obj into the text "null" instead of throwing, so both
            // branches always have a string to show.
            String text = String.valueOf(msg.obj);
            if (msg.what == 1) {
                // The SDK flag is set before the listener is called, so a game that checks the
                // real-name state inside its callback already sees it as verified.
                Game602SDK.getInstance().setRealName(true);
                UGameListener<String> listener = Game602SDK.getInstance().getRealNameListener();
                if (listener != null) {
                    // The listener is optional, and with none registered the check still counts
                    // and the screen still closes.
                    listener.callback(UGameState.SUCCESS, text, "");
                }
                ShowMessageUtils.show(context, text);
                // setResult must come before finish, or the opening screen would see
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == 2) {
                ShowMessageUtils.show(context, text);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_real_name"));
        GameSdkUtils.setupTitleBar(activity, "实名认证");
        // opened from the pay page: say why the check is needed
        if ("pay".equals(getIntent().getStringExtra("pay"))) {
            findViewById(GameSdkUtils.getResourceId(context, "id", "real_name_pay_hint")).setVisibility(View.VISIBLE);
        }
        nameEdit = findViewById(GameSdkUtils.getResourceId(context, "id", "edt_real_name"));
        idCardEdit = findViewById(GameSdkUtils.getResourceId(context, "id", "edt_id_card"));
        findViewById(GameSdkUtils.getResourceId(context, "id", "submit")).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimming makes input of spaces only count as empty, so it fails the checks below instead
        // of reaching the server.
        final String name = nameEdit.getText().toString().trim();
        final String idCard = idCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ShowMessageUtils.show(context, "请输入真实姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            ShowMessageUtils.show(context, "请输入身份证号码");
        } else {
            // submitRealName posts synchronously, so it runs off the main thread
            new Thread(() -> AccountManager.submitRealName(context, name, idCard, handler)).start();
        }
    }
}
