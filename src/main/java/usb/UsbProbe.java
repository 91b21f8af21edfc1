package usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import ycs.YcsContext;

/** Opens a permitted USB device once, so that the system reports it attached to this app; close lets it go. */
public final class UsbProbe implements AutoCloseable {
    public final UsbDevice device;
    public UsbDeviceConnection connection;

    public UsbProbe(UsbDevice device) {
        this.device = device;
        if (YcsContext.usbManager != null) {
            connection = YcsContext.usbManager.openDevice(device);
        }
    }

    @Override
    public void close() {
        UsbDeviceConnection current = connection;
        connection = null;
        if (current != null) {
            current.close();
        }
    }
}
