package com.teldelin.gamesdk.entity.http;

/**
 * Result of a request: the server's errno (0 on success, -101 when the request failed), its message
 * and the parsed data.
 */
public interface HttpCallback<T> {
    /**
     * The request tasks call this from onPostExecute, on the main thread.
     */
    void onResult(int code, String msg, T data);
}
