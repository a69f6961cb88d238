/*
 * Exposes methods to JavaScript running in a WebView. Calls that touch the activity or UI are
 * posted as messages to a Handler, which runs them on the looper of the thread that built this
 * object. getDeviceId, getSDKVersion and setBackFlag instead answer directly on the calling
 * thread. The handler closes the activity, shows toasts, copies text with a success or failure
 * toast, opens the mobile-binding screen, starts real-name verification, or broadcasts a payment
 * result. The static APP_PAY_TYPE value is passed to a tracking call when a V2 payment success is
 * handled.
 */
package com.teldelin.gamesdk.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.activity.SetUserMobileActivity;
import com.teldelin.gamesdk.utils.ShowMessageUtils;
import com.teldelin.gamesdk.utils.TouTiaoSdk;
import com.teldelin.gamesdk.utils.TrackSDK;

/*
 * Js调用本地方法
 */
public class JavaScriptObject {

    /**
     * Message codes matched in handleMessage, so each must be distinct. A code with no case is
     * silently ignored.
     */
    private static final int APP_EXIT = 0x01;
    private static final int APP_SHOW_TOAST = 0x02;
    private static final int APP_COPY_TEXT = 0x03;
    private static final int APP_BIND_MOBILE = 0x04;
    private static final int APP_REAL_NAME = 0x05;
    private static final int APP_PAY_SUCCESS = 0x06;
    private static final int APP_PAY_SUCCESS_V2 = 0x07;
    private static final int APP_COPY_ORDER = 0x08;

    /**
     * Static, so it is shared by every instance and read at the moment APP_PAY_SUCCESS_V2 is
     * handled.
     */
    public static String APP_PAY_TYPE = "";

    private Activity activity;
    private WebView webView;

    public JavaScriptObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }


    @JavascriptInterface
    public void closeView() {
        // Finishing is done by the handler, not on the bridge thread that calls this method.
        Message msg = Message.obtain(handler, APP_EXIT);
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void showToast(String text) {
        Message msg = Message.obtain(handler, APP_SHOW_TOAST, text);
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void copyText(String text) {
        // The text travels in msg.obj and is copied by the handler.
        Message msg = Message.obtain(handler, APP_COPY_TEXT, text);
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void copyOrder(String text) {
        Message msg = Message.obtain(handler, APP_COPY_ORDER, text);
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void bindMobile() {
        // The empty string object is not read by the handler.
        Message.obtain(handler, APP_BIND_MOBILE, "").sendToTarget();
    }

    @JavascriptInterface
    public void callRealName() {
        Message.obtain(handler, APP_REAL_NAME).sendToTarget();
    }

    @JavascriptInterface
    public String getDeviceId() {
        return GameSdkUtils.getDeviceId(activity);
    }

    @JavascriptInterface
    public String getSDKVersion() {
        return Game602SDK.getInstance().getSDKVersion();
    }

    @JavascriptInterface
    public void setBackFlag(boolean flag){
        // Writes the shared static flag directly on the calling thread, without going through the
        // handler.
        GameSdkUtils.webBackEnabled = flag;
    }

    @JavascriptInterface
    public void paySuccess() {
        // The handler broadcasts the result and closes the page.
        Message.obtain(handler, APP_PAY_SUCCESS).sendToTarget();
    }

    @JavascriptInterface
    public void paySuccess_V2() {
        Message.obtain(handler, APP_PAY_SUCCESS_V2).sendToTarget();
    }

    /*
     * 返回消息
     */
    private Handler handler = new Handler() {
        // Each case uses msg.obj only where the sending method supplied text.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case APP_EXIT:
                    activity.finish();
                    break;
                case APP_SHOW_TOAST:
                    ShowMessageUtils.show(activity, msg.obj.toString());
                    break;
                case APP_COPY_TEXT:
                    if (GameSdkUtils.copyToClipboard(activity, msg.obj.toString())) {
                        ShowMessageUtils.show(activity, "礼包卡号已复制");
                    } else {
                        ShowMessageUtils.show(activity, "礼包卡号复制失败,请稍候重试");
                    }
                    break;
                case APP_COPY_ORDER:
                    if (GameSdkUtils.copyToClipboard(activity, msg.obj.toString())) {
                        ShowMessageUtils.show(activity, "订单信息已复制");
                    } else {
                        ShowMessageUtils.show(activity, "订单信息复制失败,请稍候重试");
                    }
                    break;
                case APP_BIND_MOBILE:
                    activity.startActivity(new Intent(activity, SetUserMobileActivity.class));
                    break;
                case APP_REAL_NAME:
                    Game602SDK.getInstance().callRealNameVertify(activity, true);
                    break;
                case APP_PAY_SUCCESS:
                    // The broadcast is limited to this app's package and to receivers holding the
                    // pay permission, and carries payCode 1. Only after sending it is the activity
                    // finished.
                    activity.sendBroadcast(new Intent("com.pay").setPackage(activity.getPackageName()).putExtra("payCode", 1),
                            GameSdkUtils.getPayPermission(activity));
                    activity.finish();
                    break;
                case APP_PAY_SUCCESS_V2:
                    activity.sendBroadcast(new Intent("com.pay").setPackage(activity.getPackageName()).putExtra("payCode", 1),
                            GameSdkUtils.getPayPermission(activity));
                    // Unlike the first version, this case also reports the success to two tracking
                    // singletons before finishing.
                    TouTiaoSdk.getTouTiaoSdk().paySuccess(APP_PAY_TYPE);
                    TrackSDK.getInstance().paySuccessTrack();
                    activity.finish();
                    break;
            }
        }
    };
}
