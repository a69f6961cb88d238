/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: an error code and message. */
package com.cs.master.entity;

public class CSMasterErrorInfo {
    private final int code;
    private final String msg;

    public CSMasterErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
