/** Stand-in for the Toutiao (TeaAgent) analytics SDK's event API, which no registry serves: records and logs what it is given. */
package com.ss.android.common.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventUtils {
    /** Every call in order: "register:method:true", "purchase:type:name:id:num:channel:currency:success:amount". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        events.add(event);
        Log.i("EventUtils", event);
    }

    public static void setRegister(String method, boolean isSuccess) {
        record("register:" + method + ":" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
            String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("purchase:" + contentType + ":" + contentName + ":" + contentId + ":" + contentNumber + ":"
                + paymentChannel + ":" + currency + ":" + isSuccess + ":" + currencyAmount);
    }
}
