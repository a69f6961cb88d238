/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: the channel base class. */
package com.cs.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterConfig;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CSMasterBaseSDK {
    private static final String SERVER = "http://sdk.example/";
    private static final AtomicInteger orderCounter = new AtomicInteger();
    protected Activity mActivity;
    protected CSMasterConfig masterConfig;
    protected CSMasterCallBack<Bundle> payCallBack;

    /** Landscape when the activity asks for a landscape orientation, or, when it asks for none, the screen is landscape. */
    public void initGameActivity(Activity activity) {
        mActivity = activity;
        int requested = activity.getRequestedOrientation();
        boolean landscape;
        switch (requested) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                landscape = true;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                landscape = false;
                break;
            default:
                landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        masterConfig = new CSMasterConfig(landscape);
    }

    public void onCreate(Context context) {
    }

    public void setFloatViewSwitchAccountListener(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
    }

    public void login(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
    }

    public void doPayBySDK(Context context, CSMasterCpPayInfo payInfo, CSMasterCallBack<Bundle> callBack) {
        payCallBack = callBack;
    }

    public void submitUserInfo(Context context, CSMasterGameAction gameAction, CSMasterPlatformSubUserInfo subUserInfo) {
    }

    public boolean hadPlatformQuitUI() {
        return false;
    }

    public String[] getConfigKeys() {
        return new String[0];
    }

    public String getChannelName() {
        return "";
    }

    public String getPlatformVersion() {
        return "";
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void quit(Context context, CSMasterQuitCallBack quitCallBack) {
    }

    /**
     * Resolves the channel's user from its "session_token" (else "sdk_uid") by asking the SDK's server, as the
     * framework's server would; the callback runs on the main thread. Fails when both are empty or the server refuses.
     */
    protected void onGotUserInfo(Context context, String channel, Map<String, String> params,
            final CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        final String token = params.get("session_token");
        String uid = params.get("sdk_uid");
        Log.i("CSMaster", "onGotUserInfo " + channel + " " + params);
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(uid)) {
            callBack.onFailed(new CSMasterErrorInfo(-1, "用户信息缺少token"));
            return;
        }
        final String url = SERVER + "api/user/session?" + (TextUtils.isEmpty(token)
                ? "user_id=" + Uri.encode(uid) : "session_token=" + Uri.encode(token));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            CSMasterGotUserInfo user = null;
            CSMasterErrorInfo error;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = c.getInputStream()) {
                    JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    JSONObject data = reply.optJSONObject("data");
                    error = new CSMasterErrorInfo(reply.optInt("errno", -1), reply.optString("msg"));
                    if (error.getCode() == 0 && data != null) {
                        user = new CSMasterGotUserInfo(data.getString("user_id"), token, data.optString("user_name"));
                    }
                } finally {
                    c.disconnect();
                }
            } catch (IOException | JSONException e) {
                error = new CSMasterErrorInfo(-1, "用户验证失败");
            }
            final CSMasterGotUserInfo result = user;
            final CSMasterErrorInfo failure = error;
            main.post(() -> {
                if (result != null) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onFailed(failure);
                }
            });
        }).start();
    }

    /** Makes an order "channel_time_n" with the cp's ext (else its product id); fails without a positive amount. */
    protected void onGotOrderInfo(Context context, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params,
            CSMasterCallBack<CSMasterGotPayInfo> callBack) {
        float amount = 0;
        try {
            amount = Float.parseFloat(payInfo.getAmount());
        } catch (RuntimeException e) {
            // no or bad amount: refused below
        }
        if (!(amount > 0)) {
            callBack.onFailed(new CSMasterErrorInfo(-2, "订单金额无效"));
            return;
        }
        String orderId = channel + "_" + System.currentTimeMillis() + "_" + orderCounter.incrementAndGet();
        String ext = TextUtils.isEmpty(payInfo.getExt()) ? payInfo.getProductId() : payInfo.getExt();
        Log.i("CSMaster", "onGotOrderInfo " + orderId + " " + ext);
        callBack.onSuccess(new CSMasterGotPayInfo(orderId, ext));
    }
}
