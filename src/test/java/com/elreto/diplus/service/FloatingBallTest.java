package com.elreto.diplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elreto.diplus.ProgramJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The floating windows: the ball, built with them, whose panel buttons run their command; the saved web windows. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void panelCommandButtonRunsItsCommand() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.main.getRemote().setOption(0, "{\"问候\":{\"cmd\":\"TOAST:hi\"}}", false);
            FloatingWindowManager floating = program.main.floatingManager;
            ProgramJoin.waitFor(() -> floating.sphereWindow != null && floating.sphereWindow.sphereView != null);
            FloatingWindowManager.SphereWindow sphere = floating.sphereWindow;
            sphere.show();
            find(sphere.dialog.getWindow().getDecorView(), "问候").performClick();
            ProgramJoin.waitFor(() -> "hi".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("hi", ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /**
     * The steering-key panel ("方控模式") shows only while the keys are in its mode: started with the keys
     * in normal mode, it stays hidden though its temperature line is filled.
     */
    @Test
    public void steeringKeyPanelStaysHiddenAtStart() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            FloatingWindowManager floating = program.main.floatingManager;
            ProgramJoin.waitFor(() -> floating.airWindow != null && floating.airWindow.ready
                    && floating.airWindow.modeView.getText().toString().startsWith("方控模式"));
            FloatingWindowManager.AirConditionWindow panel = floating.airWindow;
            // What the start posted to the windows' thread after the panel's line has run.
            boolean[] settled = {false};
            program.main.uiThread.post2(() -> settled[0] = true);
            ProgramJoin.waitFor(() -> settled[0]);
            assertEquals(View.GONE, panel.rootView.getVisibility());
            // The host's state push (not paused) leaves it hidden too.
            program.main.getRemote().scheduleUpdate(0L, true);
            boolean[] pushed = {false};
            program.main.uiThread.post2(() -> pushed[0] = true);
            ProgramJoin.waitFor(() -> pushed[0]);
            assertEquals("hidden after the host's state push", View.GONE, panel.rootView.getVisibility());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /**
     * The steering-key panel's line shows the cabin temperature the car reports (the AC's inside
     * temperature), as the home page and the vehicle data page show it.
     */
    @Test
    public void steeringKeyPanelShowsTheCabinTemperatureTheCarReports() throws Exception {
        ProgramJoin.set(android.hardware.bydauto.ac.BYDAutoAcDevice.getInstance(RuntimeEnvironment.getApplication()),
                android.hardware.bydauto.BYDAutoFeatureIds.Ac.AC_TEMP_INSIDE, 23,
                android.hardware.bydauto.BYDAutoEventValue.NO_VALUE);
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            FloatingWindowManager floating = program.main.floatingManager;
            ProgramJoin.waitFor(() -> floating.airWindow != null && floating.airWindow.ready
                    && floating.airWindow.modeView.getText().toString().startsWith("方控模式"));
            assertEquals("方控模式:空调 车内23℃", floating.airWindow.modeView.getText().toString());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
            android.hardware.bydauto.AbsBYDAutoDevice.resetAll();
        }
    }

    /** The floating windows' start shows the clock window with the date and time. */
    @Test
    public void clockWindowShowsAtStart() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            FloatingWindowManager floating = program.main.floatingManager;
            ProgramJoin.waitFor(() -> floating.clockWindow != null && floating.clockWindow.ready);
            assertTrue("clock window shown", floating.clockWindow != null && floating.clockWindow.ready);
            assertTrue(floating.clockWindow.timeView.getText().length() > 0);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A web window saved in floating.conf opens when the floating windows start with the program. */
    @Test
    public void savedWindowOpensAtStart() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.nio.file.Files.writeString(new java.io.File(app.getFilesDir(), "floating.conf").toPath(),
                "{\"saved\":{\"path\":\"http://127.0.0.1/x\",\"x\":0,\"y\":0,\"width\":300,\"height\":150}}");
        com.elreto.diplus.floating.FloatingConfig.instance = null;
        ProgramJoin program = new ProgramJoin(app);
        try {
            com.elreto.diplus.floating.WindowRegistry windows = program.main.floatingManager.floatingManager;
            ProgramJoin.waitFor(() -> windows.windows.get("saved") != null);
            com.elreto.diplus.floating.FloatingWindow saved = windows.windows.get("saved");
            assertNotNull(saved);
            assertEquals("http://127.0.0.1/x", saved.window.path);
            ProgramJoin.waitFor(() -> saved.layoutParams != null && saved.layoutParams.height == 150);
            assertEquals(300, saved.layoutParams.width);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
    /**
     * A web window asked for its bounds (as the instrument overlay asks its sources) reports the
     * size its page gives it through the "diplus" bridge.
     */
    @Test
    public void windowResizedByItsPageReportsTheNewBounds() throws Exception {
        ProgramJoin program = startWithPage();
        try {
            com.elreto.diplus.floating.FloatingWindow window = page(program);
            java.util.List<android.graphics.Rect> reported = new java.util.concurrent.CopyOnWriteArrayList<>();
            window.post(new app.handlers.DispatchTask(0, window,
                    (java.util.function.Consumer<android.graphics.Rect>) reported::add));
            ProgramJoin.waitFor(() -> !reported.isEmpty());
            app.bridge.JsBridge bridge = bridge(window);
            bridge.setWH(200, 150);
            ProgramJoin.waitFor(() -> reported.get(reported.size() - 1).width() == 200);
            assertEquals(new android.graphics.Rect(0, 0, 200, 150), reported.get(reported.size() - 1));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A setting a window's page sets (setConf) is in the host's config file, as the next start loads it. */
    @Test
    public void settingSetByAWindowsPageIsLoadedAtTheNextStart() throws Exception {
        ProgramJoin program = startWithPage();
        try {
            assertEquals(true, bridge(page(program)).setConf("Server", "10.1.2.3"));
            String file = program.host.hostService.settings.mConfigFile;
            app.dvr.config.DvrSettings next = new app.dvr.config.DvrSettings(RuntimeEnvironment.getApplication(), new java.io.File(file));
            next.load(app.dvr.config.DvrSettings.loadProperties(file));
            assertEquals("10.1.2.3", next.server);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /**
     * A camera window and a display window opened before the home page's stop and start are not
     * left on the screen after the host closes them (their views are removed on the UI thread they
     * were shown on, which the stop quits).
     */
    @Test
    public void windowsOpenAtTheStopAreClosedAfterTheStart() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            MainService main = program.main;
            FloatingWindowManager floating = main.floatingManager;
            main.serviceBinder.dispatchAction(new com.elreto.diplus.logic.AgentAction(0L, 6, 1, 1, 0, 0L, 0.0, 1.0, null, null, null));
            ProgramJoin.waitFor(() -> floating.windows.get(1) != null && floating.windows.get(1).ready);
            FloatingWindowManager.CameraWindow camera = floating.windows.get(1);
            assertTrue(camera.ready);
            main.getRemote().resolveName("迪加浮窗1-0-0-100-200");
            ProgramJoin.waitFor(() -> floating.displayRegistry.displayViews.get(1) != null && floating.displayRegistry.displayViews.get(1).ready);
            app.display.FloatingDisplayView display = floating.displayRegistry.displayViews.get(1);
            main.serviceBinder.stop(false);
            assertTrue(main.serviceBinder.start());
            ProgramJoin.waitFor(() -> main.settingsReceived);
            main.serviceBinder.dispatchAction(new com.elreto.diplus.logic.AgentAction(0L, 6, 2, -1, 0, 0L, 0.0, 0.0, null, null, null));
            main.serviceBinder.dispatchAction(new com.elreto.diplus.logic.AgentAction(0L, 6, 7, 1, 0, 0L, 0.0, 0.0, null, null, null));
            ProgramJoin.waitFor(() -> !camera.ready && !display.ready);
            assertFalse("camera window still on the screen", camera.ready);
            assertFalse("display window still on the screen", display.ready);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A camera window closed while its surface is drawn detaches it: the data service keeps no active panel. */
    @Test
    public void closingACameraWindowDetachesItsSurface() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            FloatingWindowManager floating = program.main.floatingManager;
            program.main.serviceBinder.dispatchAction(new com.elreto.diplus.logic.AgentAction(0L, 6, 1, 1, 0, 0L, 0.0, 1.0, null, null, null));
            ProgramJoin.waitFor(() -> floating.windows.get(1) != null && floating.windows.get(1).ready);
            FloatingWindowManager.CameraWindow camera = floating.windows.get(1);
            new util.IndexedTask(17, camera, new android.graphics.SurfaceTexture(0)).run();
            assertTrue(camera.displayId > 0);
            camera.post(camera::release);
            ProgramJoin.waitFor(() -> !camera.ready);
            assertEquals(-1, program.host.hostService.activePanel);
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /**
     * A press, move and release on a display window shown on a second screen (the instrument's),
     * its surface up as the texture view reports it, all reach the data service for its virtual display.
     */
    @Test
    public void gestureOnADisplayWindowReachesItsVirtualDisplay() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        MainService main = program.main;
        com.elreto.diplus.safe.DiplusDataService remote = main.getRemote();
        try {
            FloatingWindowManager floating = main.floatingManager;
            android.view.Display screen = main.getSystemService(android.hardware.display.DisplayManager.class)
                    .getDisplay(org.robolectric.shadows.ShadowDisplayManager.addDisplay("w1920dp-h720dp"));
            floating.showPanorama(screen, 1, new android.graphics.Rect(0, 0, 100, 200), 0f);
            ProgramJoin.waitFor(() -> floating.displayRegistry.displayViews.get(1) != null && floating.displayRegistry.displayViews.get(1).ready);
            app.display.FloatingDisplayView display = floating.displayRegistry.displayViews.get(1);
            display.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 100, 200);
            // What the data service is handed, read as it arrives (the copy is recycled after the call).
            java.util.List<String> injected = new java.util.concurrent.CopyOnWriteArrayList<>();
            main.remoteService = (com.elreto.diplus.safe.DiplusDataService) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {com.elreto.diplus.safe.DiplusDataService.class}, (proxy, method, args) -> {
                        if (method.getName().equals("dispatchTouchEvent")) {
                            injected.add(android.view.MotionEvent.actionToString(((android.view.MotionEvent) args[0]).getActionMasked()));
                        }
                        try {
                            return method.invoke(remote, args);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
            int[] gesture = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
            for (int i = 0; i < gesture.length; i++) {
                android.view.MotionEvent event = android.view.MotionEvent.obtain(0L, 10L * i, gesture[i], 50f, 60f + 10 * i, 0);
                boolean[] sent = {false};
                display.post(() -> { display.rootView.dispatchTouchEvent(event); sent[0] = true; });
                ProgramJoin.waitFor(() -> sent[0]);
            }
            assertEquals("touches handed to the virtual display", java.util.List.of("ACTION_DOWN", "ACTION_MOVE", "ACTION_UP"), injected);
        } finally {
            main.remoteService = remote;
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The program started with one web window ("page") saved in floating.conf. */
    static ProgramJoin startWithPage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String page = android.util.Base64.encodeToString("<html><body>x</body></html>".getBytes("UTF-8"),
                android.util.Base64.NO_WRAP);
        java.nio.file.Files.writeString(new java.io.File(app.getFilesDir(), "floating.conf").toPath(),
                "{\"page\":{\"b64\":\"" + page + "\",\"x\":0,\"y\":0,\"width\":100,\"height\":100}}");
        com.elreto.diplus.floating.FloatingConfig.instance = null;
        return new ProgramJoin(app);
    }

    static com.elreto.diplus.floating.FloatingWindow page(ProgramJoin program) throws InterruptedException {
        com.elreto.diplus.floating.WindowRegistry windows = program.main.floatingManager.floatingManager;
        ProgramJoin.waitFor(() -> windows.windows.get("page") != null && windows.windows.get("page").ready);
        return windows.windows.get("page");
    }

    /** The "diplus" bridge the window's page calls. */
    static app.bridge.JsBridge bridge(com.elreto.diplus.floating.FloatingWindow window) {
        return (app.bridge.JsBridge) org.robolectric.Shadows.shadowOf(window.webView).getJavascriptInterface("diplus");
    }
}
