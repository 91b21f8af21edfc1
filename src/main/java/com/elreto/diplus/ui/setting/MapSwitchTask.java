/*
 * Background work for the map switch dialog. Kind 0 reads whether switching is supported and what
 * the current state is; any other kind tries to select the built-in map and classifies the
 * outcome. Each branch posts its result to the dialog's main handler along with index, which the
 * receivers compare with the dialog's view generation to drop stale results.
 */
package com.elreto.diplus.ui.setting;

import com.elreto.diplus.navigation.BuiltinMapSwitch$Result;

import mapswitch.MapSwitchHelper;

public final class MapSwitchTask implements Runnable {
    public final int kind;
    public final BuiltinMapSwitchDialog dialog;
    public final int index;

    /**
     * Note the argument order: n is the index and n2 is the kind.
     */
    public MapSwitchTask(BuiltinMapSwitchDialog dialog, int n, int n2) {
        this.kind = n2;
        this.dialog = dialog;
        this.index = n;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int index = this.index;
        BuiltinMapSwitchDialog builtinMapSwitchDialog = this.dialog;
        switch (kind) {
            case 0: {
                boolean bl = builtinMapSwitchDialog.switchHelper.isSupported();
                // -1 stands for no known state and is used only when switching is unsupported.
                int n4 = bl ? builtinMapSwitchDialog.switchHelper.getState() : -1;
                builtinMapSwitchDialog.mainHandler.post(new MapSwitchUpdater(builtinMapSwitchDialog, index, bl, n4));
                return;
            }
            default: {
                MapSwitchHelper mapSwitchHelper = builtinMapSwitchDialog.switchHelper;
                BuiltinMapSwitch$Result builtinMapSwitch$Result;
                block11: {
                    // Outcomes: unsupported gives UNSUPPORTED; a state already at 1 gives
                    // ALREADY_SELECTED without calling select; a RuntimeException from select
                    // gives FAILED.
                    if (!mapSwitchHelper.isSupported()) {
                        builtinMapSwitch$Result = BuiltinMapSwitch$Result.UNSUPPORTED;
                    } else if (mapSwitchHelper.getState() != 1) {
                        try {
                            mapSwitchHelper.select();
                        } catch (RuntimeException runtimeException) {
                            builtinMapSwitch$Result = BuiltinMapSwitch$Result.FAILED;
                            break block11;
                        }
                        // Poll a few times for the selection to take effect
                        for (int n = 0; n < 8; n++) {
                            try {
                                Thread.sleep(250L);
                            } catch (InterruptedException interruptedException) {
                                // Restores the interrupt flag and stops polling, which leaves the
                                // result UNCONFIRMED.
                                Thread.currentThread().interrupt();
                                break;
                            }
                            if (mapSwitchHelper.getState() == 1) {
                                builtinMapSwitch$Result = BuiltinMapSwitch$Result.VERIFIED;
                                break block11;
                            }
                        }
                        builtinMapSwitch$Result = BuiltinMapSwitch$Result.UNCONFIRMED;
                    } else {
                        builtinMapSwitch$Result = BuiltinMapSwitch$Result.ALREADY_SELECTED;
                    }
                }
                builtinMapSwitchDialog.mainHandler.post(new MapSwitchResultUpdater(builtinMapSwitchDialog, index, builtinMapSwitch$Result));
                return;
            }
        }
    }
}
