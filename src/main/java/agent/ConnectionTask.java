/*
 * Runs one of four actions on a CarLinkManager, chosen by the type passed at construction. Type 0
 * stops GPS updates. Type 1 refreshes both volume levels and the connected Bluetooth device. Type
 * 2 reports the last GPS fix and starts updates. Type 3, or any other value, closes the manager.
 */
package agent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import app.audio.AudioController;
import app.bluetooth.DeviceConnectionCheck;
import app.util.DeviceFeatures;
import app.util.SystemConstants;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.AgentRuntimeSettings;
import com.elreto.diplus.service.MainService;

public final class ConnectionTask implements SafeRunner.VoidTask {

    public final int type;
    public final CarLinkManager owner;

    public ConnectionTask(CarLinkManager owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                owner.locationManager.removeUpdates(owner.locationListener);
                break;
            case 1:
                MainService service = owner.service;
                // AudioController is a lazily created static instance, and the null check is
                // repeated before the second use.
                if (AudioController.instance == null)
                    AudioController.instance = new AudioController(service);
                AudioController audioController = AudioController.instance;
                int music = 0;

                // Below API 29 the music level is reported as 0. From API 29 on, the stream id
                // comes from a controller call, with SystemConstants.streamMusic as the fallback.
                if (Build.VERSION.SDK_INT >= 29) {
                    int streamMusic = (Integer) SafeRunner.callOrDefault(
                            new androidx.camera.camera2.internal.compat.workaround.a(audioController, 22),
                            SystemConstants.streamMusic);
                    music = audioController.audioManager.getStreamVolume(streamMusic);
                }
                owner.updateVolumeStreamA(music);

                MainService service2 = owner.service;
                if (AudioController.instance == null)
                    AudioController.instance = new AudioController(service2);
                int voice = AudioController.instance.audioManager.getStreamVolume(SystemConstants.streamNavi);
                owner.updateVolumeStreamB(voice);

                // This runs only once settings are loaded. The first bonded device found connected
                // is reported and, if its address matches settings.serverUrl, connected; the
                // method then returns, so later connected devices are not examined.
                AgentRuntimeSettings settings = owner.settingsHolder.settings;
                if (settings != null) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    for (BluetoothDevice bluetoothDevice : adapter.getBondedDevices()) {
                        boolean connected = DeviceConnectionCheck.isConnected(bluetoothDevice);
                        if (connected) {
                            owner.updateDevice(bluetoothDevice);
                            if (DeviceFeatures.matchesAddress(settings.serverUrl, bluetoothDevice.getAddress()))
                                owner.connectDevice(bluetoothDevice);
                            return;
                        }
                    }
                }
                break;
            case 2:
                // The last known GPS fix is reported first, so a position is set before any update
                // arrives. Updates are then requested every 1000 ms, with no minimum distance, on
                // the main looper.
                Location location = owner.locationManager.getLastKnownLocation("gps");
                if (location != null)
                    owner.onLocation(location);
                owner.locationManager.requestLocationUpdates("gps", 1000L, 0.0F, owner.locationListener, Looper.getMainLooper());
                break;
            case 3:
            // Type 3 and any unrecognised type both close the manager.
            default:
                owner.close();
        }
    }
}
