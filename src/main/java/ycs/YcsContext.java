package ycs;

import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.WindowManager;

import com.elreto.diplus.service.MainService;

/** What the cast (ycs) receiver works with, set up once by the main service on its UI thread. */
public final class YcsContext {
    public static Handler handler;
    public static MainService service;
    public static Context context;
    public static FileStore store;
    public static ClipboardManager clipboard;
    public static WifiManager wifi;
    public static UsbManager usbManager;
    public static WindowManager windowManager;
    public static SensorManager sensors;
    public static YcsSettings settings;

    private YcsContext() {
    }
}
