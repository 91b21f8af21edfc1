package agent;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import app.bluetooth.RssiMonitor;
import app.camera.encoder.MultiTaskRunner;
import app.display.BydCallTask;
import app.display.DisplayMetricsMonitor;
import app.metrics.SampleWindow;
import scheduler.TaskScheduler;
import app.util.AppUtils;
import app.util.DispatchTask;
import com.elreto.diplus.safe.AdbSetupTask;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.ServiceCallbackAdapter;
import sensor.MotionSensors;
import signal.DrainTask;
import signal.Optional;
import signal.Sampler;
import signal.SignalBuffer;
import signal.SignalSource;
import signal.ViewInfo;

import java.util.Arrays;
import java.util.Objects;

public final class CarLinkManager implements AutoCloseable, SignalSource {

    public final MainService service;
    public final RuntimeSettingsHolder settingsHolder;
    public WifiStateReceiver wifiReceiver;
    public BluetoothStateReceiver btReceiver;
    public VolumeReceiver volumeReceiver;
    public final RssiMonitor connector;
    public volatile String connectedAddress = "";
    public boolean open;
    public volatile boolean active;
    public long sessionId;
    public final DisplayMetricsMonitor displayMonitor;
    public final SampleWindow sensorFilter;
    public final Sampler motionSensor;
    public final MotionSensors sensorHolder;
    public volatile String locationText;
    public volatile int lastValue1010;
    public volatile int lastValue1011;
    public final ViewInfo stateSnapshot;
    public final LocationManager locationManager;
    public final LocationCallback locationListener;
    public volatile Range lastLocation;


    public final synchronized void reconnect() {
        this.resetSession();
        // The remote host is notified only on platforms where isNewEnough holds.
        if (AppUtils.isNewEnough()) {
            DiplusDataService remoteHost = this.service.getRemoteHost();
            if (remoteHost != null)
                SafeRunner.runQuietly(new BydCallTask(remoteHost, 16));
        }
    }


    public final void updateWifiInfo(String groupName, String items) {
        boolean b;
        ViewInfo info = stateSnapshot;
        // The compare-and-set runs under the snapshot lock, while messages are sent after the lock
        // is released.
        synchronized (info) {
            // Null is stored as an empty string, so null and "" count as the same value.
            String group = groupName == null ? "" : groupName;
            String item = items == null ? "" : items;
            if (Objects.equals(info.name, group) && Objects.equals(info.label, item)) {
                b = false;
            } else {
                info.name = group;
                info.label = item;
                b = true;
            }
        }
        // The three messages are sent only on an actual change, so repeated broadcasts cause no
        // extra traffic.
        if (b) {
            this.service.sendMessage(1007);
            this.service.sendMessage(1014);
            this.service.sendMessage(1015);
        }
    }

    public final void onLocation(Location location) {
        if (location == null) {
            return;
        }
        // Coordinates in micro-degrees, speed in 0.1 km/h
        long lon = Math.round(location.getLongitude() * 1e6);
        long lat = Math.round(location.getLatitude() * 1e6);
        int speedKmh = Math.round(location.getSpeed() * 36f);
        lastLocation = new Range(lon, lat);
        // The fields are comma separated in this order: longitude, latitude, bearing, altitude,
        // speed, fix time, two constant flags, accuracy or NaN, and an altitude flag.
        locationText = (lon / 1e6) + "," + (lat / 1e6) + "," + Math.round(location.getBearing()) + "," + (int) Math.round(location.getAltitude()) + "," + speedKmh + "," + location.getTime() + ",1,0," + (location.hasAccuracy() ? location.getAccuracy() : Float.NaN) + "," + (location.hasAltitude() ? 1 : 0);
        service.sendMessage(1005);
    }

