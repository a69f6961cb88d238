package com.teldelin.gamesdk.view;

import android.app.Activity;

import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.utils.HttpUtils;

/**
 * Shows the content layout when the network is up and reports it through onReloadSuccess;
 * otherwise shows the error layout, whose retry button loads again.
 */
public class PageLayout {
    private final Activity activity;
    private final int contentLayout;
    private final int errorLayout;
    private OnReloadListener listener;

    public interface OnReloadListener {
        void onReloadSuccess();
    }

    public PageLayout(Activity activity, int contentLayout, int errorLayout) {
        this.activity = activity;
        this.contentLayout = contentLayout;
        this.errorLayout = errorLayout;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.listener = listener;
    }

    /**
     * With no network, the error layout replaces the content; it must contain btn_reload. Each
     * retry re-runs the whole check.
     */
    public void load() {
        if (!HttpUtils.isNetworkConnected(activity)) {
            activity.setContentView(errorLayout);
            activity.findViewById(GameSdkUtils.getResourceId(activity, "id", "btn_reload"))
                    .setOnClickListener(v -> load());
            return;
        }
        // setContentView replaces all views, so views looked up before a reload are stale.
        activity.setContentView(contentLayout);
        // Told on every successful load, retries included, so it may run more than once.
        if (listener != null) {
            listener.onReloadSuccess();
        }
    }
}
