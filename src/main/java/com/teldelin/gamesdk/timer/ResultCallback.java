/*
 * A one-method callback that receives an untyped result.
 */
package com.teldelin.gamesdk.timer;

public interface ResultCallback {
    void onResult(Object result);
}
