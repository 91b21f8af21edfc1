/*
 * Runs a one-shot Bluetooth remote RSSI read for a device address and reports to a
 * ChannelListener. The mode 0 task starts the read and builds a mode 1 task with the same address
 * and callback as its failure path. Starting cancels any earlier session on host.gattCarrier,
 * marks status -1000 under key 1009, registers a GATT client through reflection with a proxy
 * callback, and arms a 4 s timeout. The failure path resets the host mode, clears key 1009 and
 * completes the callback.
 */
package com.elreto.diplus.host.persistent;

import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import app.util.AppUtils;
import com.elreto.diplus.safe.ChannelListener;
import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.Proxy;
import java.util.UUID;

/**
 * Mode 0 starts a one-shot remote RSSI read through the hidden IBluetoothGatt binder;
 * mode 1 is the failure path of that read.
 */
public final class GattRssiTask implements Runnable
{
    public final PersistentLogicHost host;
    public final ChannelListener callback;
    public final String tag;
    public final int mode;

    /**
     * Mode 0 constructor; only the argument order tells the two constructors apart.
     */
    public GattRssiTask(PersistentLogicHost host, ChannelListener callback, String macAddress)
    {
        this.mode = 0;
        this.host = host;
        this.callback = callback;
        this.tag = macAddress;
    }

    public GattRssiTask(PersistentLogicHost host, String macAddress, ChannelListener callback)
    {
        this.mode = 1;
        this.host = host;
        this.tag = macAddress;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // On the failure path the callback is completed only if the guarded call returns true,
        // with FALSE as its default, and the listener's binder is still alive.
        if (this.mode != 0) {
            host.setMode(-1000);
            if ((Boolean) SafeRunner.callOrDefault(new androidx.constraintlayout.core.state.a(tag, 5), Boolean.FALSE)
                    && callback.asBinder().isBinderAlive())
            {
                RequestRegistry dispatcher = host.stateDispatcher;
                // Key 1009 is removed under the registry's lock; the start path had set it to
                // -1000.
                synchronized (dispatcher)
                {
                    dispatcher.values.remove(1009);
                }
                try
                {
                    callback.onComplete();
                }
                catch (Throwable th)
                {
                    // Exceptions from the listener are swallowed and logged only when wireless ADB
                    // is enabled.
                    if (AppUtils.wirelessAdbEnabled)
                    {
                        Log.i("diplus", "NoRet", th);
                    }
                }
            }
            return;
        }
        // Cancel any read still in flight.
        GattScanCarrier current = host.gattCarrier;
        GattScanCarrier.Session running = current.session;
        current.session = null;
        if (running != null)
        {
            running.cancel();
        }

        // When the host is stopped or the platform check fails, the callback is completed at once
        // and no read starts.
        if (!host.running || !AppUtils.isNewEnough())
        {
            if (callback != null)
            {
                try
                {
                    callback.onComplete();
                }
                catch (Throwable th)
                {
                    if (AppUtils.wirelessAdbEnabled)
                    {
                        Log.i("diplus", "NoRet", th);
                    }
                }
            }
            return;
        }

        // Without an address or a callback only the mode is reset.
        if (tag == null || tag.isEmpty() || callback == null)
        {
            host.setMode(-1000);
            return;
        }

        // The pending status -1000 is published before the read starts.
        host.statusHolder.value = -1000;
        host.stateDispatcher.set(1009, -1000);

        GattScanCarrier carrier = host.gattCarrier;
        HostEventConsumer onRssi = new HostEventConsumer(host, 0);
        GattRssiTask onFailure = new GattRssiTask(host, tag, callback);
        GattScanCarrier.Session stale = carrier.session;
        carrier.session = null;
        if (stale != null)
        {
            stale.cancel();
        }
        GattScanCarrier.Session session = carrier.new Session(tag, onRssi, onFailure);
        carrier.session = session;
        try
        {
            // The GATT interface is reached through ServiceManager and IBluetoothManager by
            // reflection; a missing class or method, or a failed call, lands in the catch and
            // fails the session.
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "bluetooth_manager");
            Object manager = Class.forName("android.bluetooth.IBluetoothManager$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            session.gatt = Class.forName("android.bluetooth.IBluetoothManager")
                    .getMethod("getBluetoothGatt").invoke(manager);
            Class<?> gattClass = Class.forName("android.bluetooth.IBluetoothGatt");
            session.readRemoteRssi = gattClass.getMethod("readRemoteRssi", int.class, String.class);
            session.unregisterClient = gattClass.getMethod("unregisterClient", int.class);
            Class<?> callbackClass = Class.forName("android.bluetooth.IBluetoothGattCallback");
            int registeredCode = GattScanCarrier.transactionCodeOf("onClientRegistered");
            int rssiCode = GattScanCarrier.transactionCodeOf("onReadRemoteRssi");
            // The proxy routes IBluetoothGattCallback calls through CallbackInvocationHandler to
            // RssiCallback, which is given the session and the transaction codes of
            // onClientRegistered and onReadRemoteRssi.
            RssiCallback rssiCallback = new RssiCallback(session, registeredCode, rssiCode);
            Object proxy = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[]{callbackClass},
                    new CallbackInvocationHandler(rssiCallback));
            // Give up if the client is not registered and answered in time.
            carrier.handler.postDelayed(session.timeout, 4000L);
            // The timeout is posted before registration so it is armed even if registration throws
            // or answers at once; each read registers with a fresh random UUID.
            gattClass.getMethod("registerClient", ParcelUuid.class, callbackClass)
                    .invoke(session.gatt, new ParcelUuid(UUID.randomUUID()), proxy);
        }
        catch (Exception e)
        {
            // Any reflective failure, including one thrown by registerClient, ends the session
            // with the exception's text.
            session.fail(e.toString());
        }
    }
}
