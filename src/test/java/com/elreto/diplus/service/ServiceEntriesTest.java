package com.elreto.diplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import aidl.navitts.NaviTtsAidl;
import app.byd.BydDevice;
import app.byd.EventIds;
import app.util.AppUtils;

import com.elreto.diplus.ProgramJoin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

/** The app's other entries: the key service, the car voice's results and TTS, the boot command, a chain's speech, the plugin host. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEntriesTest {
    interface Step { void run(ProgramJoin program) throws Exception; }

    /** Runs step in the joined program and checks that it unlocks the car's doors ("迪加车门解锁"). */
    static void unlocks(Step step) throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        BydDevice car = new BydDevice(RuntimeEnvironment.getApplication());
        car.setInt(1001, EventIds.doorLock, 0);
        try {
            step.run(program);
            ProgramJoin.waitFor(() -> car.get2(1001, EventIds.doorLock) == 1);
            assertEquals(1, car.get2(1001, EventIds.doorLock));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A steering-wheel key pressed in the key service runs the command the key map binds to it. */
    @Test
    public void boundKeyPressRunsItsCommand() throws Exception {
        unlocks(program -> {
            KDService keys = keyService(program, new ChangeSettingItem(7, 0, 1, null), new ChangeSettingItem(6, 0, 400, "0,迪加车门解锁"));
            assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 400)));
            assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 400)));
        });
    }

    /**
     * The key service stays on with key control off and sees a key; after the home page's stop and
     * start, with key control on, a key with a double-press binding pressed once runs its
     * single-press command when the double-press wait ends.
     */
    @Test
    public void singlePressAfterTheServiceIsStartedAgainRunsItsCommand() throws Exception {
        unlocks(program -> {
            KDService keys = keyService(program, new ChangeSettingItem(6, 0, 400, "0,迪加车门解锁"),
                    new ChangeSettingItem(6, 0, 400, "1,迪加车门上锁"), new ChangeSettingItem(7, 0, 0, null));
            assertFalse(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 400)));
            KeyDownController input = program.main.keyBindingManager;
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(program.main).edit()
                    .putBoolean("keydown_enable", true).commit();
            program.main.serviceBinder.stop(false);
            assertTrue(program.main.serviceBinder.start());
            ProgramJoin.waitFor(() -> program.main.settingsReceived && input.enabled);
            assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 400)));
            assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 400)));
        });
    }

    /** The key service, with the key map loaded as at start and then the key page's changes applied. */
    private static KDService keyService(ProgramJoin program, ChangeSettingItem... changes) throws Exception {
        KDService keys = Robolectric.buildService(KDService.class).create().get();
        KeyDownController input = program.main.keyBindingManager;
        input.keyMap = null;
        input.started = false;
        new KeyDownTask(input, 1).run();
        program.main.serviceBinder.changeSettings(changes);
        return keys;
    }

    /** The key page's key capture (binder clear, then getState): the next key pressed is kept from the car and read back once. */
    @Test
    public void keyPressedWhileTheKeyPageCapturesIsReadBack() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            KDService keys = Robolectric.buildService(KDService.class).create().get();
            IMainService binder = program.main.serviceBinder;
            binder.clear();
            assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 401)));
            assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 401)));
            assertEquals(401, binder.getState());
            assertEquals(-1, binder.getState());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** Key control switched off on the key page (the key service stays on for the command's key actions): a bound key reaches the car untouched. */
    @Test
    public void boundKeyIsLeftToTheCarWithKeyControlOff() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            KDService keys = keyService(program, new ChangeSettingItem(7, 0, 1, null),
                    new ChangeSettingItem(6, 0, 400, "0,迪加车门解锁"), new ChangeSettingItem(7, 0, 0, null));
            assertFalse("key 400 taken with key control off", keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 400)));
            assertFalse(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 400)));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The phone's call-waiting prompt (hold the call, answer the new one) is confirmed by the key service. */
    @Test
    public void callWaitingPromptIsConfirmed() throws Exception {
        KDService keys = Robolectric.buildService(KDService.class).get();
        AccessibilityNodeInfo prompt = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo ok = AccessibilityNodeInfo.obtain();
        ok.setViewIdResourceName("android:id/button1");
        ok.setEnabled(true);
        List<Integer> clicks = new CopyOnWriteArrayList<>();
        shadowOf(ok).setOnPerformActionListener((action, args) -> clicks.add(action));
        shadowOf(prompt).addChild(ok);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.stv.fm");
        event.setClassName("com.stv.fm.calldui.HandleMultiIncomingActivity");
        event.getText().add("是否将现有通话搁置并接听新来电？");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(prompt);
        keys.onAccessibilityEvent(event);
        ProgramJoin.waitFor(() -> !clicks.isEmpty());
        assertEquals("the prompt's confirm button", List.of(AccessibilityNodeInfo.ACTION_CLICK), clicks);
    }

    /** With key control on, the home page's stop and start (the binder's stop and start) leave the key service switched on again. */
    @Test
    public void keyServiceComesBackWhenTheServiceIsStartedAgain() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keydown_enable", true).commit();
        ProgramJoin program = new ProgramJoin(app);
        java.util.function.BooleanSupplier keyServiceOn = () -> String.valueOf(android.provider.Settings.Secure.getString(
                app.getContentResolver(), "enabled_accessibility_services")).contains(KeyDownController.KEY_SERVICE);
        try {
            ProgramJoin.waitFor(keyServiceOn);
            assertTrue(keyServiceOn.getAsBoolean());
            program.main.serviceBinder.stop(false);
            assertTrue(program.main.serviceBinder.start());
            ProgramJoin.waitFor(() -> program.main.settingsReceived && keyServiceOn.getAsBoolean());
            assertTrue("key service switched on after the restart", keyServiceOn.getAsBoolean());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The car voice's recognised text (its UI-deal broadcast) runs as a text command. */
    @Test
    public void voiceResultRunsTheSpokenCommand() throws Exception {
        unlocks(program -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.byd.NotifyService.intentUIDeal")
                .putExtra("resultDealType", "TEXT_RECEIVE").putExtra("resultDealViewText", "迪加车门解锁")));
    }

    /** The boot command (BootCmd) runs when the car's boot starts MainService. */
    @Test
    public void bootCommandRunsAtBootStart() throws Exception {
        unlocks(program -> {
            program.host.hostService.settings.setBootCmd("迪加车门解锁");
            program.host.hostService.updateState();
            ProgramJoin.waitFor(() -> "迪加车门解锁".equals(program.main.settingsHolder.settings.startupCommand));
            program.main.onStartCommand(new Intent("com.elreto.diplus.service").putExtra("onBoot", true), 0, 2);
        });
    }

    /** The boot command runs once per start: the logic host's later settings push (each state change sends one) does not run it again. */
    @Test
    public void bootCommandIsNotRunAgainByALaterSettingsPush() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        BydDevice car = new BydDevice(RuntimeEnvironment.getApplication());
        car.setInt(1001, EventIds.doorLock, 0);
        try {
            program.host.hostService.settings.setBootCmd("迪加车门解锁");
            program.host.hostService.updateState();
            ProgramJoin.waitFor(() -> "迪加车门解锁".equals(program.main.settingsHolder.settings.startupCommand));
            program.main.onStartCommand(new Intent("com.elreto.diplus.service").putExtra("onBoot", true), 0, 2);
            ProgramJoin.waitFor(() -> car.get2(1001, EventIds.doorLock) == 1);
            assertEquals(1, car.get2(1001, EventIds.doorLock));
            // The driver locks the car; then a state change sends the settings again.
            car.setInt(1001, EventIds.doorLock, 2);
            com.elreto.diplus.logic.AgentRuntimeSettings before = program.main.settingsHolder.settings;
            program.host.hostService.updateState();
            ProgramJoin.waitFor(() -> program.main.settingsHolder.settings != before);
            // Past the auto start's 2 s delay; the service thread's step behind it marks that it ran.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            java.util.concurrent.atomic.AtomicBoolean passed = new java.util.concurrent.atomic.AtomicBoolean();
            program.main.post(() -> passed.set(true));
            ProgramJoin.waitFor(passed::get);
            // A command sent now runs after any the auto start sent.
            program.main.executeCommand("迪加设置变量9=4321", false);
            ProgramJoin.waitFor(() -> com.elreto.diplus.cmd.ConditionContext.getInstance().getValue(9) == 4321);
            assertEquals(4321, com.elreto.diplus.cmd.ConditionContext.getInstance().getValue(9), 0);
            assertEquals("doors left locked", 2, car.get2(1001, EventIds.doorLock));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /**
     * MainService asks for the GPS fixes (signal 1005) from the foreground. From Android 10 a
     * foreground service whose manifest entry lacks the location type gets no fixes while the
     * app's screens are away, unless background location was granted.
     */
    @Test
    public void serviceTakingGpsFixesIsALocationForegroundService() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            android.location.LocationManager location = program.main.getSystemService(android.location.LocationManager.class);
            ProgramJoin.waitFor(() -> !shadowOf(location).getLocationUpdateListeners("gps").isEmpty());
            assertFalse(shadowOf(location).getLocationUpdateListeners("gps").isEmpty());
            assertTrue(shadowOf(program.main).getLastForegroundNotification() != null);
            int type = program.main.getPackageManager()
                    .getServiceInfo(new ComponentName(program.main, MainService.class), 0).getForegroundServiceType();
            assertTrue("GPS fixes asked by a foreground service without the location type",
                    (type & android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION) != 0);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A chain's 播报 step reaches the car's voice (the host's speak action, MainService's screen voice prompt). */
    @Test
    public void speakStepIsSpokenByTheCar() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            assertTrue(program.main.sendText("播报到家了", true));
            java.util.function.BooleanSupplier spoken = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.intent.action.Voice_self_From_Screen".equals(i.getAction())
                            && "到家了".equals(i.getStringExtra("Scrren_ViewText")));
            ProgramJoin.waitFor(spoken);
            assertTrue(spoken.getAsBoolean());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The xiaodi command delay set to 0 on the settings page: two commands for the car voice are both sent at once. */
    @Test
    public void xiaodiCommandDelayFromTheSettingsSpacesTheCarVoiceCommands() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.host.hostService.settings.setXiaodiCommandDelayMillis(0);
            program.host.hostService.updateState();
            ProgramJoin.waitFor(() -> program.main.settingsHolder.settings.retryCount == 0);
            java.util.concurrent.CountDownLatch applied = new java.util.concurrent.CountDownLatch(1);
            program.main.backgroundThread.post2(applied::countDown);
            assertTrue(applied.await(5, java.util.concurrent.TimeUnit.SECONDS));
            for (String text : new String[] {"打开空调", "打开车窗"}) {
                program.main.handleVoiceAction(new com.elreto.diplus.logic.AgentAction(0L, 1, 2, 0, 0, 0L, 0.0, 0.0, text, null, null));
            }
            assertTrue("the second command was held back", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> "打开车窗".equals(i.getStringExtra("Scrren_ViewText"))));
        } finally {
            com.elreto.diplus.safe.SpeechQueue.delayMillis = 1500;
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A third-party text broadcast to the car's notify service is handed to the car voice's navigation TTS. */
    @Test
    public void thirdPartyTextReachesTheCarVoice() {
        List<String> spoken = new CopyOnWriteArrayList<>();
        NaviTtsAidl.Stub voice = new NaviTtsAidl.Stub() {
            @Override public void setThirdTts(String text) { spoken.add(text); }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.byd.autovoice.NAVI_TTS").setPackage("com.byd.autovoice"),
                new ComponentName("com.byd.autovoice", "NaviTts"), voice);
        Robolectric.buildService(TTSService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.byd.NotifyService.thirdTts").putExtra("tts_text", " 前方路口右转 "));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("前方路口右转"), spoken);
    }

    /** A third-party text that arrives before the car voice is bound is kept and spoken once the car voice binds. */
    @Test
    public void textBeforeTheCarVoiceBindsIsSpokenWhenItBinds() {
        List<String> spoken = new CopyOnWriteArrayList<>();
        NaviTtsAidl.Stub voice = new NaviTtsAidl.Stub() {
            @Override public void setThirdTts(String text) { spoken.add(text); }
        };
        TTSService tts = Robolectric.buildService(TTSService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.byd.NotifyService.thirdTts").putExtra("tts_text", "前方路口右转"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), spoken);
        // The car voice comes up: the next start binds it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.byd.autovoice.NAVI_TTS").setPackage("com.byd.autovoice"),
                new ComponentName("com.byd.autovoice", "NaviTts"), voice);
        tts.onStartCommand(null, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("前方路口右转"), spoken);
    }

    /** Two third-party texts that arrive before the car voice is bound are both kept and spoken together once it binds. */
    @Test
    public void textsBeforeTheCarVoiceBindsAreAllSpokenWhenItBinds() {
        List<String> spoken = new CopyOnWriteArrayList<>();
        NaviTtsAidl.Stub voice = new NaviTtsAidl.Stub() {
            @Override public void setThirdTts(String text) { spoken.add(text); }
        };
        TTSService tts = Robolectric.buildService(TTSService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String text : new String[] {"前方路口右转", "前方两百米掉头"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("com.byd.NotifyService.thirdTts").putExtra("tts_text", text));
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.byd.autovoice.NAVI_TTS").setPackage("com.byd.autovoice"),
                new ComponentName("com.byd.autovoice", "NaviTts"), voice);
        tts.onStartCommand(null, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("前方路口右转前方两百米掉头"), spoken);
    }

    /** The AC key mode switched on by the host (accessibility action, category 5 type 4): steering key 87 raises the car's fan and is kept from the car. */
    @Test
    public void acKeyModeTurnsKey87IntoFanUp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.hardware.bydauto.ac.BYDAutoAcDevice ac = android.hardware.bydauto.ac.BYDAutoAcDevice.getInstance(app);
        ProgramJoin.set(ac, android.hardware.bydauto.ac.BYDAutoAcDevice.AC_START_STATE, 1, android.hardware.bydauto.BYDAutoEventValue.NO_VALUE);
        BydDevice car = new BydDevice(app);
        ProgramJoin program = new ProgramJoin(app);
        KDService before = KDService.instance;
        try {
            KDService keys = Robolectric.buildService(KDService.class).create().get();
            keys.onServiceConnected();
            ProgramJoin.waitFor(() -> program.host.hostService.persistentHost != null && program.host.hostService.persistentHost.running);
            ProgramJoin.set(ac, android.hardware.bydauto.ac.BYDAutoAcDevice.AC_WIND_LEVEL, 3, android.hardware.bydauto.BYDAutoEventValue.NO_VALUE);
            ProgramJoin.waitFor(() -> program.host.hostService.vehicleData.acWindLevel == 3);
            program.main.serviceBinder.dispatchAction(new com.elreto.diplus.logic.AgentAction(0L, 5, 4, 0, 0, 0L, 0.0, 0.0, null, null, null));
            ProgramJoin.waitFor(() -> keys.getKeyState().state == 1);
            assertTrue("key 87 left to the car in AC key mode", keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 87)));
            assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 87)));
            ProgramJoin.waitFor(() -> car.get2(android.hardware.bydauto.ac.BYDAutoAcDevice.DEVICE_TYPE, android.hardware.bydauto.ac.BYDAutoAcDevice.AC_WIND_LEVEL) == 4);
            assertEquals(4, car.get2(android.hardware.bydauto.ac.BYDAutoAcDevice.DEVICE_TYPE, android.hardware.bydauto.ac.BYDAutoAcDevice.AC_WIND_LEVEL));
        } finally {
            KDService.instance = before;
            android.hardware.bydauto.AbsBYDAutoDevice.resetAll();
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** With the car's panorama shown (AUTO_VIDEO_ON) and the panorama keys switched on (keydown_panorama), steering key 291 cycles the panorama's front views (video buttons 3001, then 3006). */
    @Test
    public void panoramaKey291CyclesTheFrontViews() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ProgramJoin program = new ProgramJoin(app);
        KDService before = KDService.instance;
        java.util.function.IntPredicate sent = button -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.AUTO_VIDEO_BUTTON".equals(i.getAction())
                        && i.getIntExtra("android.intent.extra.KEY_EVENT", 0) == button);
        try {
            KDService keys = keyService(program, new ChangeSettingItem(7, 1, 1, null));
            keys.onServiceConnected();
            ProgramJoin.waitFor(() -> program.host.hostService.persistentHost != null && program.host.hostService.persistentHost.running);
            app.sendBroadcast(new Intent("byd.intent.action.AUTO_VIDEO_ON").putExtra("byd.intent.extra.auto_video_on", 1));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("key 291 left to the car on the panorama", keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 291)));
            keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 291));
            ProgramJoin.waitFor(() -> sent.test(3001));
            assertTrue("front view (3001) not sent", sent.test(3001));
            keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 291));
            ProgramJoin.waitFor(() -> sent.test(3006));
            assertTrue("front wide view (3006) not sent", sent.test(3006));
        } finally {
            AppUtils.debugFlag = false;
            KDService.instance = before;
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The signed plugin host (ThjrService, bound by add-ons): an unsigned plugin stops at its signature check and no call runs. */
    @Test
    public void pluginHostRefusesAnUnsignedPlugin() throws Exception {
        ThjrService service = Robolectric.buildService(ThjrService.class).create().get();
        IThjrLoader loader = IThjrLoader.Stub.asInterface(service.onBind(new Intent()));
        java.io.File plugin = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "plugin.jar");
        try (java.util.jar.JarOutputStream jar = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(plugin))) {
            jar.putNextEntry(new java.util.jar.JarEntry("classes.dex"));
            jar.write(new byte[] {1, 2, 3});
        }
        assertEquals(false, loader.init(plugin.getPath()));
        assertEquals("PLUGIN_NOT_LOADED", loader.im("a.B", "run", new android.os.Bundle()).getString("error"));
        // The unverified copy is not left in the plugin folder.
        assertEquals(0, new java.io.File(service.getFilesDir(), "plugins").list().length);
    }
}
