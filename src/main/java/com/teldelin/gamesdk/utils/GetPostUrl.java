package com.teldelin.gamesdk.utils;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Synchronous form POST for callers on any thread: the request itself runs on a worker thread,
 * which the caller waits for. Answers "" when the request fails.
 */
public final class GetPostUrl {
    private GetPostUrl() {
    }

    public static String post(final String url, final HashMap<String, String> params) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return HttpUtils.doPostRequest(url, params);
            }
        });
        // One new thread is started per call. task.get() blocks the calling thread until the POST
        // ends, bounded by the HttpUtils connect and read timeouts.
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            return "";
        }
    }
}
