/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: the game event passed to submitUserInfo. */
package com.cs.master.contacts;

public enum CSMasterGameAction {
    CREATE_ROLE, ENTER_SERVER, LEVEL_UP
}
