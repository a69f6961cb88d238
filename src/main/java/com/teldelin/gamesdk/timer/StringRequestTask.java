package com.teldelin.gamesdk.timer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.teldelin.gamesdk.entity.http.HttpResult;
import com.teldelin.gamesdk.utils.HttpUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Calls the server off the main thread and hands its answer, with the data as JSON text, to the
 * callback on the main thread. Type 0 sends a GET, any other type a form POST; a failed request
 * gives code -101.
 */
public class StringRequestTask extends AsyncTask<Void, Void, HttpResult<String>> {

    public interface MenuCallback {
        void onResult(HttpResult<String> httpResult);
    }

    /**
     * Given for a failed request and also when an answer has no errno.
     */
    public static final int ERROR_CODE = -101;

    private final String url;
    private final HashMap<String, String> params;
    private final int type;
    private final MenuCallback callback;

    public StringRequestTask(Context context, String url, HashMap<String, String> params, int type, MenuCallback callback) {
        this.url = url;
        this.params = params;
        this.type = type;
        this.callback = callback;
    }

    public void execute() {
        // The shared pool lets requests overlap instead of queueing on AsyncTask's serial
        // executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * The envelope {"errno","msg","data"} of the server's answer, or null when the request failed.
     */
    static JSONObject fetch(String url, HashMap<String, String> params, int type) {
        try {
            // Any exception, including a body that is not JSON, is logged and gives null.
            return new JSONObject(HttpUtils.request(url, params, type != 0));
        } catch (Exception e) {
            Log.e("StringRequestTask", url + " failed: " + e);
            return null;
        }
    }

    @Override
    protected HttpResult<String> doInBackground(Void... voids) {
        JSONObject json = fetch(url, params, type);
        if (json == null) {
            return new HttpResult<>(ERROR_CODE, "网络请求失败,请稍后重试", "");
        }
        // Missing data and JSON null both become ""; objects and arrays come back as JSON text,
        // numbers as their digits.
        Object data = json.opt("data");
        return new HttpResult<>(json.optInt("errno", ERROR_CODE), json.optString("msg"),
                data == null || data == JSONObject.NULL ? "" : data.toString());
    }

    @Override
    protected void onPostExecute(HttpResult<String> result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
