package com.elreto.diplus.safe;

import android.content.Context;
import android.hardware.IBYDAutoEvent;
import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.adas.BYDAutoADASDevice;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.doorlock.BYDAutoDoorLockDevice;
import android.hardware.bydauto.energy.BYDAutoEnergyDevice;
import android.hardware.bydauto.engine.BYDAutoEngineDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.hardware.bydauto.ota.BYDAutoOtaDevice;
import android.hardware.bydauto.radar.BYDAutoRadarDevice;
import android.hardware.bydauto.safetybelt.BYDAutoSafetyBeltDevice;
import android.hardware.bydauto.sensor.BYDAutoSensorDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;
import android.hardware.bydauto.special.BYDAutoSpecialDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.hardware.bydauto.tyre.BYDAutoTyreDevice;
import android.hardware.bydauto.wiper.BYDAutoWiperDevice;
import android.hardware.bydauto.yun.BYDAutoYunDevice;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import app.byd.AdasListenerAdapter;
import app.byd.DeviceStateReader;
import app.byd.BydTaskRunner;
import app.byd.FeatureDispatcher;
import android.hardware.bydauto.gearbox.BYDAutoGearboxDevice;
import app.byd.LightStateListener2;
import app.byd.ListenerFactory;
import app.byd.StatisticListener;
import app.byd.YunTask;

/**
 * The car's data read straight from the vehicle SDK: on init it builds one listener per device (the
 * listeners of app.byd), registers each on its device and pushes each device's current values through
 * it once, so the model starts from the car's state and then follows its changes.
 */
public class DiplusBYDDataByApi extends DiplusBYDDataLT {
    /** Pushes a device's current values through the listener just registered on it. */
    public interface FeatureCallback {
        void onDevice(AbsBYDAutoDevice device, IBYDAutoListener listener);
    }

    /** Builds one listener. */
    public interface InstanceFactory {
        Object getInstance();
    }

    /** Gives the device a listener is registered on. */
    public interface DeviceSource {
        AbsBYDAutoDevice getDevice();
    }

    /** Passes each data event, as (feature id, value), to a consumer. */
    public static final class DataEventListener implements IBYDAutoListener {
        public final BiConsumer<Object, Object> consumer;

        @SuppressWarnings("unchecked")
        public DataEventListener(BiConsumer consumer) {
            this.consumer = consumer;
        }

