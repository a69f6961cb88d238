/*
 * Screen orientation choices: AUTO, LANDSCAPE and PORTRAIT.
 */
package com.teldelin.gamesdk.open;

public enum UGameOrientation {
    AUTO, LANDSCAPE, PORTRAIT
}
