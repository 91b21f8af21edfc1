package com.elreto.diplus.host.persistent;

import java.util.concurrent.Callable;

public final class AppContext implements Callable<String> {

    public final PersistentLogicHost host;
    public final int section;

    /**
     * Sections 0 to 3 select a config to export; any other section, or an unloaded section 3,
     * gives an empty string.
     */
    @Override
    public String call() {
        PersistentLogicHost host = this.host;
        int section = this.section;
        if (section == 0) {
            return host.xiaodiConfig.serialize();
        }
        if (section == 1) {
            return host.triggerConfig.serialize();
        }
        if (section != 2) {
            if (section != 3) {
                return "";
            }
            ConfigStore configStore = host.fisheyeAutomation;
            // Reads the loaded flag and config together under the store's lock.
            synchronized (configStore) {
                return configStore.loaded ? configStore.config.toJson() : "";
            }
        }
        return host.triggerV2Config.serialize();
    }

    public AppContext(PersistentLogicHost host, int section) {
        this.host = host;
        this.section = section;
    }
}
