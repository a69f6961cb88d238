/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: the user the framework resolved. */
package com.cs.master.entity.user;

public class CSMasterGotUserInfo {
    private final String uid;
    private final String token;
    private final String userName;

    public CSMasterGotUserInfo(String uid, String token, String userName) {
        this.uid = uid;
        this.token = token;
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }
}
