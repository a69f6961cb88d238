/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: the game's (cp's) pay request. */
package com.cs.master.entity.pay;

public class CSMasterCpPayInfo {
    private String productId;
    private String productName;
    private String amount;
    private String ext;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /** Amount in yuan, e.g. "6". */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
