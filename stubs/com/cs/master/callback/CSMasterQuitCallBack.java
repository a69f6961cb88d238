/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: the quit callback. */
package com.cs.master.callback;

public interface CSMasterQuitCallBack {
    void quit();

    void cancel();
}
