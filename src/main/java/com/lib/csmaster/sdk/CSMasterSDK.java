/*
 * Adapts the CSMaster base SDK to the Game602SDK channel, forwarding activity setup, lifecycle
 * events, login, payment and quit to Game602SDK and turning its results into CSMaster callbacks.
 * Login and account switching both pass channel data through the base class's onGotUserInfo, and
 * payment first obtains an order through onGotOrderInfo before calling Game602SDK.pay. Two fields
 * hold shared state: floatView is created only after a successful login and is then resumed and
 * destroyed with the activity, and switchCallBack must be registered through
 * setFloatViewSwitchAccountListener before switch-login events registered in onCreate are
 * forwarded.
 */
package com.lib.csmaster.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.open.OnPayCallback;
import com.teldelin.gamesdk.open.UGameListener;
import com.teldelin.gamesdk.open.UGameOrientation;
import com.teldelin.gamesdk.open.UGameState;
import com.teldelin.gamesdk.view.FloatView;

import java.util.HashMap;
import java.util.Map;

public class CSMasterSDK extends CSMasterBaseSDK {

    /**
     * Single shared adapter, created lazily by getInstance.
     */
    private static CSMasterSDK instance;
    /**
     * Channel identifier returned by getChannelName and sent with every onGotUserInfo and
     * onGotOrderInfo request.
     */
    private final String CHANNEL_NAME = "602";
    /**
     * Null until the first successful login, so every lifecycle and switch path checks it before
     * use.
     */
    private FloatView floatView;
    /**
     * Target for account-switch results; while it is null, switch-login events from Game602SDK are
     * ignored.
     */
    CSMasterCallBack<CSMasterGotUserInfo> switchCallBack;
    /**
     * The outer check skips locking once the instance exists; the inner check, under the class
     * lock, stops two first callers from each creating one.
     */
    public static CSMasterSDK getInstance() {
        if (instance == null) {
            synchronized (CSMasterSDK.class) {
                if (instance == null) {
                    instance = new CSMasterSDK();
                }
            }
        }
        return instance;
    }

