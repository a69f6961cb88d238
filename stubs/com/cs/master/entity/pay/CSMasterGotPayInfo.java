/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: the order the framework made for a pay request. */
package com.cs.master.entity.pay;

public class CSMasterGotPayInfo {
    private final String orderId;
    private final String ext;

    public CSMasterGotPayInfo(String orderId, String ext) {
        this.orderId = orderId;
        this.ext = ext;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getExt() {
        return ext;
    }
}
