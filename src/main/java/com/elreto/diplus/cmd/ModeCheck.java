/*
 * Boolean supplier whose answer depends on a mode fixed at construction: constant, AdbHelper, the
 * thread's interrupt flag, or DeviceFeatures.
 */
package com.elreto.diplus.cmd;

import app.util.DeviceFeatures;

import com.elreto.diplus.common.AdbHelper;

import java.util.function.BooleanSupplier;

public final class ModeCheck implements BooleanSupplier {

    public final int mode;

    @Override
    public final boolean getAsBoolean() {
        // Modes 0 to 3 and 6 give true and 7 gives false. Modes 4 and 8 delegate to
        // AdbHelper.isTcp5555Enabled(), and 5 reports the current thread's interrupt flag without
        // clearing it. Any other mode asks DeviceFeatures.isAvailable().
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            case 4:
                return AdbHelper.isTcp5555Enabled();
            case 5:
                return Thread.currentThread().isInterrupted();
            case 6:
                return true;
            case 7:
                return false;
            case 8:
                return AdbHelper.isTcp5555Enabled();
            default:
                return DeviceFeatures.isAvailable();
        }
    }

    public ModeCheck(int mode) {
        this.mode = mode;
    }
}
