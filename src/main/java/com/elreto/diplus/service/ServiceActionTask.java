/*
 * Void task for SafeRunner that pushes state from a P2000Service to an IMainService sink. Kind 0
 * sends the service's pause flag. Any other kind builds one AgentRuntimeSettings from the
 * service's speech queue and audio player value plus its DeviceSettings fields, and applies it in
 * a single call.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.AgentRuntimeSettings;
import app.dvr.config.DeviceSettings;

/** Pushes the pause state or the runtime settings to the service interface. */
public final class ServiceActionTask implements SafeRunner.VoidTask {
    public final P2000Service service;
    public final IMainService sink;
    public final int kind;

    public ServiceActionTask(P2000Service service, IMainService sink, int kind) {
        this.kind = kind;
        this.service = service;
        this.sink = sink;
    }

    @Override
    public void run() throws RemoteException {
        switch (kind) {
            case 0:
                sink.setPaused(service.pauseState.paused);
                return;
            default:
                String speechQueue = service.speechQueue;
                long audioPlayer = service.audioPlayer;
                // The DeviceSettings read below come from the service's guardReceiver field.
                DeviceSettings settings = service.guardReceiver;
                // Arguments are positional and must follow the AgentRuntimeSettings constructor
                // order. The two Bluetooth values are elements 0 and 1 of getBluetoothParts, which
                // is called twice, so it must return at least two entries.
                sink.applySettings(new AgentRuntimeSettings(speechQueue, audioPlayer,
                        settings.configVersion,
                        settings.debugMode,
                        settings.logcat,
                        settings.beltDeputy,
                        settings.ttsEngine,
                        settings.voiceName,
                        settings.ttsPs14,
                        settings.xiaodiCommandDelayMillis,
                        settings.pressingXiaodi,
                        settings.pressingAutovoice1,
                        settings.getBluetoothParts()[0],
                        settings.getBluetoothParts()[1],
                        settings.enableSphere,
                        settings.hdFisheyePreview,
                        settings.usbAon,
                        settings.autoReqUsb,
                        settings.autoDisableAutomaticEmergency,
                        settings.bootCmd,
                        settings.instrumentProjection));
                return;
        }
    }
}
