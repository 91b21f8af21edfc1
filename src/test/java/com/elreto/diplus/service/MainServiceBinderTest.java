package com.elreto.diplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.os.IBinder;
import android.os.Looper;

import app.command.ObjectEnvelope;
import app.display.PreviewLoader;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.cmd.ParkedScreenCommand;
import com.elreto.diplus.cmd.TriggerConfStore2;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.logic.client.CommandCall;
import com.elreto.diplus.logic.client.IntRemoteCall;
import com.elreto.diplus.safe.DiplusDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** MainService started as the system starts it, and its IMainService binder answering. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceBinderTest {

    @Test
    public void createdServiceAnswersThroughTheBinderProtocol() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        IBinder binder = service.onBind(new Intent("com.elreto.diplus.service"));
        assertNotNull(binder);

        // The proxy marshals every call, so this goes through IMainService.Stub.onTransact.
        IMainService remote = new IMainService.Stub.Proxy(binder);
        assertTrue(remote.isActive());
        // With no logic host bound, the calibration answer names the missing data service.
        assertEquals("P2000 service is not connected", remote.getLabel());
        assertEquals(null, remote.getBydService());

        controller.destroy();
        assertEquals(false, service.active);
    }

    /** While the logic host is being started, the status the system page reads says starting (1), not unavailable (0). */
    @Test
    public void hostStatusWhileTheLogicHostStartsReadsStarting() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        IMainService remote = new IMainService.Stub.Proxy(service.onBind(new Intent("com.elreto.diplus.service")));
        remote.start();
        com.elreto.diplus.ProgramJoin.waitFor(() -> service.hostBinding.host.status != null);
        assertEquals("正在启动 P2000逻辑服务", remote.getHostStatus().message);
        assertEquals(1, remote.getHostStatus().state);
        controller.destroy();
    }

    /** A media event soon after boot, while no logic host is bound yet: the first one not forwarded is written to the app log. */
    @Test
    public void firstMediaEventNotForwardedAtBootIsLogged() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        new IMainService.Stub.Proxy(service.onBind(new Intent("com.elreto.diplus.service"))).start();
        java.io.File log = new java.io.File(service.getCacheDir(), "agent-receiver-log.txt");
        log.delete();
        app.util.AppUtils.logFilePath = log.getPath();
        try {
            assertNull(service.getRemoteHost());
            service.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", android.net.Uri.parse("file:///storage/sdcard1")));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the first unavailable event is in the app log", log.exists() && new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8")
                    .contains("[AgentReceiver] P2000 unavailable action=android.intent.action.MEDIA_MOUNTED"));
        } finally {
            app.util.AppUtils.logFilePath = null;
            controller.destroy();
        }
    }

    @Test
    public void agentActionFromTheHostReachesTheHandlerOfItsCategory() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        IMainService remote = new IMainService.Stub.Proxy(service.onBind(new Intent("com.elreto.diplus.service")));
        remote.start();

        // Category 9 (system), action 1: the launcher is brought up.
        remote.dispatchAction(new AgentAction(0L, 9, 1, 0, 0, 0L, 0.0, 0.0, null, null, null));
        Intent launched = null;
        for (int i = 0; i < 250 && launched == null; i++) {
            Thread.sleep(20);
            launched = shadowOf(service).getNextStartedActivity();
        }
        assertNotNull(launched);
        assertEquals(NaviActivity.class.getName(), launched.getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void parkedScreenRequestShowsItsScreenUntilTheHostEndsIt() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        IMainService remote = new IMainService.Stub.Proxy(service.onBind(new Intent("com.elreto.diplus.service")));
        remote.start();
        PreviewLoader loader = service.mediaHub;

        // System action 21: the host's parked-screen request, its token and its encoded command.
        String command = ObjectEnvelope.encode(ParkedScreenCommand.parse("熄火亮屏-30"));
        remote.dispatchAction(new AgentAction(0L, 9, 21, 0, 0, 42L, 0.0, 0.0, null, command, null));
        for (int i = 0; i < 250 && loader.parkedBinding == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loader.parkedBinding);
        assertEquals(42L, loader.pendingDuration);

        // System action 22: the host ended that request, so its screen leaves.
        remote.dispatchAction(new AgentAction(0L, 9, 22, 0, 0, 42L, 0.0, 0.0, null, null, null));
        for (int i = 0; i < 250 && loader.parkedBinding != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(loader.parkedBinding);
        controller.destroy();
    }

    @Test
    public void startWithoutLogicHostOrAutostartPermissionStopsTheService() {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();

        int mode = service.onStartCommand(new Intent().putExtra("onBoot", true), 0, 1);

        // Autostart.isAllowed stays in force: no host, no permission, so the service ends itself.
        assertEquals(android.app.Service.START_NOT_STICKY, mode);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(false, service.bootStarted);
        // The boot start is a foreground start: Android 9+ ends an app whose service stops first.
        assertNotNull("stopped before startForeground", shadowOf(service).getLastForegroundNotification());
    }

    /**
     * A crash with autostart allowed: the restart alarm fires after the process is gone, when a
     * head unit on API 26+ refuses a plain service start, so it must start MainService as a
     * foreground service (as the boot start does).
     */
    @Test
    public void crashRestartAlarmStartsTheServiceAsAForegroundService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("adb_bootstrap", 4).edit().putBoolean("auto_enabled_v2", true).commit();
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        controller.get().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));

        android.app.PendingIntent restart = shadowOf(app.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm().operation;
        assertEquals(MainService.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
        assertTrue("restart alarm starts MainService with a plain (background) service start",
                shadowOf(restart).isForegroundService());
        app.getSystemService(android.app.AlarmManager.class).cancel(restart);
        controller.destroy();
    }

    /** The logic host as the system starts it once the car is powered on. */
    private static SignedLogicHostService startLogicHost() {
        com.elreto.diplus.ProgramJoin.power(1);
        return Robolectric.buildService(SignedLogicHostService.class).create().get();
    }

    @Test
    public void triggerRulesSavedAsAnOptionReachTheHostEngineAndReadBack() throws Exception {
        SignedLogicHostService host = startLogicHost();
        try {
            DiplusDataService remote = new DiplusDataService.Stub.Proxy2(host.onBind(new Intent()));
            // As the trigger settings screen does: the built-in rules, one switched off, sent as option 1.
            TriggerConfStore2 edited = new TriggerConfStore2();
            edited.apply("");
            edited.triggers.get("左转自动全景").setEnable(false);
            String config = edited.serialize();
            assertTrue((Boolean) new CommandCall(remote, 1, true, config, 0).call());

            PersistentLogicHost logic = host.hostService.persistentHost;
            assertEquals(false, logic.triggerConfig.triggers.get("左转自动全景").isEnable());
            // The engine listens to the right-turn signal (58) only.
            assertEquals(null, logic.triggerRegistry.triggersById.get(57));
            assertNotNull(logic.triggerRegistry.triggersById.get(58));
            // The screen reads the host's copy back (NaviActivity.getHostString).
            assertEquals(config, new IntRemoteCall(remote, 1, 1).call());
        } finally {
            host.hostService.close();
        }
    }

    @Test
    public void triggerRulesSavedBeforeTheHostStartsAreInItsEngine() throws Exception {
        // A rule on signal 77 in the host's trigger.conf, saved as the host saves option 1, before the host starts.
        TriggerConfStore2 saved = new TriggerConfStore2(new java.io.File(
                android.os.Environment.getExternalStorageDirectory(), "vandiplus/config/trigger.conf"));
        java.util.List<com.elreto.diplus.cmd.Condition.Item> items = new java.util.ArrayList<>();
        items.add(new com.elreto.diplus.cmd.Condition.Item(77, com.elreto.diplus.cmd.Condition.Operator.EQUAL, 1));
        saved.triggers.put("r77", new com.elreto.diplus.cmd.TriggerConfItem(
                77, new com.elreto.diplus.cmd.Condition(items), "kpu1", "kpu0"));
        saved.saveSnapshot();
        SignedLogicHostService host = startLogicHost();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            PersistentLogicHost logic = host.hostService.persistentHost;
            assertTrue(logic.running);
            assertNotNull(logic.triggerConfig.triggers.get("r77"));
            assertNotNull(logic.triggerRegistry.triggersById.get(77));
        } finally {
            host.hostService.close();
        }
    }

    @Test
    public void instrumentUsbModeRequestReachesTheInstrument() throws Exception {
        SignedLogicHostService host = startLogicHost();
        try {
            // MainService's instrument projector asks the host for the USB host mode (command 8, option 2).
            new DiplusDataService.Stub.Proxy2(host.onBind(new Intent())).setSegment(8, 2);
            byte[] sent = BYDAutoInstrumentDevice.getInstance(RuntimeEnvironment.getApplication())
                    .get(new int[] {BYDAutoInstrumentDevice.SEND_NEXT_PATH_NAME}, byte[].class).bufferDataValue;
            assertEquals("SCMD_USBMODE2", new String(sent, java.nio.charset.StandardCharsets.UTF_8));
        } finally {
            host.hostService.close();
        }
    }

    /** A steering-wheel key's command chain (KDService's key actions) runs through the host. */
    @Test
    public void keyActionCommandReachesTheCarThroughTheHost() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        app.byd.BydDevice car = new app.byd.BydDevice(RuntimeEnvironment.getApplication());
        car.setInt(1001, app.byd.EventIds.doorLock, 0);
        try {
            app.util.KeyMap.CommandCycle action = KDService.newAction();
            action.setSource("迪加车门解锁");
            assertTrue(action.advance());
            com.elreto.diplus.ProgramJoin.waitFor(() -> car.get2(1001, app.byd.EventIds.doorLock) == 1);
            assertEquals(1, car.get2(1001, app.byd.EventIds.doorLock));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The battery page's cell-voltage request starts the data service's read, which answers the reader. */
    @Test
    public void cellVoltageRequestIsAnswered() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        java.util.List<String> told = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.elreto.diplus.safe.SecondaryListener reader = new com.elreto.diplus.safe.SecondaryListener.BaseStatusListener() {
            @Override public void onStart(int count) { told.add("start " + count); }
            @Override public void onData(int offset, int count, int[] data) { told.add("data"); }
            @Override public void onComplete() { told.add("complete"); }
            @Override public void onError(String message) { told.add("error " + message); }
        };
        try {
            program.main.getRemote().addStatusListener(reader);
            com.elreto.diplus.ProgramJoin.waitFor(() -> !told.isEmpty());
            // The car's diagnostic service is a device these machines lack: the read says so.
            assertTrue(told.toString(), told.get(0).startsWith("error "));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The battery page's balance-time request (d_2 kind 6, bindHandler) starts the data service's cell balance read, which answers the handler. */
    @Test
    public void cellBalanceRequestIsAnswered() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        java.util.List<String> told = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.elreto.diplus.safe.EventHandler handler = new com.elreto.diplus.safe.EventHandler.BaseEventHandler() {
            @Override public void onStart(int count) { told.add("start " + count); }
            @Override public void onData(int offset, int count, int[] data) { told.add("data"); }
            @Override public void onComplete() { told.add("complete"); }
            @Override public void onError(String message) { told.add("error " + message); }
        };
        try {
            assertEquals(Boolean.TRUE, com.elreto.diplus.safe.SafeRunner.callOrDefault(
                    new androidx.media3.common.d_2(program.main.getRemote(), 96, handler, 6), Boolean.FALSE));
            com.elreto.diplus.ProgramJoin.waitFor(() -> !told.isEmpty());
            // The car's balance data (the native diagnostics) is missing on these machines: the read says so.
            assertEquals("[error 电芯均衡数据能力不可用]", told.toString());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The vehicle-data page's fresh-read request (BydCallTask 9) has the model send its readings again. */
    @Test
    public void freshReadRequestResendsTheReadings() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        java.util.concurrent.atomic.AtomicInteger speeds = new java.util.concurrent.atomic.AtomicInteger();
        DiplusDataService remote = program.main.getRemote();
        try {
            remote.addListener(new com.elreto.diplus.safe.DiplusDataListener.EmptyDataListener() {
                @Override public void setDouble1(double speed) { speeds.incrementAndGet(); }
            });
            int before = speeds.get();
            com.elreto.diplus.safe.SafeRunner.runQuietly(new app.display.BydCallTask(remote, 9));
            com.elreto.diplus.ProgramJoin.waitFor(() -> speeds.get() > before);
            assertTrue(speeds.get() > before);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A cast device saved from the interconnect page is in the device list the page reads back. */
    @Test
    public void savedCastDeviceIsListed() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            IMainService binder = program.main.serviceBinder;
            binder.setProperty("uuid-1", "{\"uuid\":\"uuid-1\",\"name\":\"Tablet\"}");
            assertTrue(binder.getSessionId(), binder.getSessionId().contains("\"Tablet\""));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The floating shortcut panel's two switches: what a click sends is what the panel reads back. */
    @Test
    public void shortcutPanelSwitchesAreSetAndReadBack() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            agent.DisplayStateProvider panel = new agent.DisplayStateProvider(program.main);
            assertTrue(panel.sendCommand("StallSentry", "0"));
            assertEquals(0, panel.getDisplayState().stallSentry);
            assertTrue(panel.sendCommand("PanoramaCdrMode", "2"));
            assertEquals(2, panel.getDisplayState().cdrMode);
            // The car's speed, as the floating air window shows it.
            com.elreto.diplus.ProgramJoin.set(android.hardware.bydauto.speed.BYDAutoSpeedDevice.getInstance(program.main),
                    android.hardware.bydauto.speed.BYDAutoSpeedDevice.SPEED, 0, 42.0);
            com.elreto.diplus.ProgramJoin.waitFor(() -> panel.getDisplayState().speed == 42.0);
            assertEquals(42.0, panel.getDisplayState().speed, 0);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A watched phone: the host cannot read its signal here (no Bluetooth service), so the app reads it over its own link. */
    @Test
    public void watchedPhoneIsReadOverTheAppsOwnLinkWhenTheHostCannot() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            agent.CarLinkManager link = program.main.carLink;
            com.elreto.diplus.ProgramJoin.waitFor(() -> link.open);
            link.connectDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
            com.elreto.diplus.ProgramJoin.waitFor(() -> "00:11:22:33:44:55".equals(link.connector.address));
            assertEquals("00:11:22:33:44:55", link.connector.address);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** An app launched on a floating display: the launcher's command is run by the host. */
    @Test
    public void displayLaunchCommandIsRunByTheHost() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        java.io.File launched = java.io.File.createTempFile("launched", ".txt");
        launched.delete();
        try {
            program.main.getRemoteHost().setActiveProfile("echo 3 > " + launched.getPath());
            com.elreto.diplus.ProgramJoin.waitFor(launched::exists);
            assertTrue(launched.exists());
        } finally {
            launched.delete();
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A system event MainService forwards to the host is taken there once, not sent round again. */
    @Test
    public void forwardedEventIsNotBroadcastBackToTheService() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        java.util.concurrent.atomic.AtomicInteger seen = new java.util.concurrent.atomic.AtomicInteger();
        android.content.BroadcastReceiver counter = new android.content.BroadcastReceiver() {
            @Override public void onReceive(android.content.Context context, Intent intent) { seen.incrementAndGet(); }
        };
        try {
            RuntimeEnvironment.getApplication().registerReceiver(counter, new android.content.IntentFilter("com.elreto.diplus.cow.ok"));
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.elreto.diplus.cow.ok"));
            for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(1, seen.get());
        } finally {
            RuntimeEnvironment.getApplication().unregisterReceiver(counter);
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A command's TOAST: text, run by the host, is shown by MainService. */
    @Test
    public void toastCommandIsShown() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.main.getRemote().resolveName("TOAST:hello");
            com.elreto.diplus.ProgramJoin.waitFor(() -> "hello".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            assertEquals("hello", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /**
     * 百度回家 (system action 2) on a head unit without Baidu Maps: the device refuses the map's
     * start (ActivityNotFoundException, which checkActivities makes the fake answer too), and the
     * host's later actions still reach their handlers.
     */
    @Test
    public void baiduNavigationWithoutTheMapLeavesLaterActionsWorking() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        IMainService remote = new IMainService.Stub.Proxy(service.onBind(new Intent("com.elreto.diplus.service")));
        remote.start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            remote.dispatchAction(new AgentAction(0L, 9, 2, 0, 0, 0L, 0.0, 0.0, null, null, null));
            // Category 2: a command's TOAST: text, handled on the same thread after the navigation.
            remote.dispatchAction(new AgentAction(0L, 2, 0, 0, 0, 0L, 0.0, 0.0, "after", null, null));
            com.elreto.diplus.ProgramJoin.waitFor(() -> "after".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            assertEquals("after", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            controller.destroy();
        }
    }

    /** A command's SHELL text is run as a shell command, not taken as another command. */
    @Test
    public void shellCommandIsRunByTheShell() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        java.io.File touched = java.io.File.createTempFile("shell", ".txt");
        touched.delete();
        try {
            String script = android.util.Base64.encodeToString(("touch " + touched.getPath()).getBytes(), android.util.Base64.NO_WRAP);
            program.main.getRemote().resolveName("迪加执行SHELL[" + script + "]");
            com.elreto.diplus.ProgramJoin.waitFor(touched::exists);
            assertTrue(touched.exists());
        } finally {
            touched.delete();
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /**
     * 迪加打开蓝牙 / 迪加关闭蓝牙 switch the head unit's Bluetooth (they muted the recordings' sound); a remote
     * action run before (迪加锁车) leaves the Bluetooth signal the conditions read (1009) alone.
     */
    @Test
    public void bluetoothCommandsSwitchBluetooth() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        try {
            adapter.disable();
            program.main.getRemote().resolveName("迪加锁车");
            program.main.getRemote().resolveName("迪加打开蓝牙");
            com.elreto.diplus.ProgramJoin.waitFor(adapter::isEnabled);
            assertTrue(adapter.isEnabled());
            assertEquals(-1000, program.host.hostService.persistentHost.statusHolder.value);
            program.main.getRemote().resolveName("迪加关闭蓝牙");
            com.elreto.diplus.ProgramJoin.waitFor(() -> !adapter.isEnabled());
            assertTrue(!adapter.isEnabled() && !program.host.hostService.muted);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The GPS track switch turned on while the host runs starts its track recorder. */
    @Test
    public void gpsTrackSwitchStartsTheRecorder() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            // As the settings page sends its change (type 11, key 116).
            program.main.getRemote().applySettings(0L, new ChangeSettingItem[] {new ChangeSettingItem(11, 116, 1, null)});
            com.elreto.diplus.host.persistent.PersistentTelemetryHost telemetry = program.host.hostService.persistentHost.locationService;
            com.elreto.diplus.ProgramJoin.waitFor(() -> telemetry.gpsSource.recording);
            assertTrue("recorder not started", telemetry.recordingEnabled && telemetry.gpsSource.recording);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The host's notices reach the user: a parked-screen command while the car is on is refused with its reason. */
    @Test
    public void refusedParkedScreenCommandTellsTheUserWhy() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.main.getRemote().resolveName("迪加熄火亮屏-30");
            com.elreto.diplus.ProgramJoin.waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("熄火亮屏"));
            assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("熄火亮屏拒绝"));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** With the car off, 熄火亮屏 has the host ask MainService for the parked screen, which shows it and settles the host's wait. */
    @Test
    public void parkedScreenCommandWhileTheCarIsOffShowsTheScreen() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            PersistentLogicHost host = program.host.hostService.persistentHost;
            com.elreto.diplus.ProgramJoin.power(0);
            com.elreto.diplus.ProgramJoin.waitFor(() -> program.host.hostService.getAccState() == 0);
            program.main.getRemote().resolveName("迪加熄火亮屏-30");
            com.elreto.diplus.ProgramJoin.waitFor(() -> program.main.mediaHub.parkedBinding != null
                    && host.sensorHub.wakeSession.timeout == null);
            assertNotNull(program.main.mediaHub.parkedBinding);
            assertNull(host.sensorHub.wakeSession.timeout);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** 熄火亮屏 with a picture in each of its forms, [file in img], <Base64> and <gz:Base64>: the parked screen shows it. */
    @Test
    public void parkedScreenShowsThePictureInEachForm() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);
            java.io.File img = new java.io.File(program.host.hostService.storage.dataDir, "img");
            img.mkdirs();
            java.nio.file.Files.write(new java.io.File(img, "p.png").toPath(), png);
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(zipped)) {
                gz.write(png);
            }
            com.elreto.diplus.ProgramJoin.power(0);
            com.elreto.diplus.ProgramJoin.waitFor(() -> program.host.hostService.getAccState() == 0);
            for (String picture : new String[] {"[p.png]", "<" + android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP) + ">",
                    "<gz:" + android.util.Base64.encodeToString(zipped.toByteArray(), android.util.Base64.NO_WRAP) + ">"}) {
                program.main.getRemote().resolveName("迪加熄火亮屏-30-" + picture);
                com.elreto.diplus.ProgramJoin.waitFor(() -> program.main.mediaHub.parkedBinding != null);
                assertNotNull(picture, program.main.mediaHub.parkedBinding);
                assertNotNull(picture, program.main.mediaHub.parkedBinding.imageView.getDrawable());
                program.main.getRemote().resolveName("迪加关闭熄火亮屏");
                com.elreto.diplus.ProgramJoin.waitFor(() -> program.main.mediaHub.parkedBinding == null);
            }
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** 关闭熄火亮屏 while the parked screen is shown (its hour not over) takes it off the screen. */
    @Test
    public void closeCommandTakesTheShownParkedScreenOff() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            com.elreto.diplus.ProgramJoin.power(0);
            com.elreto.diplus.ProgramJoin.waitFor(() -> program.host.hostService.getAccState() == 0);
            program.main.getRemote().resolveName("迪加熄火亮屏-3600");
            com.elreto.diplus.ProgramJoin.waitFor(() -> program.main.mediaHub.parkedBinding != null);
            program.main.getRemote().resolveName("迪加关闭熄火亮屏");
            com.elreto.diplus.ProgramJoin.waitFor(() -> program.main.mediaHub.parkedBinding == null);
            assertNull("the parked screen stayed after the close command", program.main.mediaHub.parkedBinding);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The local API's history routes are answered by the host's telemetry history. */
    @Test
    public void historyRoutesAreAnsweredByTheTelemetryService() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            com.elreto.diplus.ProgramJoin.waitFor(() -> com.elreto.diplus.ProgramJoin.get("/api/historyStatus").startsWith("200"));
            assertEquals("200 " + program.host.hostService.persistentHost.locationService.status(), com.elreto.diplus.ProgramJoin.get("/api/historyStatus"));
            assertEquals("200 []", com.elreto.diplus.ProgramJoin.get("/api/chargingSessions?limit=5"));
            assertTrue(com.elreto.diplus.ProgramJoin.get("/api/chargingSessionDetail").startsWith("400"));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    @Test
    public void keyControlSwitchTurnsTheKeyServiceOn() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        IMainService remote = new IMainService.Stub.Proxy(service.onBind(new Intent("com.elreto.diplus.service")));
        // The key settings switch (type 7, key 0) in MainService's share of a settings save.
        remote.changeSettings(new ChangeSettingItem[]{new ChangeSettingItem(7, 0, 1, null)});
        shadowOf(Looper.getMainLooper()).idle();
        String enabled = android.provider.Settings.Secure.getString(service.getContentResolver(), "enabled_accessibility_services");
        assertTrue(String.valueOf(enabled), String.valueOf(enabled).contains(KeyDownController.KEY_SERVICE));
        controller.destroy();
    }

    @Test
    public void keyServiceStoppedByTheSystemIsTurnedOnAgain() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        service.inputState.start(0L);
        shadowOf(Looper.getMainLooper()).idle();
        // The key service was switched off in the system settings while key control runs: it is destroyed.
        android.provider.Settings.Secure.putString(service.getContentResolver(), "enabled_accessibility_services", "");
        Robolectric.buildService(KDService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        String enabled = android.provider.Settings.Secure.getString(service.getContentResolver(), "enabled_accessibility_services");
        assertTrue(String.valueOf(enabled), String.valueOf(enabled).contains(KeyDownController.KEY_SERVICE));
        controller.destroy();
    }

    @Test
    public void autoVideoOnReachesTheHostsSignal() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            PersistentLogicHost host = program.host.hostService.persistentHost;
            app.util.AppUtils.debugFlag = false;
            // The host asks for signal 1001 once the main service is bound, and gets its first value.
            com.elreto.diplus.ProgramJoin.waitFor(() -> host.dataCache.lookup(1001).present);
            // The car's broadcast.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("byd.intent.action.AUTO_VIDEO_ON")
                    .putExtra("byd.intent.extra.auto_video_on", 1));
            com.elreto.diplus.ProgramJoin.waitFor(() -> Integer.valueOf(1).equals(host.stateDispatcher.valueAt(1001).value));
            assertEquals(1, host.stateDispatcher.valueAt(1001).value);
        } finally {
            app.util.AppUtils.debugFlag = false;
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** With the automation's AEB switch on (AutoDisableAutomaticEmergency), the boot start runs 迪加关闭主动刹车 on the car. */
    @Test
    public void bootStartTurnsAebOffWhenItsSwitchIsOn() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        app.byd.BydDevice car = new app.byd.BydDevice(RuntimeEnvironment.getApplication());
        int adas = android.hardware.bydauto.adas.BYDAutoADASDevice.DEVICE_TYPE;
        int aeb = android.hardware.bydauto.adas.BYDAutoADASDevice.AEBSTATE;
        try {
            car.setInt(adas, aeb, 1);
            program.host.hostService.settings.setAutoDisableAutomaticEmergency(true);
            program.host.hostService.updateState();
            com.elreto.diplus.ProgramJoin.waitFor(() -> program.main.settingsHolder.settings.loopPlayback);
            program.main.onStartCommand(new Intent("com.elreto.diplus.service").putExtra("onBoot", true), 0, 2);
            com.elreto.diplus.ProgramJoin.waitFor(() -> car.get2(adas, aeb) == 0);
            assertEquals(0, car.get2(adas, aeb));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A key binding changed in MainService is kept by the host as "keydowns", which the next start of key control loads. */
    @Test
    public void keyMapKeptByTheHostIsLoadedAtTheNextStart() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        KeyDownController keys = program.main.keyBindingManager;
        try {
            keys.keyMap = null;
            keys.started = false;
            new KeyDownTask(keys, 1).run();
            program.main.serviceBinder.changeSettings(new ChangeSettingItem[] {new ChangeSettingItem(6, 0, 400, "0,TOAST:hi")});
            // The app's own copy is gone (e.g. its data was cleared): key control starts again from the host's.
            new java.io.File(program.main.getFilesDir(), "keydowns.conf").delete();
            keys.keyMap = null;
            keys.started = false;
            new KeyDownTask(keys, 1).run();
            assertEquals("TOAST:hi", keys.keyMap.get(400) == null ? null : keys.keyMap.get(400).singleTap.source);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A key binding changed after the service's agent was stopped and started again is still saved to keydowns.conf. */
    @Test
    public void keyBindingChangedAfterAgentRestartIsSaved() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        MainService main = program.main;
        java.io.File file = new java.io.File(main.getFilesDir(), "keydowns.conf");
        try {
            com.elreto.diplus.ProgramJoin.waitFor(() -> main.keyBindingManager.keyMap != null);
            main.serviceBinder.stop(false);
            main.serviceBinder.start();
            com.elreto.diplus.ProgramJoin.waitFor(() -> main.settingsReceived && main.keyBindingManager.started);
            main.serviceBinder.changeSettings(new ChangeSettingItem[] {new ChangeSettingItem(6, 0, 401, "0,TOAST:kept")});
            com.elreto.diplus.ProgramJoin.waitFor(() -> String.valueOf(app.util.SnapshotStore.readFile(file.getPath())).contains("keydown_401"));
            String saved = String.valueOf(app.util.SnapshotStore.readFile(file.getPath()));
            assertTrue(saved, saved.contains("keydown_401=TOAST\\:kept"));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A USB device attached after the service's agent was stopped and started again is still asked for (the cast receiver's scan). */
    @Test
    public void usbDeviceAttachedAfterAgentRestartIsAskedFor() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // As in a fresh process: the cast statics are not yet set by an earlier test's program.
        ycs.YcsContext.handler = null;
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(app);
        try {
            MainService main = program.main;
            com.elreto.diplus.ProgramJoin.waitFor(() -> main.ycsReceiver != null);
            main.serviceBinder.stop(false);
            main.serviceBinder.start();
            com.elreto.diplus.ProgramJoin.waitFor(() -> main.settingsReceived && main.ycsReceiver != null);
            android.hardware.usb.UsbManager usb = app.getSystemService(android.hardware.usb.UsbManager.class);
            java.lang.reflect.Constructor<android.hardware.usb.UsbDevice> make = android.hardware.usb.UsbDevice.class
                    .getDeclaredConstructor(String.class, int.class, int.class, int.class, int.class, int.class, String.class,
                            String.class, String.class, android.hardware.usb.UsbConfiguration[].class,
                            android.hardware.usb.IUsbSerialReader.class, boolean.class, boolean.class, boolean.class,
                            boolean.class, boolean.class);
            make.setAccessible(true);
            android.hardware.usb.UsbDevice device = make.newInstance("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "m", "p", "1",
                    new android.hardware.usb.UsbConfiguration[0], new android.hardware.usb.IUsbSerialReader.Default(), false, false, false, false, false);
            shadowOf(usb).addOrUpdateUsbDevice(device, false);
            app.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
            Intent asked = new Intent(com.elreto.diplus.castremote.helper.YcsBroadcastReceiver.ACTION_USB_PERMISSION)
                    .setPackage(app.getPackageName());
            java.util.function.BooleanSupplier requested = () -> android.app.PendingIntent.getBroadcast(app, 0, asked,
                    android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_MUTABLE) != null;
            com.elreto.diplus.ProgramJoin.waitFor(requested);
            assertTrue(requested.getAsBoolean());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The camera screen's preview drawn by the logic host in its own process: the host draws into a valid surface. */
    @Test(timeout = 60000)
    public void previewSurfaceHandedToTheHostStaysValid() throws Exception {
        SignedLogicHostService host = startLogicHost();
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        app.fanout.FanoutManager fanout = app.fanout.FanoutManager.getInstance();
        String stream = null;
        try {
            MainService service = controller.get();
            service.bindRemoteHost(new DiplusDataService.Stub.Proxy2(host.onBind(new Intent())));
            IMainService main = IMainService.Stub.asInterface(service.onBind(new Intent("com.elreto.diplus.service")));
            int handle = main.attachSurface(new android.view.Surface(new android.graphics.SurfaceTexture(0)),
                    app.util.AppUtils.cameraIdMain, 0, 0);
            stream = host.hostService.drawnStreams.get(handle);
            app.dispatch.FanoutRenderer renderer = fanout.pipeline.renderer;
            String key = stream;
            com.elreto.diplus.ProgramJoin.waitFor(() -> renderer.targets.containsKey(key));
            assertTrue("host's preview surface released",
                    renderer.targets.get(stream).outputSurface.getSurface().isValid());
        } finally {
            if (stream != null) fanout.stopPreview(stream);
            controller.destroy();
            host.hostService.close();
        }
    }
}
