package agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.host.persistent.PersistentLogicHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The car link's signals as the logic host's automation rules read them. */
@RunWith(RobolectricTestRunner.class)
public class CarLinkSignalTest {

    /** The program started with the Bluetooth permission granted. */
    static ProgramJoin startWithBluetooth() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        return new ProgramJoin(RuntimeEnvironment.getApplication());
    }

    /** A phone connecting over Bluetooth turns 蓝牙状态 (1008) on in the host, and a rule on it runs; so does its signal strength (1009). */
    @Test
    public void bluetoothConnectionReachesTheHostsRule() throws Exception {
        ProgramJoin program = startWithBluetooth();
        try {
            PersistentLogicHost host = program.rule(1008, "EQUAL", 1, "bt");
            ProgramJoin.waitFor(() -> host.dataCache.lookup(1008).present);
            BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
            ProgramJoin.waitFor(() -> "bt".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, host.stateDispatcher.valueAt(1008).value);
            assertEquals("bt", ShadowToast.getTextOfLatestToast());

            // The phone's signal strength the app reads itself (蓝牙信号强度, 1009) reaches a rule too.
            program.rule(1009, "GREATER_THAN", -70, "near");
            app.bluetooth.RssiMonitor monitor = program.main.carLink.connector;
            monitor.connect(phone);
            monitor.callback.onReadRemoteRssi(monitor.gatt, -60, 0);
            ProgramJoin.waitFor(() -> "near".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("near", ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
    /** A second device (a headset) disconnecting leaves the phone that stays connected on: 蓝牙状态 (1008) stays 1 in the host. */
    @Test
    public void anotherDevicesDisconnectLeavesThePhoneConnected() throws Exception {
        ProgramJoin program = startWithBluetooth();
        try {
            PersistentLogicHost host = program.rule(1008, "EQUAL", 1, "bt");
            // A second rule on the media volume: its toast, sent after the disconnect, marks that the host took it.
            host.triggerConfig.apply("{\"r\":{\"id\":1008,\"condition\":{\"items\":[{\"id\":1008,\"op\":\"EQUAL\",\"value\":1}]},\"cmd\":\"TOAST:bt\"},"
                    + "\"v\":{\"id\":1103,\"condition\":{\"items\":[{\"id\":1103,\"op\":\"GREATER_THAN\",\"value\":5}]},\"cmd\":\"TOAST:loud\"}}");
            host.triggerRegistry.reload();
            host.updateActiveIds(true);
            ProgramJoin.waitFor(() -> host.dataCache.lookup(1008).present && host.dataCache.lookup(1103).present);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55")));
            ProgramJoin.waitFor(() -> "bt".equals(ShadowToast.getTextOfLatestToast()));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("66:77:88:99:AA:BB")));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE_ALIAS", android.media.AudioManager.STREAM_MUSIC)
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 9));
            ProgramJoin.waitFor(() -> "loud".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("loud", ShadowToast.getTextOfLatestToast());
            assertEquals(1, host.stateDispatcher.valueAt(1008).value);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The UI4 switch (setting type 5, as the settings screen sends it) turns 配置UI版本 (1002) to UI4 in the host, and a rule on it runs. */
    @Test
    public void ui4SwitchReachesTheHostsRule() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            PersistentLogicHost host = program.rule(1002, "EQUAL", 1, "ui4");
            program.main.serviceBinder.changeSettings(new com.elreto.diplus.service.ChangeSettingItem[] {
                    new com.elreto.diplus.service.ChangeSettingItem(5, 1, 0, null)});
            ProgramJoin.waitFor(() -> "ui4".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("ui4", ShadowToast.getTextOfLatestToast());
        } finally {
            helper.AppHelper.voiceFeedback = false;
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The media volume the car's system announces (媒体音量, 1103) reaches a rule of the host. */
    @Test
    public void mediaVolumeReachesTheHostsRule() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            PersistentLogicHost host = program.rule(1103, "GREATER_THAN", 5, "loud");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE_ALIAS", android.media.AudioManager.STREAM_MUSIC)
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 9));
            ProgramJoin.waitFor(() -> "loud".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(9, host.stateDispatcher.valueAt(1103).value);
            assertEquals("loud", ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** Wi-Fi connecting to a network (its state broadcast) turns Wi-Fi 状态 (1007) on in the host, and a rule on it runs. */
    @Test
    public void wifiConnectionReachesTheHostsRule() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            PersistentLogicHost host = program.rule(1007, "EQUAL", 1, "wifi");
            ProgramJoin.waitFor(() -> host.dataCache.lookup(1007).present);
            android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("home");
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(info);
            android.net.NetworkInfo network = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED);
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", network));
            ProgramJoin.waitFor(() -> "wifi".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, host.stateDispatcher.valueAt(1007).value);
            assertEquals("wifi", ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The car's shake (晃动幅度, 1010) that the link samples from the accelerometer reaches a rule of the host. */
    @Test
    public void shakeReachesTheHostsRule() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.rule(1010, "GREATER_THAN", 100, "shake");
            float[] x = {0f};
            ProgramJoin.waitFor(() -> {
                x[0] = 20f - x[0];
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[] {x[0], 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
                return "shake".equals(ShadowToast.getTextOfLatestToast());
            });
            assertEquals("shake", ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}
