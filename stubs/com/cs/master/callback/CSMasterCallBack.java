/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: a result callback. */
package com.cs.master.callback;

import com.cs.master.entity.CSMasterErrorInfo;

public interface CSMasterCallBack<T> {
    void onSuccess(T result);

    void onFailed(CSMasterErrorInfo errorInfo);
}
