// Stand-in for the game platform's server: one account as the stand-in server keeps it in memory.
package sdkserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class Account {
    static final String MOBILE = "1", USERNAME = "2", GUEST = "3";

    final String id;
    final String loginToken;
    String name = "", mobile = "", password = "", group = "1", loginType;
    String session = "", truename = "", idcard = "";
    String totalTime = "", lastClientTime = "", balance = "0.00";
    int unreadMessages = 1;

    Account(String id, String loginToken, String loginType) {
        this.id = id;
        this.loginToken = loginToken;
        this.loginType = loginType;
        if (GUEST.equals(loginType)) {
            group = "3";
        }
    }

    boolean verified() {
        return !idcard.isEmpty();
    }

    /** The user record as every login call answers it (HttpDataMobile fields). */
    Map<String, Object> data(String optType, boolean isReg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", id);
        m.put("user_name", name);
        m.put("mobile", mobile);
        m.put("login_type", loginType);
        m.put("login_token", loginToken);
        m.put("session_token", session);
        m.put("group", group);
        m.put("is_set_password", password.isEmpty() ? "0" : "1");
        m.putAll(realName());
        if (optType != null) {
            m.put("opt_type", optType);
            m.put("is_reg", isReg ? "1" : "0");
        }
        return m;
    }

    /** fcm "0" = verified; the ID number is masked like a real platform does. */
    Map<String, Object> realName() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fcm", verified() ? "0" : "1");
        m.put("truename", truename);
        m.put("idcard", verified() ? idcard.substring(0, 4) + "**********" + idcard.substring(14) : "");
        return m;
    }
}
