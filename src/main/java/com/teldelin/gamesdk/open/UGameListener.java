package com.teldelin.gamesdk.open;

/**
 * Tells the game the result of an SDK call: a UGameState, a message and the call's data.
 */
public interface UGameListener<T> {
    /**
     * state holds one of the UGameState constants: FAIL, SUCCESS or CANCLE.
     */
    void callback(int state, String msg, T data);
}
