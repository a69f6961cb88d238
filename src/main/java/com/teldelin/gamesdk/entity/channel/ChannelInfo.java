package com.teldelin.gamesdk.entity.channel;

/**
 * The install channel the statistics server resolved, with the APK channel and package it came from.
 */
public class ChannelInfo {
    /**
     * All three fields start null until set.
     */
    private String channelCode;
    private String apkChannel;
    private String packageName;

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getApkChannel() {
        return apkChannel;
    }

    public void setApkChannel(String apkChannel) {
        this.apkChannel = apkChannel;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
