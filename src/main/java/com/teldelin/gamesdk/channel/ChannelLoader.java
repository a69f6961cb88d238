/*
 * Stores a channel in the "uuuo_channel" preferences together with the package it belongs to.
 * Loading gives back the stored channel code and APK channel only when the stored package name
 * matches the one asked for. Otherwise both fields fall back to the APK channel passed in. For
 * example, with "a.b" stored and "a.c" asked for, the result carries the given APK channel twice.
 */
package com.teldelin.gamesdk.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teldelin.gamesdk.entity.channel.ChannelInfo;

/**
 * Keeps the channel that the statistics server resolved for this package. Until one is saved, the
 * APK's own channel stands.
 */
public class ChannelLoader {
    private final SharedPreferences prefs;

    public ChannelLoader(Context context) {
        prefs = context.getSharedPreferences("uuuo_channel", Context.MODE_PRIVATE);
    }

    public void save(ChannelInfo info) {
        // The package name is saved too, so a later load for another package ignores these values.
        // apply writes to disk asynchronously.
        prefs.edit().putString("channel", info.getChannelCode()).putString("apk_channel", info.getApkChannel())
                .putString("package_name", info.getPackageName()).apply();
    }

    public ChannelInfo loadChannelInfo(String apkChannel, String packageName) {
        ChannelInfo info = new ChannelInfo();
        info.setPackageName(packageName);
        // TextUtils.equals treats two nulls as equal, so with nothing saved and a null packageName
        // this branch is taken and both channels come back as "".
        if (TextUtils.equals(prefs.getString("package_name", null), packageName)) {
            info.setChannelCode(prefs.getString("channel", ""));
            info.setApkChannel(prefs.getString("apk_channel", ""));
        } else {
            info.setChannelCode(apkChannel);
            info.setApkChannel(apkChannel);
        }
        return info;
    }
}