    @Override
    public final synchronized void close() {
        // Idempotent; everything below runs once per open period.
        if (!open) {
            return;
        }
        open = false;
        if (wifiReceiver != null) {
            SafeRunner.runQuietly(new DispatchTask(11, this, wifiReceiver));
        }
        wifiReceiver = null;
        if (btReceiver != null) {
            SafeRunner.runQuietly(new DispatchTask(11, this, btReceiver));
        }
        btReceiver = null;
        if (volumeReceiver != null) {
            SafeRunner.runQuietly(new DispatchTask(11, this, volumeReceiver));
        }
        volumeReceiver = null;
        SafeRunner.runQuietly(new MultiTaskRunner(displayMonitor, 28));
        if (sensorHolder.gyroRegistered) {
            sensorHolder.sensorManager.unregisterListener(sensorHolder.gyroListener);
            sensorHolder.gyroRegistered = false;
        }
        if (sensorHolder.accelRegistered) {
            sensorHolder.sensorManager.unregisterListener(sensorHolder.accelListener);
            sensorHolder.accelRegistered = false;
        }
        // Clears the sampler window and filter statistics so that a later session starts from
        // empty.
        motionSensor.axes[0] = 0.0f;
        motionSensor.axes[1] = 0.0f;
        motionSensor.axes[2] = 0.0f;
        motionSensor.sampleCount = 0;
        motionSensor.windowIndex = 0;
        motionSensor.state = 0;
        motionSensor.lastValue = 0.0;
        Arrays.fill(motionSensor.window, 0.0);
        synchronized (sensorFilter) {
            sensorFilter.windowStart = -1L;
            sensorFilter.peakUp = 0;
            sensorFilter.sumUp = 0L;
            sensorFilter.countUp = 0;
            sensorFilter.peakDown = 0;
            sensorFilter.sumDown = 0L;
            sensorFilter.countDown = 0;
        }
        // Bumping the session makes in-flight connect callbacks stale before the location state is
        // cleared.
        resetSession();
        if (locationManager != null) {
            SafeRunner.runQuietly(new ConnectionTask(this, 0));
        }
        locationText = null;
        lastLocation = null;
        service.clearSpeechQueue();
    }

