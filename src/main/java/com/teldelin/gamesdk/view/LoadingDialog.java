/*
 * Manages one progress dialog for a context, built lazily. Every show, dismiss and release runs on
 * the main thread through onMain, so calls from worker threads queue in order behind earlier
 * posts. The dialog is built on the first show and reused afterwards. release dismisses it and
 * then clears both the dialog and the context, after which show does nothing.
 */
package com.teldelin.gamesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.teldelin.gamesdk.GameSdkUtils;

/**
 * Progress dialog that may be shown or dismissed from any thread; the work runs on the main looper.
 */
public class LoadingDialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Dialog dialog;

    private LoadingDialog(Context context) {
        this.context = context;
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    private void onMain(Runnable action) {
        // On the main thread the action runs at once rather than being posted, so it has finished
        // before the caller's next line.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    public void show() {
        onMain(() -> {
            // Nothing is built or shown after release, or while the activity is finishing.
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            try {
                if (dialog == null) {
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_view_loading"));
                    // Touches outside the dialog do not close it.
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.show();
            } catch (RuntimeException e) {
                // a non-activity context or a closed window cannot host the dialog
            }
        });
    }

    public void dismiss() {
        onMain(() -> {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException e) {
                    // the window is already gone
                }
            }
        });
    }

    public void showLoading() {
        show();
    }

    public void hideLoading() {
        dismiss();
    }

    public void release() {
        dismiss();
        // Off the main thread this is posted after dismiss's action, so the references are cleared
        // only once the dismiss has run.
        onMain(() -> {
            dialog = null;
            context = null;
        });
    }
}
