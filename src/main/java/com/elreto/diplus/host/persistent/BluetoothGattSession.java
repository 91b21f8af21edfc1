package com.elreto.diplus.host.persistent;

import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.ServiceManager;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Reads the signal strength (RSSI) of one Bluetooth LE device through the hidden IBluetoothGatt
 * binder: a GATT client is registered with a {@link GattCallbackStub}; once registered the RSSI is
 * read, and after each good reading the next one follows 2 s later. A registration that is not
 * answered within 4 s, or a failed read, ends the session with a failure.
 */
public final class BluetoothGattSession {
    public static final long TIMEOUT_MS = 4000L;

    public final Handler handler;
    /** The registration whose callbacks are still wanted; callbacks of any other are dropped. */
    public volatile GattRegistration activeRegistration;

    public BluetoothGattSession(Handler handler) {
        this.handler = handler;
    }

    /**
     * Ends the running registration and starts reading address; the readings go to rssiConsumer,
     * a failure's reason to onError. Runs on the handler's thread.
     */
    public final void start(String address, IntConsumer rssiConsumer, Consumer<String> onError) {
        stop();
        GattRegistration registration = new GattRegistration(this, address, rssiConsumer, onError);
        activeRegistration = registration;
        registration.register();
    }

    /** Ends the running registration without reporting anything. */
    public final void stop() {
        GattRegistration current = activeRegistration;
        activeRegistration = null;
        if (current != null) {
            current.close();
        }
    }

    /** One GATT client registration and the RSSI reads made through it. */
    public static final class GattRegistration {
        public final BluetoothGattSession outer;
        /** The same session as outer, under the name the RSSI result step reads. */
        public final BluetoothGattSession this$0;
        public final String address;
        public final IntConsumer rssiConsumer;
        public final Consumer<String> onError;
        public final GattCallbackStub stub;
        /** Fails the registration or read that was not answered in time. */
        public final Runnable timeoutTask;
        /** The same task as timeoutTask, under the name the RSSI result step removes. */
        public final Runnable timeoutRunnable;
        /** Starts the next RSSI read. */
        public final Runnable followUpRunnable;
        /** The client id the registration answered with; 0 or less while not registered. */
        public volatile int connectionState;
        /** True while a read was asked for and its result has not come. */
        public volatile boolean rssiPending;
        public Object gatt;
        public boolean closed;

        public GattRegistration(BluetoothGattSession outer, String address, IntConsumer rssiConsumer,
                Consumer<String> onError) {
            this.outer = outer;
            this.this$0 = outer;
            this.address = address;
            this.rssiConsumer = rssiConsumer;
            this.onError = onError;
            this.stub = new GattCallbackStub(this);
            this.timeoutTask = new CallbackRunnable(this, 0);
            this.timeoutRunnable = timeoutTask;
            this.followUpRunnable = new CallbackRunnable(this, 1);
        }

        /** The registration or read was not answered in time (CallbackRunnable kind 0). */
        public final void fail(String reason) {
            if (outer.activeRegistration == this) {
                onFailed(reason);
            }
        }

        /** The last read was handled: the next one starts (CallbackRunnable kind 1). */
        public final void complete() {
            readRssi();
        }

        public static Method findMethod(Class<?> type, String name) {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name)) {
                    return method;
                }
            }
            return null;
        }

        /** Registers the GATT client; its answer comes through the stub. */
        public final void register() {
            outer.handler.postDelayed(timeoutTask, TIMEOUT_MS);
            try {
                IBinder binder = ServiceManager.getService("bluetooth_manager");
                Class<?> managerClass = Class.forName("android.bluetooth.IBluetoothManager");
                Object manager = Class.forName("android.bluetooth.IBluetoothManager$Stub")
                        .getMethod("asInterface", IBinder.class).invoke(null, binder);
                gatt = managerClass.getMethod("getBluetoothGatt").invoke(manager);
                if (gatt == null) {
                    onFailed("GATT 服务不可用");
                    return;
                }
                Method registerClient = findMethod(gatt.getClass(), "registerClient");
                Object[] args = new Object[registerClient.getParameterCount()];
                args[0] = new ParcelUuid(UUID.randomUUID());
                args[1] = stub.asCallback();
                for (int i = 2; i < args.length; i++) {
                    Class<?> type = registerClient.getParameterTypes()[i];
                    args[i] = type == boolean.class ? Boolean.FALSE : null;
                }
                registerClient.invoke(gatt, args);
            } catch (Throwable e) {
                onFailed("注册失败: " + e);
            }
        }

        /** The client is registered: the first RSSI read starts. */
        public final void onRegistered() {
            readRssi();
        }

        public final void readRssi() {
            if (closed || outer.activeRegistration != this) {
                return;
            }
            rssiPending = true;
            outer.handler.postDelayed(timeoutTask, TIMEOUT_MS);
            try {
                Method read = findMethod(gatt.getClass(), "readRemoteRssi");
                Object[] args = new Object[read.getParameterCount()];
                args[0] = connectionState;
                args[1] = address;
                read.invoke(gatt, args);
            } catch (Throwable e) {
                onReadFailed("读取失败: " + e);
            }
        }

        /** Ends the session with a failure told to onError. */
        public final void onFailed(String reason) {
            if (outer.activeRegistration == this) {
                outer.activeRegistration = null;
            }
            close();
            if (onError != null) {
                onError.accept(reason);
            }
        }

        public final void onReadFailed(String reason) {
            onFailed(reason);
        }

        /** Stops the timers and unregisters the client; later callbacks of it are dropped. */
        public final void close() {
            if (closed) {
                return;
            }
            closed = true;
            rssiPending = false;
            outer.handler.removeCallbacks(timeoutTask);
            outer.handler.removeCallbacks(followUpRunnable);
            int clientIf = connectionState;
            if (gatt != null && clientIf > 0) {
                try {
                    Method unregister = findMethod(gatt.getClass(), "unregisterClient");
                    Object[] args = new Object[unregister.getParameterCount()];
                    args[0] = clientIf;
                    unregister.invoke(gatt, args);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
