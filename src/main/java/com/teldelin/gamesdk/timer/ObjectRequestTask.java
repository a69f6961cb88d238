/*
 * Sends a request through StringRequestTask.fetch on the thread pool and turns the answer's data
 * object into a new instance of clazz. It sets each non-static field whose name is a key of data
 * to that value as a string, or to null for a JSON null. The callback gets errno, msg and that
 * object on the main thread. A failed request gives ERROR_CODE with a fixed message and a null
 * object.
 */
package com.teldelin.gamesdk.timer;

import android.content.Context;
import android.os.AsyncTask;

import com.teldelin.gamesdk.entity.http.HttpCallback;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Like StringRequestTask, but fills a new clazz from the answer's data object, field by field under
 * the JSON keys' names, and calls back with the errno, message and that object.
 */
public class ObjectRequestTask<T> extends AsyncTask<Void, Void, Object[]> {
    private final String url;
    private final HashMap<String, String> params;
    private final int type;
    private final Class<T> clazz;
    private final HttpCallback<T> callback;

    public ObjectRequestTask(Context context, String url, HashMap<String, String> params, int type,
                             Class<T> clazz, HttpCallback<T> callback) {
        this.url = url;
        this.params = params;
        this.type = type;
        this.clazz = clazz;
        this.callback = callback;
    }

    public void execute() {
        // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queuing behind
        // each other on the serial default.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object[] doInBackground(Void... voids) {
        JSONObject json = StringRequestTask.fetch(url, params, type);
        if (json == null) {
            return new Object[]{StringRequestTask.ERROR_CODE, "网络请求失败,请稍后重试", null};
        }
        JSONObject data = json.optJSONObject("data");
        T object = null;
        // A null clazz, or data that is missing or not an object, still calls back with errno and
        // msg, but the object is null.
        if (clazz != null && data != null) {
            try {
                // clazz needs a no-argument constructor. Without one, the reflective exception is
                // caught and the object becomes null.
                object = clazz.getDeclaredConstructor().newInstance();
                for (Field field : clazz.getDeclaredFields()) {
                    // Static fields such as constants are skipped, and keys with no matching field
                    // are ignored.
                    if (!Modifier.isStatic(field.getModifiers()) && data.has(field.getName())) {
                        field.setAccessible(true);
                        field.set(object, data.isNull(field.getName()) ? null : data.optString(field.getName()));
                    }
                }
            } catch (ReflectiveOperationException e) {
                object = null;
            }
        }
        // An answer without errno is reported as ERROR_CODE (-101), the same code used for a
        // failed request.
        return new Object[]{json.optInt("errno", StringRequestTask.ERROR_CODE), json.optString("msg"), object};
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object[] result) {
        if (callback != null) {
            // result[0] is always an Integer from doInBackground, so the cast unboxes to int.
            callback.onResult((Integer) result[0], (String) result[1], (T) result[2]);
        }
    }
}
