/*
 * Holds one shared tracker that initialises the Tracking library with the app key and a sanitised
 * channel name, then reports login, registration and payment. A payment takes two steps:
 * payOrderSuccessTrack stores the order id and the amount in cents, and paySuccessTrack later
 * converts that amount and reports it. Games whose id is in the excluded list are not reported.
 * gameId is static and only set by initTrack, so no payment is reported before initialisation.
 */
package com.teldelin.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.reyun.tracking.common.ReYunConst;
import com.reyun.tracking.sdk.Tracking;

import java.util.ArrayList;
import java.util.List;

public class TrackSDK {
    private String orderId;
    private float currencyAmount;
    private static TrackSDK instance;
    private static String gameId;
    //不需要上报的游戏PK
    private String[] reservedIds = {"199", "200", "205", "206", "207", "208", "209", "210", "211",
            "212", "213", "214", "215", "216", "217", "218", "219"};
    /**
     * Filled from reservedIds only when initTrack finds a usable key; each such call appends the
     * ids again, which does not change the contains() check.
     */
    private List<String> untrackedIds = new ArrayList<>();

    public static final TrackSDK getInstance() {
        if (instance == null) {
            synchronized (TrackSDK.class) {
                if (instance == null) {
                    instance = new TrackSDK();
                }
            }
        }
        return instance;
    }


    public float getCurrencyAmount() {
        return currencyAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * SDK 初始化
     *
     * @param context
     * @param isDebug 是否开启 debug 调试日志
     */
    public void initTrack(Context context, boolean isDebug) {
        // 设置调试模式
        ReYunConst.DebugMode = isDebug;

        String key = GameSdkUtils.getAppKey(context);
        gameId = GameSdkUtils.getGameId(context);
        // Both an empty key and the literal text "null" count as no key, and then the library is
        // not initialised.
        if (!TextUtils.isEmpty(key) && !"null".equals(key)) {
            String channelName = Game602SDK.getInstance().getChannel();
            // An empty channel becomes "_default_", and any '#' is replaced by '_', so "a#b" is
            // sent as "a_b".
            if (TextUtils.isEmpty(channelName)) {
                channelName = "_default_";
            }
            if (!TextUtils.isEmpty(channelName)) {
                if (channelName.contains("#")) {
                    channelName = channelName.replaceAll("#", "_");
                }
            }
            Log.e("string", "rychannel: " + channelName);
            //上报初始化AppKey 渠道
            Tracking.initWithKeyAndChannelId(context, key, channelName);
            //添加不需要上报的id
            for (int i = 0; i < reservedIds.length; i++) {
                untrackedIds.add(reservedIds[i]);
            }
        }

    }

    /**
     * 账号登录事件，需在账号登录成功后调用
     *
     * @param accountId
     */
    public void loginSuccessTrack(String accountId) {
        Tracking.setLoginSuccessBusiness(accountId);
    }

    /**
     * 账号注册事件，需在账号注册成功后调用
     *
     * @param accountId
     */
    public void registerSuccess(String accountId) {
        Tracking.setRegisterWithAccountID(accountId);
    }

    /**
     * @param orderId 订单信息
     * @param money   支付金额，单位分
     */
    public void payOrderSuccessTrack(String orderId, String money) {
        setOrderId(orderId);
        // The amount stays in cents here; a non-numeric money string makes parseFloat throw to the
        // caller.
        setCurrencyAmount(Float.parseFloat(money));
    }

    /**
     * 付费事件
     */
    public void paySuccessTrack() {
        Log.e(TrackSDK.class.getSimpleName(), "paysuccess !");
        Log.e("string", "reyun_paysuccess_fen=" + getCurrencyAmount());
        // Cents are converted to currency units, e.g. 1999 becomes 19.99.
        float currencyAmount = getCurrencyAmount() / 100f;
        Log.e("string", "reyun_paysuccess-----支付金额：" + currencyAmount);
        Log.e("string", "id数量" + untrackedIds.size() + "---------\n" + untrackedIds);
        // Reports only when the game id is known and not excluded; otherwise it only logs.
        if (!TextUtils.isEmpty(gameId) && !untrackedIds.contains(gameId)) {
            Tracking.setPayment(getOrderId(), "SDK602", "CNY", currencyAmount);
        } else {
            Log.e("string", "reyun_paysuccess-----已经后台上报----id=" + gameId);
        }
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCurrencyAmount(float currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

}
