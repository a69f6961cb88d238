/*
 * Carries the install statistics fields through setters and getters. JniObject.getStatisticSign
 * signs only gameid, deviceId, is_first, uid, suid, version and package_name, so gameName and the
 * device identifier fields can change without changing the signature.
 */
package com.teldelin.gamesdk.entity.http;

/**
 * Install statistics posted at start-up.
 */
public class Statistic {
    private String gameid;
    private String gameName;
    private String deviceId;
    private String version;
    private String package_name;
    private String androidMac;
    private String androidIMEI;
    private String androidId;
    private String uid;
    private String suid;
    /**
     * is_first is a String, not a boolean, and it takes part in the signature.
     */
    private String is_first;
    /**
     * Set from JniObject.getStatisticSign, so it has to be computed after the seven signed fields
     * are final, or it will no longer match them.
     */
    private String signature;
    private String os;

    public String getGameid() {
        return gameid;
    }

    public String getGameName() {
        return gameName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getVersion() {
        return version;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getAndroidMac() {
        return androidMac;
    }

    public String getAndroidIMEI() {
        return androidIMEI;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getUid() {
        return uid;
    }

    public String getSuid() {
        return suid;
    }

    public String getIs_first() {
        return is_first;
    }

    public String getSignature() {
        return signature;
    }

    public String getOs() {
        return os;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setAndroidMac(String androidMac) {
        this.androidMac = androidMac;
    }

    public void setAndroidIMEI(String androidIMEI) {
        this.androidIMEI = androidIMEI;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Only four fields are printed, and the device identifiers and signature stay out of logs.
        return "Statistic{gameid=" + gameid + ", uid=" + uid + ", suid=" + suid + ", is_first=" + is_first + "}";
    }
}
