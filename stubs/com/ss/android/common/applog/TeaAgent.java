/** Stand-in for the Toutiao (TeaAgent) analytics SDK, which no registry serves: records and logs what it is given. */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {
    /** Every call in order: "init:appName:channel:aid", "debug:true", "resume:Ctx", "pause:Ctx". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The config given to the last init, or null. */
    public static TeaConfig config;

    private static void record(String event) {
        events.add(event);
        Log.i("TeaAgent", event);
    }

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        record("init:" + teaConfig.getAppName() + ":" + teaConfig.getChannel() + ":" + teaConfig.getAid());
    }

    public static void setDebug(boolean debug) {
        record("debug:" + debug);
    }

    public static void onResume(Context context) {
        record("resume:" + name(context));
    }

    public static void onPause(Context context) {
        record("pause:" + name(context));
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
