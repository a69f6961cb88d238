/*
 * Installed once through init as the default uncaught-exception handler. It logs each crash,
 * appends a time stamp, the thread name and the stack trace to crash.log under the app's files
 * directory, and then passes the exception to the handler that was there before.
 */
package com.teldelin.gamesdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to crash.log in the app's files and hands it on to the handler that
 * was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so the static singleton holds on to no Activity.
        this.context = context.getApplicationContext();
        // This guard makes a second init a no-op. Without it, previous would become this handler,
        // and each crash would call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        // The true flag opens the file in append mode, so every crash adds to the log instead of
        // replacing it. Any failure to write is only logged, so the exception is still handed on.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            out.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            Log.e("CrashHandler", "cannot write crash.log", e);
        }
        // Handing on leaves the earlier handler's usual behaviour in place. With no earlier
        // handler, the method simply returns after logging.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
