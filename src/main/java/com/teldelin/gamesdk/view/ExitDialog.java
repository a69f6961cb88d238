package com.teldelin.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.entity.Pair;
import com.teldelin.gamesdk.open.UGameListener;
import com.teldelin.gamesdk.open.UGameState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Exit confirmation dialog. ConfigManager's pair supplies the banner image URI (key) and the URL
 * it opens (value).
 */
public class ExitDialog extends Dialog implements
    View.OnClickListener {
    private ImageView contentImage;
    private Context context;

    private TextView btnOk;
    private TextView btnCancel;
    private TextView menuClose;

    private UGameListener<String> listener;

    public ExitDialog(Context context, UGameListener<String> listener) {
        super(context, GameSdkUtils.getResourceId(context, "style", "uuuo_alert_dialog"));

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_view_game_exit"));

        initViews();

        // Outside touches are ignored, so the dialog closes through its buttons or the back key.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        contentImage = findViewById(GameSdkUtils.getResourceId(context, "id",
            "image_content"));

        btnOk = findViewById(GameSdkUtils.getResourceId(context, "id",
            "btn_ok"));
        btnCancel = findViewById(GameSdkUtils.getResourceId(context,
            "id", "btn_cancel"));
        menuClose = findViewById(GameSdkUtils.getResourceId(context,
            "id", "menu_close"));

        menuClose.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        final Pair<String, String> pair = ConfigManager.getInstance().getPair();

        // All three placeholder states use the same default drawable. The image is cached on disk
        // only and downsampled by powers of two.
        DisplayImageOptions opt = new DisplayImageOptions.Builder()
            .showImageOnLoading(GameSdkUtils.getResourceId(context, "drawable", "uuuo_exit_default"))
            .showImageForEmptyUri(GameSdkUtils.getResourceId(context, "drawable", "uuuo_exit_default"))
            .showImageOnFail(GameSdkUtils.getResourceId(context, "drawable", "uuuo_exit_default"))
            .cacheInMemory(false).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

        ImageLoader.getInstance().displayImage(pair.getKey(), contentImage, opt);

        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the browser opens, so it is gone when the user
                // comes back.
                dismiss();
                GameSdkUtils.openSystemBrowser(context, pair.getValue());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With a null listener every button is ignored and the dialog stays open.
        if (listener != null) {
            // Resource ids are looked up by name on each click. Any id other than btn_cancel and
            // btn_ok, such as menu_close, counts as cancel.
            if (v.getId() == GameSdkUtils.getResourceId(context, "id",
                "btn_cancel")) {
                this.dismiss();
                listener.callback(UGameState.FAIL, "用户点击官网", "");
                GameSdkUtils.openSystemBrowser(context, "http://mobile.gameportal.example/h5");
            } else if (v.getId() == GameSdkUtils.getResourceId(context,
                "id", "btn_ok")) {
                this.dismiss();
                listener.callback(UGameState.SUCCESS, "用户确认退出", "");
                // The listener is told of SUCCESS before the SDK is torn down, so its callback
                // still runs against a live SDK.
                Game602SDK.getInstance().destory();
            } else {
                this.dismiss();
                listener.callback(UGameState.CANCLE, "用户取消操作", "");
            }
        }
    }
}
