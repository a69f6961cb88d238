/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: the game's role info, passed through only. */
package com.cs.master.entity.user;

public class CSMasterPlatformSubUserInfo {
}