        @Override
        public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
            consumer.accept(featureId, value);
        }
    }

    public Context context;

    public IBYDAutoListener acListener, adasListener, bodyworkListener, chargingEventListener, chargingListener,
            doorLockListener, energyListener, engineListener, gearboxListener, instrumentListener, lightListener,
            otaListener, radarListener, safetyBeltListener, sensorListener, settingListener, specialListener,
            speedListener, statisticEventListener, statisticListener, tyreListener, wiperListener, yunListener;
    public StatisticListener waterTemperatureListener;

    /** The latest value of each statistic or charging event read by id. */
    public final Map<Integer, Object> eventValues = new ConcurrentHashMap<>();
    public byte[] wheelSpeedData;
    public byte[] wheelDirectionData;

    public int acStartState;
    public int accelerateDeepness;
    public int batteryManagementState;
    public int batteryPower;
    public int brakeDeepness;
    public int brakeValue;
    public int chargerWorkState;
    public int connectionState;
    public int elecConsumption;
    public int eventId;
    public int flagBits;
    public boolean flagOne;
    public boolean flagTwo;
    public boolean frontFogLightFault;
    public int gunState;
    public boolean hasAcEventValue;
    public boolean hasMileageNumber;
    public boolean ignoreElecPercentage;
    public boolean indicatorFour;
    public boolean indicatorOne;
    public boolean indicatorThree;
    public boolean indicatorTwo;
    public long lastApiUpdateTime;
    public int levelPercent;
    public boolean lightSwitchOn;
    public int rawElecPercentage;
    public int remainingPower;
    public int speedKmh;
    public long statisticUpdateTime;
    public boolean totalMileageReceived;


    public DiplusBYDDataByApi(Context context) {
        this.context = context;
    }

    @Override
    public void onInit(Context context) {
        if (context != null) this.context = context;
        Context c = this.context;
        tyreListener = attach(BYDAutoTyreDevice.getInstance(c), new ListenerFactory(this, this, 0), new FeatureDispatcher(11));
        lightListener = attach(BYDAutoLightDevice.getInstance(c), new ListenerFactory(this, this, 1), new LightStateListener2(this, 0));
        energyListener = attach(BYDAutoEnergyDevice.getInstance(c), new ListenerFactory(this, this, 2), new FeatureDispatcher(12));
        instrumentListener = attach(BYDAutoInstrumentDevice.getInstance(c), new ListenerFactory(this, this, 3), new FeatureDispatcher(22));
        speedListener = attach(BYDAutoSpeedDevice.getInstance(c), new ListenerFactory(this, this, 4),
                new FeatureDispatcher(13), new FeatureDispatcher(14), new FeatureDispatcher(15));
        engineListener = attach(BYDAutoEngineDevice.getInstance(c), new ListenerFactory(this, this, 5), new FeatureDispatcher(16));
        bodyworkListener = attach(BYDAutoBodyworkDevice.getInstance(c), new ListenerFactory(this, this, 6), new FeatureDispatcher(17), new DeviceStateReader(this, 2));
        statisticListener = attach(BYDAutoStatisticDevice.getInstance(c), new ListenerFactory(this, this, 7),
                new FeatureDispatcher(18), new FeatureDispatcher(19), new FeatureDispatcher(20), new FeatureDispatcher(21),
                new FeatureDispatcher(23), new DeviceStateReader(this, 3));
        waterTemperatureListener = (StatisticListener) statisticListener;
        chargingListener = attach(BYDAutoChargingDevice.getInstance(c), new ListenerFactory(this, this, 8), new FeatureDispatcher(24));
        sensorListener = attach(BYDAutoSensorDevice.getInstance(c), new ListenerFactory(this, this, 9), new BydTaskRunner(2));
        doorLockListener = attach(BYDAutoDoorLockDevice.getInstance(c), new ListenerFactory(this, this, 10), new FeatureDispatcher(25));
        settingListener = attach(BYDAutoSettingDevice.getInstance(c), new ListenerFactory(this, this, 11), new FeatureDispatcher(26));
        adasListener = attach(BYDAutoADASDevice.getInstance(c), new ListenerFactory(this, this, 12),
                new FeatureDispatcher(27), new FeatureDispatcher(28), new FeatureDispatcher(29));
        otaListener = attach(BYDAutoOtaDevice.getInstance(c), new ListenerFactory(this, this, 13), new BydTaskRunner(5));
        wiperListener = attach(BYDAutoWiperDevice.getInstance(c), new ListenerFactory(this, this, 14));
        yunListener = attach(BYDAutoYunDevice.getInstance(c), new ListenerFactory(this, this, 15));
        // The yun device's current frame is read once and passed to its listener, like the other devices' first reads.
        SafeRunner.runQuietly(new YunTask(new YunRegistry(this), 0));
        acListener = attach(BYDAutoAcDevice.getInstance(c), new ListenerFactory(this, this, 16),
                new DeviceStateReader(this, 0), new DeviceStateReader(this, 1));
        gearboxListener = attach(BYDAutoGearboxDevice.getInstance(c), new ListenerFactory(this, this, 18), new BydTaskRunner(7));
        radarListener = attach(BYDAutoRadarDevice.getInstance(c), new ListenerFactory(this, this, 17), new DeviceStateReader(this, 14));
        safetyBeltListener = attach(BYDAutoSafetyBeltDevice.getInstance(c), new ListenerFactory(this, this, 19), new BydTaskRunner(8));
        specialListener = attach(BYDAutoSpecialDevice.getInstance(c), new DeviceStateReader(this, 1));
        statisticEventListener = attach(BYDAutoStatisticDevice.getInstance(c), new DeviceStateReader(this, 4),
                new DeviceStateReader(this, 5), new DeviceStateReader(this, 6), new DeviceStateReader(this, 7),
                new DeviceStateReader(this, 8), new DeviceStateReader(this, 9));
        chargingEventListener = attach(BYDAutoChargingDevice.getInstance(c), new DeviceStateReader(this, 2),
                new DeviceStateReader(this, 11), new DeviceStateReader(this, 12), new DeviceStateReader(this, 13));
    }

    /**
     * Registers the listener the factory builds on the device, then lets each callback push the
     * device's current values through it; a failing read leaves the value as it was.
     */
    public final IBYDAutoListener attach(AbsBYDAutoDevice device, InstanceFactory factory, FeatureCallback... initialReads) {
        IBYDAutoListener listener = (IBYDAutoListener) factory.getInstance();
        device.registerListener(listener);
        for (FeatureCallback read : initialReads) {
            try {
                read.onDevice(device, listener);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return listener;
    }

    /**
     * Every change delivered to the modern UI counts as an update of the model. (lastUpdateTime is
     * the wipers' last time, which WiperListener/SettingListener stamp; it is not touched here.)
     */
    @Override
    public void onEvent(int id) {
        eventId = id;
        for (Runnable listener : updateListeners) {
            listener.run();
        }
    }

    /** Listeners run on every update of the model. */
    public final java.util.concurrent.CopyOnWriteArrayList<Runnable> updateListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public final void registerListener(Runnable listener) {
        updateListeners.addIfAbsent(listener);
    }

    public final void unregisterListener(Runnable listener) {
        updateListeners.remove(listener);
    }

    /** Reads one ADAS value by event id and passes it to the ADAS listener as a data change. */
    public static void dispatchAdasEvent(BYDAutoADASDevice device, AdasListenerAdapter listener, int eventId) {
        int value = device.get(new int[]{eventId}, Integer.TYPE).intValue;
        listener.onDataChanged(new IBYDAutoEvent(eventId, value, value, null));
    }

    public final void onPrimaryEvent(Integer featureId, BYDAutoEventValue value) {
        handleStatisticEvent(featureId, valueOf(value));
    }

    public final void onSecondaryEvent(Integer featureId, BYDAutoEventValue value) {
        handleChargingEvent(featureId, valueOf(value));
    }

    private static Object valueOf(BYDAutoEventValue value) {
        if (value.bufferDataValue != null) return value.bufferDataValue;
        if (value.doubleValue != BYDAutoEventValue.NO_VALUE) return value.doubleValue;
        return value.intValue;
    }

    public final void handleStatisticEvent(int featureId, Object value) {
        statisticUpdateTime = SystemClock.elapsedRealtime();
        if (value instanceof BYDAutoEventValue) value = valueOf((BYDAutoEventValue) value);
        if (value != null) eventValues.put(featureId, value);
    }

    public final void handleChargingEvent(int featureId, Object value) {
        if (value instanceof BYDAutoEventValue) value = valueOf((BYDAutoEventValue) value);
        if (value != null) eventValues.put(featureId, value);
    }

    /** Called on every speed event, changed or not: the time of the latest reading. */
    public final void refreshSpeedState() {
        lastApiUpdateTime = System.currentTimeMillis();
    }

    public final void setRemainingBatteryPower(int value) {
        remainingPower = value;
    }

    public final void updateFlag(int index, boolean on) {
        if (index == 6) frontFogLightFault = on;
        setIndexedFlag(index, on);
    }

    /** A recording's watermark indicators are lights 6, 7, 3 and 1 (as ServiceTask maps their changes). */
    @Override
    public void setIndexedFlag(int index, boolean on) {
        super.setIndexedFlag(index, on);
        indicatorOne = toggle6; indicatorTwo = toggle7; indicatorThree = toggle3; indicatorFour = toggle1;
    }

    public final void updateLightState(int state) {
        lightState = state;
        lastApiUpdateTime = System.currentTimeMillis();
    }

    public final void updateWheelSpeed(byte[] data) {
        wheelSpeedData = data;
    }

    public final void updateWheelDirection(byte[] data) {
        wheelDirectionData = data;
    }
}
