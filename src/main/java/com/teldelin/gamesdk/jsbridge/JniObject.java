package com.teldelin.gamesdk.jsbridge;

import com.teldelin.gamesdk.entity.http.Statistic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the install statistics: the MD5 hex of gameid, deviceId, is_first, uid, suid, version and
 * package_name joined by "|", with null as "".
 */
public class JniObject {
    public static String getStatisticSign(Statistic s) throws NoSuchAlgorithmException {
        String[] parts = {s.getGameid(), s.getDeviceId(), s.getIs_first(), s.getUid(), s.getSuid(), s.getVersion(),
                s.getPackage_name()};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // A null becomes "" but keeps its separator; with only gameid "7" and version "2" set,
            // the text is "7|||||2|".
            text.append(i == 0 ? "" : "|").append(parts[i] == null ? "" : parts[i]);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps leading zeros, so the 16-byte digest always gives 32 lowercase hex
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
