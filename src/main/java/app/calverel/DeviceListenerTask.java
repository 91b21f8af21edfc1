/*
 * A SafeRunner VoidTask that performs one operation on a SentryManager chosen by its integer code:
 * tearing down the encoder, registering the OTA or statistic listener, or stopping sentry.
 */
package app.calverel;

import android.hardware.bydauto.ota.AbsBYDAutoOtaListener;
import android.hardware.bydauto.ota.BYDAutoOtaDevice;
import android.hardware.bydauto.statistic.AbsBYDAutoStatisticListener;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import com.elreto.diplus.safe.SafeRunner.VoidTask;
import com.elreto.diplus.service.P2000Service;
import app.camera.encoder.CameraEncoder;

public final class DeviceListenerTask implements VoidTask {
    @Override
    public final void run() {
        switch (action) {
        case 0: {
            // The recorder must be set here, or shutdown throws a NullPointerException.
            CameraEncoder recorder = target.recorder;
            // The field is cleared before shutdown, and the local keeps the encoder for removing
            // its stateSync entry.
            target.recorder = null;
            recorder.shutdown();
            ((P2000Service) target.serviceHost).clientStates.remove(recorder.stateSync);
            break;
        }
        case 1: {
            BYDAutoOtaDevice ota = target.otaDevice;
            AbsBYDAutoOtaListener otaListener = target.otaListener;
            ota.registerListener(otaListener);
            // The current reading is pushed right after registering, so the listener starts with a
            // value before any change callback.
            otaListener.onBatteryPowerVoltageChanged(target.otaDevice.getBatteryPowerVoltage());
            break;
        }
        case 2: {
            BYDAutoStatisticDevice stats = target.statisticDevice;
            AbsBYDAutoStatisticListener statsListener = target.statisticListener;
            stats.registerListener(statsListener);
            statsListener.onElecPercentageChanged(target.statisticDevice.getElecPercentageValue());
            break;
        }
        case 3:
            target.stopSentry();
            break;
        // Codes 3 and above, and negative ones, all stop sentry.
        default:
            target.stopSentry();
            break;
        }
    }

    public final int action;
    public final SentryManager target;

    public DeviceListenerTask(SentryManager target, int action) {
        this.action = action;
        this.target = target;
    }
}
