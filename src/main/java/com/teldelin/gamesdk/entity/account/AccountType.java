/*
 * Gives the category codes and column names of user_history rows and holds one such row. MOBILE is
 * "1", ACCOUNT is "2" and TEMP is "3". TYPE_USER and DEFAULT_CATEGORY equal MOBILE, TYPE_USERNAME
 * and USERNAME equal ACCOUNT, and TOKEN equals TEMP, so comparisons by value treat each alias as
 * its base code. The column constants match the names DatabaseHelper creates, apart from
 * user_name, which has no constant here.
 */
package com.teldelin.gamesdk.entity.account;

/**
 * A stored account row of user_history, and the login types kept in its category column.
 */
public class AccountType {
    public static final String MOBILE = "1";
    public static final String ACCOUNT = "2";
    public static final String TEMP = "3";
    public static final String TYPE_USER = MOBILE;
    public static final String TYPE_USERNAME = ACCOUNT;
    public static final String USERNAME = ACCOUNT;
    public static final String TOKEN = TEMP;
    public static final String DEFAULT_CATEGORY = MOBILE;

    public static final String TABLE_NAME = "user_history";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_TICKET = "ticket";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";

    private String userId;
    private String userName;
    private String mobile;
    private String category;
    private String ticket;
    /**
     * New rows start with state 1 unless that value is changed.
     */
    private int state = 1;
    /**
     * The time is taken when the object is built, not when the row is written.
     */
    private long lastLoginTime = System.currentTimeMillis();

    public AccountType() {
    }

    /**
     * loginType is stored as the category and loginToken as the ticket. State and lastLoginTime
     * keep their defaults.
     */
    public AccountType(String userId, String userName, String mobile, String loginType, String loginToken) {
        this.userId = userId;
        this.userName = userName;
        this.mobile = mobile;
        this.category = loginType;
        this.ticket = loginToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCategory() {
        return category;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getState() {
        return state;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
