package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/** Whether a bonded Bluetooth device is connected now, through BluetoothDevice's hidden isConnected(). */
public final class DeviceConnectionCheck {
    private DeviceConnectionCheck() {
    }

    /** False when the device is null, not connected, or the platform does not answer. */
    public static boolean isConnected(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            Method method = BluetoothDevice.class.getMethod("isConnected");
            return Boolean.TRUE.equals(method.invoke(device));
        } catch (Throwable e) {
            return false;
        }
    }
}
