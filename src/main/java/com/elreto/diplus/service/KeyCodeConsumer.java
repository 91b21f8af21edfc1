package com.elreto.diplus.service;

import java.util.function.IntConsumer;

public final class KeyCodeConsumer implements IntConsumer {

    @Override
    public final void accept(int keyCode) {
        // Does nothing when no main service instance exists.
        MainService service = MainService.instance;
        if (service != null) {
            if (service.getDataService() == null) {
                // Key 294 goes out as the video button even without a data service.
                if (keyCode == 294) {
                    service.agentHelper.sendVideoButton(294);
                    return;
                }

                // Reserved keys are not dispatched while the data service is missing
                if (KDService.isSpecialKey(keyCode)) {
                    return;
                }
            }

            KDService.dispatchKey(keyCode);
        }
    }
}
