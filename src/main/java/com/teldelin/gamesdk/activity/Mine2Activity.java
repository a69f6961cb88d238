/*
 * Account page that shows the user id and SDK version at once, then fetches login info to fill in
 * the username, phone, password state and real-name state. onCreate binds every view into a field,
 * sets the static text and the listeners that never change, and calls loadUserInfo last.
 * fetchLoginInfo reports through the handler, whose handleMessage calls showUserInfo with the
 * message object, which may be null. A child screen started through startIntent that returns
 * RESULT_OK triggers a fresh fetch, which updates the same views in place.
 */
package com.teldelin.gamesdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.ApiUrls;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.entity.http.HttpDataMobile;
import com.teldelin.gamesdk.utils.HttpUtils;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

public class Mine2Activity extends BaseActivity {

    private static final String TAG = Mine2Activity.class.getSimpleName();

    /**
     * These view fields are filled in onCreate. showUserInfo dereferences them, so a fetch must
     * not be able to answer before those lookups finish.
     */
    TextView userIdView;

    TextView sdkVersionView;

    TextView usernameView;

    TextView phoneView;

    TextView realNameView;

    TextView passwordView;

    LinearLayout orderListButton;
    /**
     * Runs on the main thread, which created the activity. A null obj is still passed on, and
     * showUserInfo then disables the rows.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            HttpDataMobile userInfo = (HttpDataMobile) msg.obj;
            // Only what 10001 removes minePage's click listener; any other code leaves it as it
            // is.
            if (msg.what == 10001) {
                minePage.setOnClickListener(null);
            }
            showUserInfo(userInfo);

        }
    };
    private ImageView bindPhoneIcon, realNameIcon;

    /**
     * When offline, only a toast is shown and the handler is never called, so unlike a null result
     * the rows are not made unclickable.
     */
    private void loadUserInfo() {
        if (HttpUtils.isNetworkConnected(context)) {
            AccountManager.fetchLoginInfo(context, Game602SDK.getInstance().getUserID(), handler);
        } else {
            ShowMessageUtils.show(context, "获取个人信息失败,请稍候重试");
        }
    }

    LinearLayout passwordButton;

    LinearLayout realNameButton;

    LinearLayout phoneButton;

    LinearLayout usernameButton;

    LinearLayout minePage;

    /**
     * Every child screen shares request code 888. onActivityResult looks only at resultCode.
     */
    private void startIntent(Intent intent) {
        startActivityForResult(intent, 888);
    }

