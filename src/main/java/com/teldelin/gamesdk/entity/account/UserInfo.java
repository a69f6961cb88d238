package com.teldelin.gamesdk.entity.account;

/**
 * An account of the local history, as listed on the login screen.
 */
public class UserInfo {
    public String userId;
    public String userName;
    public String mobile;
    public String ticket;
    public String accountType;
    public String gameId;
    public String gameName;

    /**
     * The ticket is left out of the text.
     */
    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", userName=" + userName + ", mobile=" + mobile
                + ", accountType=" + accountType + ", gameId=" + gameId + ", gameName=" + gameName + "}";
    }
}
