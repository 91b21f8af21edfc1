package app.util;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;

import agent.BluetoothStateReceiver;
import agent.CarLinkManager;

import com.elreto.diplus.logic.DisplayTopologySnapshot;
import app.display.FloatingDisplayView;

import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.logic.client.LogicVideoProvider;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.FloatingWindowManager;
import com.elreto.diplus.ui.modern.usage.BalanceCellCallback;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;

/**
 * One small job chosen by kind; target and argument are cast to what the kind expects:
 * 2 forward a touch on a floating display to the remote host, 8 process a telemetry snapshot,
 * 9 unbind a battery-cell callback, 10 bind the logic service (answers whether binding started),
 * 11 unregister a car-link receiver, 12 reconnect the car link with new settings, 13 read the
 * connected Wi-Fi into the car link, 14 handle a Bluetooth link broadcast, 16 attach a camera
 * window's view, 22 forward a broadcast to the remote host (answers true once sent), 23 publish
 * the display topology.
 */
public final class DispatchTask implements SafeRunner.VoidTask, SafeRunner.ResultTask<Boolean>, PersistentTelemetryHost.IoAction, Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        try {
            call();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Boolean call() throws RemoteException {
        switch (kind) {
            case 2: {
                FloatingDisplayView view = (FloatingDisplayView) target;
                DiplusDataService remote = view.service == null ? null : view.service.getRemoteHost();
                if (remote == null || view.displayId < 0) return Boolean.FALSE;
                MotionEvent copy = MotionEvent.obtain((MotionEvent) argument);
                try {
                    copy.setDisplayId(view.displayId);
                    remote.dispatchTouchEvent(copy);
                } finally {
                    copy.recycle();
                }
                return Boolean.TRUE;
            }
            case 8:
                ((PersistentTelemetryHost) target).processSnapshot((VehicleDetailSnapshot) argument);
                return Boolean.TRUE;
            case 9:
                ((DiplusDataService) target).unbindHandler((BalanceCellCallback) argument);
                return Boolean.TRUE;
            case 10: {
                LogicVideoProvider provider = (LogicVideoProvider) target;
                return provider.context.bindService((Intent) argument, provider.connection, Context.BIND_AUTO_CREATE);
            }
            case 11:
                ((CarLinkManager) target).service.unregisterReceiver((BroadcastReceiver) argument);
                return Boolean.TRUE;
            case 12:
                ((CarLinkManager) target).reconnect();
                return Boolean.TRUE;
            case 13: {
                CarLinkManager link = (CarLinkManager) target;
                WifiManager wifi = ((Context) argument).getApplicationContext().getSystemService(WifiManager.class);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
                if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                if (WifiManager.UNKNOWN_SSID.equals(info == null ? null : info.getSSID())) ssid = "";
                link.updateWifiInfo(ssid, info == null || info.getBSSID() == null ? "" : info.getBSSID());
                return Boolean.TRUE;
            }
            case 14: {
                CarLinkManager link = ((BluetoothStateReceiver) target).owner;
                Intent intent = (Intent) argument;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                    link.updateDevice(device);
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())
                        && (device == null || device.getAddress().equals(link.stateSnapshot.description))) {
                    // Only the shown device leaving clears it; another device's disconnect leaves it.
                    link.updateDevice(null);
                }
                return Boolean.TRUE;
            }
            case 16:
                ((FloatingWindowManager.CameraWindow) target).onViewAttached((View) argument);
                return Boolean.TRUE;
            case 22:
                ((DiplusDataService) target).sendIntent((Intent) argument);
                return Boolean.TRUE;
            case 23:
                ((DiplusDataService) target).updateTopology((DisplayTopologySnapshot) argument);
                return Boolean.TRUE;
            default:
                throw new IllegalArgumentException("unknown dispatch kind " + kind);
        }
    }
}
