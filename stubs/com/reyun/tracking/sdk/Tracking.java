/** Stand-in for the Reyun tracking SDK, which no registry serves: records and logs what it is given. */
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {
    /** Every call in order, e.g. "init:key:channel", "login:id", "register:id", "payment:orderId:CNY:type:6.0". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        events.add(event);
        Log.i("Reyun", event);
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        record("init:" + appKey + ":" + channelId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("login:" + accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("register:" + accountId);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        record("payment:" + transactionId + ":" + currencyType + ":" + paymentType + ":" + currencyAmount);
    }
}
