/*
 * Shows the signed-in user's account security details, fetched from the server, and links each
 * unset item to a screen that sets it. onCreate calls loadAccount, which has
 * AccountManager.fetchLoginInfo report back through the handler. handleMessage passes a non-null
 * HttpDataMobile to showAccount, which picks one of two layouts by group and wires the click
 * handlers. Each child screen is started for a result, and a RESULT_OK return reloads the account
 * and passes RESULT_OK on to this screen's own caller.
 */
package com.teldelin.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.entity.http.HttpDataMobile;
import com.teldelin.gamesdk.utils.HttpUtils;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

public class AccountActivity extends BaseActivity {

    /**
     * obj holds the HttpDataMobile, or null when the server refused (its message is already shown).
     */
    private Handler handler = new Handler() {


        // The Handler is built without a Looper, so it uses the thread that constructs the
        // activity. That is the main thread, which is where showAccount must run to call
        // setContentView.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HttpDataMobile account = (HttpDataMobile) msg.obj;
            if (account != null) {
                showAccount(account);
            }
        }
    };

    /**
     * When offline, only a toast is shown and no request is made, so the handler is never called
     * and whatever layout is already set stays as it is.
     */
    private void loadAccount() {
        if (HttpUtils.isNetworkConnected(context)) {
            AccountManager.fetchLoginInfo(context, Game602SDK.getInstance().getUserID(), handler);
        } else {
            ShowMessageUtils.show(context, "网络连接错误,请稍候重试");
        }
    }

    /**
     * Every child screen shares request code 888. onActivityResult checks only resultCode, so any
     * child that returns RESULT_OK triggers a reload.
     */
    private void startIntent(Intent intent){
        startActivityForResult(intent, 888);
    }

    /**
     * This runs on every reload, and each run replaces the whole content view. View lookups and
     * listeners are therefore redone against the new layout instead of being kept in fields.
     */
    private void showAccount(final HttpDataMobile account) {

        // Every group but "3" gets the full layout with username, phone and password rows; group
        // "3" gets the temporary-account layout that only offers binding a phone.
        if (!TextUtils.equals(account.getGroup(), "3")) {

            setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_account"));

            TextView usernameTxt = findViewById(GameSdkUtils.getResourceId(context, "id", "text_username_val"));

            TextView phoneTxt = findViewById(GameSdkUtils.getResourceId(context, "id", "text_phone_val"));

            TextView textView_password_val = findViewById(GameSdkUtils.getResourceId(context, "id", "text_password_val"));

            // A click listener is attached only while the username is empty, so a username that is
            // already set cannot be changed from this screen.
            if (TextUtils.isEmpty(account.getUser_name())) {

                usernameTxt.setText("未设置");

                usernameTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SetUserNameActivity.class);
                        startIntent(intent);
                    }
                });
            } else {

                usernameTxt.setText(account.getUser_name());
            }

            if (TextUtils.isEmpty(account.getMobile())) {

                phoneTxt.setText("未设置");

                phoneTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SetUserMobileActivity.class);
                        startIntent(intent);
                    }
                });

            } else {

                phoneTxt.setText(account.getMobile());
            }

            // Any value other than "1" or "0" keeps the layout's default text. The click listener
            // below is attached in every case and forwards the raw flag unchanged under TITLE_KEY.
            if (TextUtils.equals(account.getIs_set_password(), "1")) {

                textView_password_val.setText("修改");

            } else if (TextUtils.equals(account.getIs_set_password(), "0")) {

                textView_password_val.setText("设置");
            }
            textView_password_val.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SetUserPwdActivity.class);
                    intent.putExtra(GameSdkUtils.TITLE_KEY, account.getIs_set_password());
                    startIntent(intent);
                }
            });
        } else if (TextUtils.equals(account.getGroup(), "3")) {

            setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_account_temp"));
            TextView txt_temp_val = findViewById(GameSdkUtils.getResourceId(context, "id", "txt_temp_val"));
            txt_temp_val.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SetUserMobileActivity.class);
                    startIntent(intent);
                }
            });

        }
        // Runs for every group; each of them has set a layout above.
        TextView textView_user_id_val = findViewById(GameSdkUtils.getResourceId(context, "id", "text_user_id_val"));

        // Both layouts must contain text_user_id_val, or findViewById returns null here. The id
        // comes from the SDK singleton, not from the fetched account.
        textView_user_id_val.setText(Game602SDK.getInstance().getUserID());

        GameSdkUtils.setupTitleBar(activity, "账户安全");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code matters. setResult lets the screen that opened this one know that
        // something changed.
        if (resultCode == RESULT_OK) {
            loadAccount();
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No layout is set here; the content appears only once the fetch answers with a non-null
        // account.
        loadAccount();

    }
}