    /**
     * Feeds the motion sampler from the accelerometer while the link is open; close unregisters it
     * through sensorHolder.
     */
    public final void attachSensors(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null || sensorHolder.accelRegistered) {
            return;
        }
        sensorHolder.sensorManager = manager;
        sensorHolder.accelListener = motionSensor;
        sensorHolder.accelRegistered = manager.registerListener(motionSensor, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @SuppressLint({"MissingPermission"})
    public final void updateDevice(BluetoothDevice bluetoothDevice) {
        // A null device clears the stored address and name and marks the state as disabled.
        boolean b = bluetoothDevice != null;
        final String address = b ? bluetoothDevice.getAddress() : "";
        final String str2 = b ? bluetoothDevice.getName() : "";
        final ViewInfo deviceInfo = stateSnapshot;
        boolean b3;
        synchronized (deviceInfo) {
            final String s = address != null ? address : "";
            final String s2 = str2 != null ? str2 : "";
            if (deviceInfo.enabled == b && Objects.equals(deviceInfo.description, s) && Objects.equals(deviceInfo.tag, s2)) {
                b3 = false;
            }
            else {
                deviceInfo.enabled = b;
                deviceInfo.description = s;
                deviceInfo.tag = s2;
                b3 = true;
            }
        }
        if (b3) {
            this.service.sendMessage(1008);
            this.service.sendMessage(1012);
            this.service.sendMessage(1013);
        }
    }

    public final void updateVolumeStreamA(int value) {
        boolean b;
        final ViewInfo volumeInfo = stateSnapshot;
        synchronized (volumeInfo) {
            // Negative values, including the -1 that a missing intent extra yields, are ignored.
            if (value >= 0 && volumeInfo.width != value) {
                volumeInfo.width = value;
                b = true;
            }
            else {
                b = false;
            }
        }
        if (b) {
            this.service.sendMessage(1103);
        }
    }

    public final void updateVolumeStreamB(int value) {
        boolean b;
        final ViewInfo volumeInfo = stateSnapshot;
        synchronized (volumeInfo) {
            if (value >= 0 && volumeInfo.height != value) {
                volumeInfo.height = value;
                b = true;
            }
            else {
                b = false;
            }
        }
        if (b) {
            this.service.sendMessage(1104);
        }
    }

    public final synchronized void connectDevice(BluetoothDevice device) {
        String address = device.getAddress();
        // Does nothing if the device is already the current target, compared without regard to
        // case.
        if (address.equalsIgnoreCase(connectedAddress)) {
            return;
        }
        if (!AppUtils.isNewEnough()) {
            // On older platforms the connector handles the device directly, without a session.
            synchronized (connector) {
                SafeRunner.runQuietly(new androidx.camera.camera2.interop.e(23, this.connector, device));
            }
            return;
        }
        this.resetSession();
        connectedAddress = address;
        active = true;
        // The session is captured so that late callbacks from an earlier attempt can be
        // recognized.
        long session = sessionId;
        try {
            DiplusDataService host = service.getRemoteHost();
            if (host == null) {
                // The message reads that P2000 is not yet connected; it is caught below and leads
                // to abortConnect.
                throw new IllegalStateException("P2000 尚未连接");
            }
            host.subscribe(new AdbSetupTask.LayoutItem() {

                public final void onDone() {
                    service.postBackground(new androidx.camera.core.d_2(CarLinkManager.this, host, device, session, 7));
                }
            }, address);
        } catch (Exception e) {
            Log.w("diplus", "blrssi classic request failed", e);
            abortConnect(device, session);
        }
    }

    /**
     * Acts only while open, active and still in the same session, so stale failures cannot touch a
     * newer connection.
     */
    public final synchronized void abortConnect(BluetoothDevice device, long expectedSession) {
        if (!open) {
            return;
        }
        if (!active) {
            return;
        }
        if (expectedSession != sessionId) {
            return;
        }
        active = false;
        synchronized (connector) {
            SafeRunner.runQuietly(new androidx.camera.camera2.interop.e(23, this.connector, device));
        }
    }

    public final synchronized void resetSession() {
        // Every reset invalidates all outstanding session ids.
        sessionId++;
        active = false;
        connectedAddress = "";
        connector.disconnect();
    }

    public CarLinkManager(MainService service, RuntimeSettingsHolder settingsHolder) {
        this.stateSnapshot = new ViewInfo();
        this.locationListener = new LocationCallback();
        this.service = service;
        this.settingsHolder = settingsHolder;
        connector = new RssiMonitor(service);
        displayMonitor = new DisplayMetricsMonitor(service);
        sensorFilter = new SampleWindow(new ServiceCallbackAdapter(service));
        motionSensor = new Sampler(new Sampler.Listener() {

            @Override
            public final void onEvent(int eventType, int value, long ts) {
                long systemTime = System.currentTimeMillis();
                if (eventType == 1010) {
                    synchronized (sensorFilter) {
                        sensorFilter.addSample(systemTime, true, value);
                    }
                    // The sample is always added to the filter, but only a changed value is
                    // forwarded to the collector.
                    if (value == lastValue1010) {
                        return;
                    }
                    lastValue1010 = value;
                } else {
                    if (eventType != 1011) {
                        return;
                    }
                    synchronized (sensorFilter) {
                        sensorFilter.addSample(systemTime, false, value);
                    }
                    if (value == lastValue1011) {
                        return;
                    }
                    lastValue1011 = value;
                }

                SignalSubscriber server = service.subscriptionHub;
                if (server != null) {
                    SignalBuffer collector = server.collector;
                    synchronized (collector) {
                        if (collector.closed) return;
                        collector.record(eventType, value, ts);

                        boolean isWatched;
                        synchronized (collector) {
                            // The binary search requires watchedIds to be sorted.
                            isWatched = Arrays.binarySearch(collector.watchedIds, eventType) >= 0;
                        }
                        if (!isWatched) return;

                        if (collector.watchActive) {
                            collector.flushWatched();
                        } else {
                            // The first pending item schedules a drain after batchIntervalMs.
                            if (collector.pendingCount == 0) {
                                collector.task = collector.scheduler.scheduleAfter(
                                        new DrainTask(collector, 0),
                                        collector.batchIntervalMs);
                            }
                            collector.pendingIds[collector.pendingCount] = eventType;
                            collector.pendingValues[collector.pendingCount] = value;
                            collector.pendingTimes[collector.pendingCount] = ts;
                            collector.pendingCount++;

                            // A full buffer cancels the timer, flushes at once and then
                            // reschedules, which keeps the index below capacity.
                            if (collector.pendingCount == collector.capacity) {
                                TaskScheduler.CancellableTask task = collector.task;
                                if (task != null) {
                                    task.cancel();
                                    collector.task = null;
                                }
                                collector.flushPending();
                                collector.schedule();
                            }
                        }
                    }
                }
            }
        });
        sensorHolder = new MotionSensors(new MotionSensors.SensorHost() {});
        this.locationManager = (LocationManager) (service.getSystemService(Context.LOCATION_SERVICE));
    }

    @Override
    public final Optional valueAt(int eventType) {
        return SafeRunner.callOrDefault(new androidx.media3.common.t_2(eventType, 9, this), Optional.EMPTY);
    }

    @Override
    public final Range range() {
        return lastLocation;
    }

    final class LocationCallback implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }
    }
}
