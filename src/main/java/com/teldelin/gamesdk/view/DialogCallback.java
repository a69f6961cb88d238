/*
 * Run by a dialog button, receiving the dialog the button belongs to.
 */
package com.teldelin.gamesdk.view;

import android.app.Dialog;

public interface DialogCallback {
    void onAction(Dialog dialog);
}