    private void showUserInfo(final HttpDataMobile userInfo) {
        // A later successful load re-enables the rows it gives listeners to, because
        // View.setOnClickListener marks a view clickable.
        if (userInfo == null) {
            //对应按钮设置为不可点
            orderListButton.setClickable(false);
            passwordButton.setClickable(false);
            realNameButton.setClickable(false);
            phoneButton.setClickable(false);
            usernameButton.setClickable(false);

        } else {
            if (TextUtils.isEmpty(userInfo.getUser_name())) {
                usernameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AccountActivity.class);
                        startIntent(intent);
                    }
                });
            } else {
                // Clearing the listener matters on reloads: a name set through the child screen
                // would otherwise keep the listener left from an earlier load.
                usernameButton.setOnClickListener(null);
                //已设置的用户名显示为灰色
                usernameView.setTextColor(Color.parseColor("#ACB0B4"));
                usernameView.setText(userInfo.getUser_name());
            }

            if (TextUtils.isEmpty(userInfo.getMobile())) {

                phoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SetUserMobileActivity.class);
                        startIntent(intent);
                    }
                });

            } else {

                // Same pattern as the username row. Once a number exists, the bind icon is hidden
                // and the row stops navigating.
                phoneButton.setOnClickListener(null);
                bindPhoneIcon.setVisibility(View.GONE);
                phoneView.setTextColor(Color.parseColor("#ACB0B4"));
                phoneView.setText(userInfo.getMobile());

            }

            // Any other value keeps the text from the layout or from the previous load.
            if (TextUtils.equals(userInfo.getIs_set_password(), "1")) {

                passwordView.setText("修改");

            } else if (TextUtils.equals(userInfo.getIs_set_password(), "0")) {

                passwordView.setText("未设置");
            }
            // Only fcm "0" with both truename and idcard non-empty counts as verified: the name
            // and id are shown greyed and the row is made unclickable. For example, fcm "1" with
            // both fields set still shows "未认证" and keeps the row clickable, so the
            // RealNameActivity listener from onCreate can fire.
            if (TextUtils.equals(userInfo.getFcm(), "0")) {

                if (!TextUtils.isEmpty(userInfo.getTruename()) && !TextUtils.isEmpty(userInfo.getIdcard())) {
                    realNameIcon.setVisibility(View.GONE);
                    realNameView.setText(userInfo.getTruename() + "  " + userInfo.getIdcard());
                    realNameButton.setClickable(false);
                    realNameView.setTextColor(Color.parseColor("#ACB0B4"));

                } else {
                    realNameView.setText("未认证");

                    realNameView.setTextColor(Color.parseColor("#ACB0B4"));
                    realNameButton.setClickable(true);

                }

            } else {
                realNameView.setText("未认证");
                realNameView.setTextColor(Color.parseColor("#ACB0B4"));
                realNameButton.setClickable(true);

            }

            // Reattached on every load so that it captures the latest userInfo, and the password
            // flag it forwards is the current one.
            passwordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SetUserPwdActivity.class);
                    intent.putExtra(GameSdkUtils.TITLE_KEY, userInfo.getIs_set_password());
                    startIntent(intent);
                }
            });
            orderListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The URL is built at click time from the base URL, the stored ticket for the
                    // current user id, and the game id, then passed through ApiUrls.buildUrl.
                    String orderUrl = ApiUrls.baseUrl + "order/orderList?login_token="
                            + UserHistoryDao.getInstance(context).getTicket(Game602SDK.getInstance().getUserID()) + "&game_id="
                            + Game602SDK.getInstance().getGameID();

                    Intent intent = new Intent(context, WebFullActivity.class);
                    intent.putExtra(GameSdkUtils.URL_KEY, ApiUrls.buildUrl(context,orderUrl));
                    intent.putExtra(GameSdkUtils.TITLE_KEY, "订单");
                    // Started without a result, so returning from the order page does not reload
                    // the user info.
                    context.startActivity(intent);
                }
            });
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning RESULT_OK, whatever its request code, triggers a refetch.
        if (resultCode == RESULT_OK) {
            loadUserInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_mine2"));

        GameSdkUtils.setupTitleBar(activity, "账号");
        userIdView = findViewById(GameSdkUtils.getResourceId(context, "id", "text_user_id_val"));

        usernameView = findViewById(GameSdkUtils.getResourceId(context, "id", "text_username_val"));

        phoneView = findViewById(GameSdkUtils.getResourceId(context, "id", "text_phone_val"));

        realNameView = findViewById(GameSdkUtils.getResourceId(context, "id", "text_user_real_name_result"));

        passwordView = findViewById(GameSdkUtils.getResourceId(context, "id", "text_password_val"));

        orderListButton = findViewById(GameSdkUtils.getResourceId(context, "id", "orderlistBtn"));

        passwordButton = findViewById(GameSdkUtils.getResourceId(context, "id", "text_password_val_btn"));

        realNameButton = findViewById(GameSdkUtils.getResourceId(context, "id", "text_user_real_name_result_btn"));

        phoneButton = findViewById(GameSdkUtils.getResourceId(context, "id", "text_phone_val_btn"));

        usernameButton = findViewById(GameSdkUtils.getResourceId(context, "id", "text_username_val_btn"));
        bindPhoneIcon = findViewById(GameSdkUtils.getResourceId(context, "id", "iv_bdsjh"));

        realNameIcon = findViewById(GameSdkUtils.getResourceId(context, "id", "iv_smrz"));

        // Comes from the SDK singleton, so it is shown before the fetch answers.
        userIdView.setText(Game602SDK.getInstance().getUserID());

        minePage = findViewById(GameSdkUtils.getResourceId(context, "id", "mine_page"));
        sdkVersionView = findViewById(GameSdkUtils.getResourceId(context, "id", "sdkVersion"));
        sdkVersionView.setTextColor(Color.parseColor("#ACB0B4"));
        sdkVersionView.setText("SDK版本 " + Game602SDK.getInstance().getSDKVersion());
        // This listener is set once, here. showUserInfo only toggles whether the row is clickable.
        realNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Mine2Activity.this, RealNameActivity.class);
                startIntent(intent);
            }
        });
        View btn_switch_login = findViewById(GameSdkUtils.getResourceId(context, "id", "btn_switch_login"));
        btn_switch_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this page, then the float menu through its static instance, and then
                // opens AuthActivity with isMine set to "yes".
                finish();
                FloatMenuActivity.instance.finish();
                Intent intent = new Intent(context, AuthActivity.class);
                intent.putExtra("isMine", "yes");
                startActivity(intent);
            }
        });
        // Called last so that every field is bound before showUserInfo can run.
        loadUserInfo();
    }
}
