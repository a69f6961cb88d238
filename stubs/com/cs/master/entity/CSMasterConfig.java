/** Stand-in for the CSMaster game framework (the host that loads CSMasterSDK), which no registry serves: the game's configuration (orientation). */
package com.cs.master.entity;

public class CSMasterConfig {
    private final boolean landscape;

    public CSMasterConfig(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
