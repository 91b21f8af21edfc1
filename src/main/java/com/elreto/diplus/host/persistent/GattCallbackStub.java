package com.elreto.diplus.host.persistent;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Field;

import app.camera.encoder.DispatchTask;
import com.elreto.diplus.activity.TaskRunnable;

/**
 * The IBluetoothGattCallback binder of one {@link BluetoothGattSession.GattRegistration}: of the
 * calls the Bluetooth service makes it takes the client registration and the RSSI result, and
 * hands each to the session's handler thread (DispatchTask kind 2 and TaskRunnable kind 2).
 */
public final class GattCallbackStub extends Binder {
    public static final String DESCRIPTOR = "android.bluetooth.IBluetoothGattCallback";
    public static final int CODE_CLIENT_REGISTERED = transactionCodeOf("onClientRegistered");
    public static final int CODE_READ_REMOTE_RSSI = transactionCodeOf("onReadRemoteRssi");

    public final BluetoothGattSession.GattRegistration callback;

    public GattCallbackStub(BluetoothGattSession.GattRegistration callback) {
        this.callback = callback;
        attachInterface(null, DESCRIPTOR);
    }

    /** The AIDL transaction code of that callback method, -1 when the platform lacks it. */
    public static int transactionCodeOf(String method) {
        try {
            Field field = Class.forName(DESCRIPTOR + "$Stub").getDeclaredField("TRANSACTION_" + method);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Throwable e) {
            return -1;
        }
    }

    /** This binder as the IBluetoothGattCallback that registerClient takes. */
    public final Object asCallback() throws ReflectiveOperationException {
        return Class.forName(DESCRIPTOR + "$Stub").getMethod("asInterface", IBinder.class).invoke(null, this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == CODE_CLIENT_REGISTERED && code != -1) {
            data.enforceInterface(DESCRIPTOR);
            int status = data.readInt();
            int clientIf = data.readInt();
            callback.outer.handler.post(new DispatchTask(status, clientIf, 2, this));
            return true;
        }
        if (code == CODE_READ_REMOTE_RSSI && code != -1) {
            data.enforceInterface(DESCRIPTOR);
            String address = data.readString();
            int rssi = data.readInt();
            int status = data.readInt();
            callback.outer.handler.post(new TaskRunnable(this, address, rssi, status, 2));
            return true;
        }
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            // Every other callback of the interface is accepted and ignored.
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
