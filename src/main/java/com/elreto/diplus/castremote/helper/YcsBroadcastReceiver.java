package com.elreto.diplus.castremote.helper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Handler;

import usb.UsbProbe;
import ycs.YcsContext;

/**
 * The cast (ycs) receiver of the main service: USB devices attached, detached or granted to the
 * app make it look at the USB devices again, asking for permission where it lacks it and probing
 * the permitted ones.
 */
public final class YcsBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_USB_PERMISSION = "com.elreto.diplus.USB_PERMISSION";

    /** Looks at every attached USB device once (posted on the cast thread, YcsContext.handler). */
    public final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            scan();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)
                || "android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)
                || ACTION_USB_PERMISSION.equals(action)) {
            Handler handler = YcsContext.handler;
            if (handler != null) {
                handler.removeCallbacks(scanTask);
                handler.postDelayed(scanTask, 1000L);
            }
        }
    }

    public final synchronized void scan() {
        if (YcsContext.usbManager == null || YcsContext.context == null) {
            return;
        }
        try {
            for (UsbDevice device : YcsContext.usbManager.getDeviceList().values()) {
                if (device == null) {
                    continue;
                }
                if (YcsContext.usbManager.hasPermission(device)) {
                    new UsbProbe(device).close();
                } else {
                    Intent request = new Intent(ACTION_USB_PERMISSION).setPackage(YcsContext.context.getPackageName());
                    int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                    YcsContext.usbManager.requestPermission(device,
                            PendingIntent.getBroadcast(YcsContext.context, 0, request, flags));
                }
            }
        } catch (RuntimeException e) {
            // A device list that changes while it is read is looked at again on the next broadcast.
        }
    }
}
