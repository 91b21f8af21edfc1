/*
 * Takes OTA listener callbacks and copies battery voltage and left-front door lock changes into
 * ltData, posting an updater and a numbered change notice; apiData holds the comparison values and
 * the voltage timestamp.
 */
package app.byd;

import android.hardware.bydauto.ota.AbsBYDAutoOtaListener;
import android.os.SystemClock;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class OtaStateListener extends AbsBYDAutoOtaListener {
    public final DiplusBYDDataByApi apiData;
    public final DiplusBYDDataLT ltData;

    public OtaStateListener(DiplusBYDDataByApi apiData, DiplusBYDDataLT ltData) {
        this.apiData = apiData;
        this.ltData = ltData;
    }

    @Override
    public void onError(int errorCode, String message) {
        // Zero marks the voltage timestamp unset until the next voltage callback sets it again.
        apiData.auxBatteryVoltageSinceMs = 0L;
    }

    @Override
    public void onBatteryPowerVoltageChanged(double value) {
        // Stamped before the equality check, so an unchanged reading still refreshes the time.
        apiData.auxBatteryVoltageSinceMs = SystemClock.elapsedRealtime();
        // Exact double comparison; NaN never equals, so a NaN reading always passes.
        if (apiData.batteryVoltage == value) return;
        ltData.batteryVoltage = ltData.auxBatteryVoltage = value;
        ltData.postAction(new DoubleValueNotifier(value, 13));
        ltData.notifyChange(39);
    }

    @Override
    public void onLFDoorLockStateChanged(int driver) {
        // Same pattern: the comparison is against apiData, the store is into ltData. This callback
        // does not refresh auxBatteryVoltageSinceMs.
        if (apiData.lfDoorLock == driver) return;
        ltData.lfDoorLock = driver;
        ltData.postAction(new IntValueUpdater(driver, 10));
        ltData.notifyChange(59);
    }
}
