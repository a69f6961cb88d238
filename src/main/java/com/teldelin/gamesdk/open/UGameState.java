/*
 * Integer states passed to UGameListener.callback. The class cannot be instantiated.
 */
package com.teldelin.gamesdk.open;

public final class UGameState {
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int CANCLE = 2;

    private UGameState() {
    }
}
