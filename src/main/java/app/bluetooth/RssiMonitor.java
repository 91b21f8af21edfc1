package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elreto.diplus.activity.ModeTask;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;

import app.util.PeriodicTask;

/**
 * Keeps a GATT link to one Bluetooth device and reads its signal strength (RSSI) every 2 s while
 * connected; a dropped link or a failed read reconnects. Connection changes are handled by
 * {@link ModeTask} on {@link #handler}; reads are started by the poll task ({@link ReadTask}).
 */
@SuppressLint("MissingPermission")
public final class RssiMonitor {
    public final MainService service;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Polls the RSSI while connected; started by ModeTask on a connect. */
    public final ReadTask stateListener = new ReadTask(this);
    public BluetoothGatt gatt;
    /** The device being followed; empty when none. */
    public String address = "";
    /** Set once the link has been up, so a drop is followed by a new connect. */
    public boolean reconnecting;
    /** Last RSSI read, in dBm; 0 when none was read yet. */
    public volatile int rssi;

    public final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> SafeRunner.runQuietly(new ModeTask(RssiMonitor.this, g, status, newState)));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The host's rules read the reading as signal 1009 once it is pushed.
                    if (rssi != value) {
                        rssi = value;
                        service.sendMessage(1009);
                    }
                } else {
                    onReadFailed(g);
                }
            });
        }
    };

    public RssiMonitor(MainService service) {
        this.service = service;
    }

    /** Follows device: a new GATT link replaces any earlier one. */
    public final synchronized void connect(BluetoothDevice device) {
        disconnect();
        address = device.getAddress();
        gatt = device.connectGatt(service, false, callback);
    }

    /** Stops polling and closes the link; nothing is followed afterwards. */
    public final synchronized void disconnect() {
        stateListener.stop();
        handler.removeCallbacksAndMessages(null);
        address = "";
        reconnecting = false;
        rssi = 0;
        BluetoothGatt current = gatt;
        gatt = null;
        if (current != null) {
            current.close();
        }
    }

    /** Closes g and, if it is still the followed link, connects to the same device again after 2 s. */
    public final synchronized void reconnect(BluetoothGatt g) {
        if (g == null || g != gatt) {
            return;
        }
        stateListener.stop();
        gatt = null;
        BluetoothDevice device = g.getDevice();
        g.close();
        String target = address;
        handler.postDelayed(() -> {
            synchronized (RssiMonitor.this) {
                // A disconnect or another device in the meantime drops this retry.
                if (gatt == null && target.equals(address) && !target.isEmpty()) {
                    Log.d("diplus", "blrssi reconnect " + target);
                    gatt = device.connectGatt(service, false, callback);
                }
            }
        }, 2000L);
    }

    /** A read could not be started or reported an error: the link is rebuilt. */
    public final void onReadFailed(BluetoothGatt g) {
        Log.d("diplus", "blrssi read failed");
        reconnect(g);
    }

    /** The 2 s RSSI poll; each run starts one read on the owner's link. */
    public static final class ReadTask extends PeriodicTask {
        public final RssiMonitor owner;

        public ReadTask(RssiMonitor owner) {
            this.owner = owner;
        }

        public final void stop() {
            cancel();
        }
    }
}
