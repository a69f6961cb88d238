/*
 * Holds a user from a server answer. Each field name equals a JSON key, which is how
 * ObjectRequestTask fills it by reflection without setters. Every field is a String, because that
 * filler stores each value as a string.
 */
package com.teldelin.gamesdk.entity.http;

/**
 * A user as the server answers it; the fields carry the JSON keys' names.
 */
public class HttpDataMobile {
    /**
     * For example, a data value {"user_id": 12} arrives here as "12", and a JSON null arrives as
     * null.
     */
    private String user_id;
    private String user_name;
    private String mobile;
    private String login_type;
    private String login_token;
    private String session_token;
    private String group;
    private String opt_type;
    private String is_reg;
    private String is_set_password;
    private String fcm;
    private String truename;
    private String idcard;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLogin_type() {
        return login_type;
    }

    public String getLogin_token() {
        return login_token;
    }

    public String getSession_token() {
        return session_token;
    }

    public String getGroup() {
        return group;
    }

    public String getOpt_type() {
        return opt_type;
    }

    public String getIs_reg() {
        return is_reg;
    }

    public String getIs_set_password() {
        return is_set_password;
    }

    public String getFcm() {
        return fcm;
    }

    public String getTruename() {
        return truename;
    }

    public String getIdcard() {
        return idcard;
    }
}
