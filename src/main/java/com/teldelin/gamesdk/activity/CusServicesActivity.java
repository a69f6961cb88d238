/*
 * Builds the customer-service contact screen from a cached settings map: an account to copy and
 * open in the chat app, a QQ entry, a phone number that is dialled after a permission check, and
 * service hours. onCreate picks a theme by orientation, sets the layout and title, then reads
 * ConfigManager's cache. If the cache is null or empty, it only calls AccountManager.loadSettings
 * and fills nothing on this pass; otherwise showContacts fills the views. Each show method looks
 * up its own views, so it must run after setContentView.
 */
package com.teldelin.gamesdk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

import java.util.HashMap;

public class CusServicesActivity extends BaseActivity {

    private static final String TAG = CusServicesActivity.class.getSimpleName();

    private TextView focusUsView;

    private TextView teleView;

    private TextView qqView;

    private TextView serviceTimeView;
    private TextView serviceTimeLabel;
    @Deprecated
    private void showWechat(final String wechat){
        TextView wechatView = findViewById(GameSdkUtils.getResourceId(context, "id", "wexin"));

        wechatView.setText("公众号:" + wechat);

        focusUsView = findViewById(GameSdkUtils.getResourceId(context, "id", "focus_us"));

        focusUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There are three outcomes. If the app is missing, the uninstall_wechat message is
                // shown. If the copy succeeds, the app opens and copy_wechat is shown. If the copy
                // fails, the app still opens but find_wechat is shown instead.
                if (GameSdkUtils.isPackageInstalled(context, "com.tencent.mm")) {

                    if (GameSdkUtils.copyToClipboard(context, wechat)) {

                        GameSdkUtils.openWeChat(activity);

                        ShowMessageUtils.show(context,
                                GameSdkUtils.getResourceId(context, "string", "copy_wechat"));
                    } else {

                        GameSdkUtils.openWeChat(activity);

                        ShowMessageUtils.show(context,
                                GameSdkUtils.getResourceId(context, "string", "find_wechat"));
                    }

                } else {
                    ShowMessageUtils.show(context,
                            GameSdkUtils.getResourceId(context, "string", "uninstall_wechat"));
                }
            }
        });
    }
    /**
     * serviceTime comes straight from the "time" key and can be null. TextView.setText(null) shows
     * empty text.
     */
    private void showPhone(final String phone,String serviceTime){
        teleView = findViewById(GameSdkUtils.getResourceId(context, "id", "cs_tele"));
        serviceTimeLabel = findViewById(GameSdkUtils.getResourceId(context, "id", "tv_service_time"));

        teleView.setText(phone);
        serviceTimeLabel.setText(serviceTime);

        teleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.DONUT)
            public void onClick(View v) {

                // request_perm is passed to BaseActivity's performCodeWithPermission as the
                // message shown when asking. The dialer opens only from onGranted.
                String rejectMsg = getString(GameSdkUtils.getResourceId(context,"string", "request_perm"));

                performCodeWithPermission(rejectMsg, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // ACTION_DIAL opens the dialer with the number filled in, for example
                        // "tel:4001234567"; it does not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        ShowMessageUtils.show(context,
                                GameSdkUtils.getResourceId(context, "string", "reject_perm"));
                    }
                }, Manifest.permission.CALL_PHONE);
            }
        });
    }
    /**
     * Keys are applied in a fixed order with fallbacks. wechat falls back to "uuuoyx". crmqq is
     * preferred over qq, and if both are empty the QQ view is left untouched. phone is shown only
     * when present, together with time. For example, {"qq":"123","time":"9-18"} gives the default
     * account, showQq("123"), no phone, and a service_time text of "服务时间：9-18".
     */
    private void showContacts(HashMap<String,String> data){
        if(TextUtils.isEmpty(data.get("wechat"))){
            showWechat("uuuoyx");//默认公众号
            setupWechatButton("uuuoyx");
        }else {
            showWechat(data.get("wechat"));//微信公众号
            setupWechatButton(data.get("wechat"));
        }
        if(!TextUtils.isEmpty(data.get("crmqq"))){
            showQq(data.get("crmqq"));//专属客服qq
        }else if(!TextUtils.isEmpty(data.get("qq"))){
            showQq(data.get("qq"));//客服qq
        }
        if(!TextUtils.isEmpty(data.get("phone"))){
            showPhone(data.get("phone"),data.get("time"));//电话
        }
        if(!TextUtils.isEmpty(data.get("time"))){
            showServiceTime("服务时间："+data.get("time"));//服务时间
        }
    }

    /**
     * Wires btn_focus_us with the same three-way check as the focus_us text in showWechat. Both
     * listeners capture the same account string.
     */
    private void setupWechatButton(final String wechat) {

        Button focusUs = findViewById(GameSdkUtils.getResourceId(context, "id", "btn_focus_us"));

        focusUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (GameSdkUtils.isPackageInstalled(context, "com.tencent.mm")) {

                    if (GameSdkUtils.copyToClipboard(context, wechat)) {

                        GameSdkUtils.openWeChat(activity);

                        ShowMessageUtils.show(context,
                                GameSdkUtils.getResourceId(context, "string", "copy_wechat"));
                    } else {

                        GameSdkUtils.openWeChat(activity);

                        ShowMessageUtils.show(context,
                                GameSdkUtils.getResourceId(context, "string", "find_wechat"));
                    }

                } else {
                    ShowMessageUtils.show(context,
                            GameSdkUtils.getResourceId(context, "string", "uninstall_wechat"));
                }
            }
        });
    }
    @Deprecated
    private void showQq(final String qq){
        qqView = findViewById(GameSdkUtils.getResourceId(context, "id", "cs_qq"));
        qqView.setVisibility(View.GONE);
        qqView.setText("客服QQ:" + qq);
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (GameSdkUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {

                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;

                    if (qq.startsWith("400") || qq.startsWith("800")) {
                        url = "mqqapi://im/chat?chat_type=crm&uin=" + qq;
                    }

                    // Starting a custom-scheme intent only resolves when an installed app handles
                    // it, which is why the package check above guards this call.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    ShowMessageUtils.show(context,
                            GameSdkUtils.getResourceId(context, "string", "uninstall_qq"));
                }
            }
        });

        qqView.setVisibility(View.GONE);

    }
    @Deprecated
    private void showServiceTime(String text){
        serviceTimeView = findViewById(GameSdkUtils.getResourceId(context, "id", "service_time"));

        serviceTimeView.setVisibility(View.GONE);

        serviceTimeView.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int resDialog = GameSdkUtils.getResourceId(this, "style", "uuuo_activity_dialog");
        int normal = GameSdkUtils.getResourceId(this, "style", "uuuo_activity_normal");
        // Landscape takes the normal theme; other orientations take the dialog theme.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // setTheme comes before setContentView so that the chosen style applies when the
            // layout is inflated.
            this.setTheme(normal);
        } else {
            this.setTheme(resDialog);
        }
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_cus_services"));

        GameSdkUtils.setupTitleBar(activity, "客服");

        HashMap<String,String> data = ConfigManager.getInstance().getCache();
        // Null and empty both count as not loaded. Nothing in this method waits for loadSettings,
        // so the contacts are not filled on this pass.
        if(data==null||data.isEmpty()) {
            AccountManager.loadSettings(context);
        }else{
            showContacts(ConfigManager.getInstance().getCache());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
