/*
 * Shows short toasts from any thread by routing them to the main looper, and writes error-level
 * log lines under one fixed tag.
 */
package com.teldelin.gamesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Toasts, shown on the main thread whichever thread asks, and log lines.
 */
public final class ShowMessageUtils {
    private ShowMessageUtils() {
    }

    public static void show(final Context context, final String msg) {
        // Off the main thread, the same call is posted to the main looper and runs again there,
        // this time taking the first branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
        }
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showInLogCat(String msg) {
        // String.valueOf turns a null message into the text null, so the log call never gets a
        // null message.
        Log.e("Game602SDK", String.valueOf(msg));
    }
}