    @Override
    public void initGameActivity(Activity activity) {
        super.initGameActivity(activity);
        // The two branches differ only in the orientation taken from masterConfig; a non-success
        // init state only skips the log line and reports nothing to the caller.
        if (masterConfig.isLandscape()) {
            Game602SDK.getInstance().initSDK(activity, "", UGameOrientation.LANDSCAPE, new UGameListener<String>() {
                @Override
                public void callback(int state, String msg, String data) {
                    if (UGameState.SUCCESS == state) {
                        Log.e("libMaster","初始化成功");
                    }
                }
            });
        } else {
            Game602SDK.getInstance().initSDK(activity, "", UGameOrientation.PORTRAIT, new UGameListener<String>() {
                @Override
                public void callback(int state, String msg, String data) {
                    if (UGameState.SUCCESS == state) {
                        Log.e("libMaster","初始化成功");
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Registered in onCreate so that account switches made inside Game602SDK's own UI reach
        // the game through switchCallBack.
        Game602SDK.getInstance().setuGameSwtichLoginListener(new UGameListener<String>() {
            @Override
            public void callback(int state, String userName, String data) {
                if (UGameState.SUCCESS == state) {
                    if (switchCallBack==null) {
                        return;
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    // The data argument is used as the uid when present; for a null or empty data
                    // the userName argument is sent instead.
                    if (TextUtils.isEmpty(data)) {
                        map.put("sdk_uid", userName);
                    } else {
                        map.put("sdk_uid", data);
                    }
                    // The resolved user goes to the switch listener, and an existing float view is
                    // shown again for the new account.
                    onGotUserInfo(context, getChannelName(), map, new CSMasterCallBack<CSMasterGotUserInfo>() {
                        @Override
                        public void onSuccess(CSMasterGotUserInfo msg) {
                            switchCallBack.onSuccess(msg);
                            if (floatView!=null) {
                                floatView.initAndShow();
                            }
                        }

                        @Override
                        public void onFailed(CSMasterErrorInfo errorInfo) {
                            switchCallBack.onFailed(errorInfo);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setFloatViewSwitchAccountListener(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        super.setFloatViewSwitchAccountListener(context, callBack);
        switchCallBack = callBack;
    }

    @Override
    public void login(final Context context, final CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        super.login(context, callBack);
        Game602SDK.getInstance().login(context, true, new UGameListener<String>() {
            @Override
            public void callback(int state, String s, String session_token) {
                if (state == UGameState.SUCCESS) {
                    Map<String, String> map = new HashMap<String, String>();
                    // On success the third callback argument carries the session token, which the
                    // base class exchanges for user info under the key session_token.
                    map.put("session_token", session_token);
                    onGotUserInfo(context, getChannelName(), map, new CSMasterCallBack<CSMasterGotUserInfo>() {
                        @Override
                        public void onSuccess(CSMasterGotUserInfo ts) {
                            //创建悬浮窗
                            floatView = Game602SDK.getInstance().createFloat(mActivity);
                            // The float view is created and shown before the game's success
                            // callback runs, and only once user info has been resolved.
                            floatView.initAndShow();
                            callBack.onSuccess(ts);
                        }

                        @Override
                        public void onFailed(CSMasterErrorInfo errorInfo) {
                            // A float view left from an earlier login is hidden and destroyed so a
                            // failed login leaves none on screen.
                            if (floatView != null) {
                                floatView.hideFloat();
                                floatView.destory();
                            }
                            callBack.onFailed(errorInfo);
                        }
                    });
                } else {
                    if (floatView != null) {
                        floatView.hideFloat();
                        floatView.destory();
                    }
                    // Any non-success state from Game602SDK maps to error code -100103.
                    callBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));
                }
            }
        });
    }

    @Override
    public void doPayBySDK(Context context, final CSMasterCpPayInfo masterCpPayInfo, final CSMasterCallBack<Bundle> masterPayCallBack) {
        super.doPayBySDK(context, masterCpPayInfo, masterPayCallBack);
        Map<String, Object> map = new HashMap<String, Object>();
        // No extra order parameters are sent; the base class creates the order from
        // masterCpPayInfo.
        onGotOrderInfo(context, getChannelName(), masterCpPayInfo, map, new CSMasterCallBack<CSMasterGotPayInfo>() {
            @Override
            public void onSuccess(final CSMasterGotPayInfo payInfo) {
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("subject", masterCpPayInfo.getProductName());
                // The amount string is parsed as a float and multiplied by 100, so an amount of
                // "6" gives 6.0 × 100 = 600.0 and is sent as "600.0"; a non-numeric amount makes
                // Float.valueOf throw.
                map.put("total_fee", String.valueOf((Float.valueOf(masterCpPayInfo.getAmount())) * 100));
                map.put("game_sn", payInfo.getOrderId());
                // The order id and ext value come from the created order, linking the channel
                // payment back to it.
                map.put("game_param", payInfo.getExt());
                Game602SDK.getInstance().pay(context, map, new OnPayCallback() {
                    @Override
                    public void callback(int payResult) {
                        // Only a result of 1 counts as success; the order id is returned under
                        // key_order_id, and every other value is reported as -100201.
                        if (payResult == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("key_order_id", payInfo.getOrderId());
                            payCallBack.onSuccess(bundle);
                        } else {
                            payCallBack.onFailed(new CSMasterErrorInfo(-100201, "支付失败"));
                        }

                    }
                });
            }

            @Override
            public void onFailed(CSMasterErrorInfo errorInfo) {
                // An order-creation failure is reported with the same -100201 code as a failed
                // payment, without the original errorInfo.
                payCallBack.onFailed(new CSMasterErrorInfo(-100201, "支付失败"));
            }
        });
    }

    @Override
    public void submitUserInfo(final Context context, final CSMasterGameAction gameAction, final CSMasterPlatformSubUserInfo subUserInfo) {
        // Role data goes only to the base class; nothing is sent to Game602SDK.
        super.submitUserInfo(context, gameAction, subUserInfo);
    }

    private void callRealNameVertify(final CSMasterGotUserInfo csMasterGotUserInfo, final CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        Game602SDK.getInstance().callRealNameVertify(mActivity, new UGameListener<String>() {
            @Override
            public void callback(int state, String msg, String data) {
                // Success is reported with the given user info whatever state the verification
                // callback receives.
                callBack.onSuccess(csMasterGotUserInfo);
            }
        });
    }

    @Override
    public boolean hadPlatformQuitUI() {
        return true;
    }

    @Override
    public String[] getConfigKeys() {
        // The channel needs no extra keys from the CSMaster config.
        return new String[0];
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public String getPlatformVersion() {
        return Game602SDK.getInstance().getSDKVersion();
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        // The float view is resumed before Game602SDK, while onPause pauses only Game602SDK.
        if (floatView != null) {
            floatView.resume();
        }
        Game602SDK.getInstance().resume(context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        Game602SDK.getInstance().pause(context);
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // Destroys the float view with the activity so its window does not outlive it.
        if (floatView != null) {
            floatView.destory();
        }
    }

    @Override
    public void quit(Context context, final CSMasterQuitCallBack quitCallBack) {
        // The base quit is not called; Game602SDK's exit dialog decides, with a success state
        // mapped to quit and any other state to cancel.
        Game602SDK.getInstance().exitGame(context, new UGameListener<String>() {
            @Override
            public void callback(int state, String msg, String data) {
                if (state == UGameState.SUCCESS) {
                    quitCallBack.quit();
                } else {
                    quitCallBack.cancel();
                }
            }
        });
    }

}
