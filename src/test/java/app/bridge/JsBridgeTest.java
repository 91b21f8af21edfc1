package app.bridge;

import static com.elreto.diplus.ProgramJoin.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;
import android.util.Base64;

import app.byd.BydDevice;
import app.byd.EventIds;

import com.elreto.diplus.floating.FloatingWindow;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.SignedLogicHostService;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The page of a floating window from floating.conf, shown once MainService has its settings, calls
 * its "diplus" bridge as JavaScript would: it moves its own window, changes a setting of the host and sends a command.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {


    @Test
    public void pageMovesItsWindowAndSetsAHostSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config is loaded once per process; an earlier test's program may have loaded another files dir's.
        com.elreto.diplus.floating.FloatingConfig.instance = null;
        String page = Base64.encodeToString("<html><body>x</body></html>".getBytes("UTF-8"), Base64.NO_WRAP);
        Files.write(new File(app.getFilesDir(), "floating.conf").toPath(),
                ("{\"page\":{\"b64\":\"" + page + "\",\"x\":5,\"y\":6}}").getBytes("UTF-8"));
        // The program as it joins itself: the car on, the logic host, MainService bound to it.
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(app);
        SignedLogicHostService host = program.host;
        try {
            MainService main = program.main;
            assertTrue(main.settingsReceived);

            // The settings started the floating windows; the configured page shows in its own WebView.
            waitFor(() -> main.floatingManager.floatingManager.windows.get("page") != null);
            FloatingWindow window = (FloatingWindow) main.floatingManager.floatingManager.windows.get("page");
            assertNotNull(window);
            waitFor(() -> window.webView != null && window.ready);
            JsBridge bridge = (JsBridge) shadowOf(window.webView).getJavascriptInterface("diplus");
            assertNotNull(bridge);
            assertEquals(5, bridge.getX());

            assertTrue(bridge.setXY(30, 40));
            waitFor(() -> bridge.getX() == 30);
            assertEquals(30, window.layoutParams.x);
            assertEquals(40, bridge.getY());
            // The page resizes its window and reads the new size back.
            assertTrue(bridge.setWH(300, 200));
            waitFor(() -> bridge.getW() == 300);
            assertEquals(200, bridge.getH());

            assertTrue(host.hostService.settings.watermarkCdr);
            assertTrue(bridge.setConf("WatermarkCdr", "false"));
            assertFalse(host.hostService.settings.watermarkCdr);

            // A page's template reads a variable a text command set (the host fills what MainService can't).
            assertTrue(main.sendText("迪加设置变量2=7", true));
            waitFor(() -> "v7".equals(bridge.getDiPars("v[变量2]")));
            assertEquals("v7", bridge.getDiPars("v[变量2]"));

            // The page's sendCmd runs a text command: 迪加车门解锁 unlocks the car's doors.
            BydDevice car = new BydDevice(app);
            car.setInt(1001, EventIds.doorLock, 0);
            bridge.sendCmd("迪加车门解锁");
            waitFor(() -> car.get2(1001, EventIds.doorLock) == 1);
            assertEquals(1, car.get2(1001, EventIds.doorLock));

            // The page reads a car reading by its name: the power state, on.
            assertEquals("1", bridge.getVal("电源状态", false));
            // The page closes its own window: the window leaves the screen.
            bridge.close();
            waitFor(() -> !window.ready && window.rootView == null);
            assertNull(window.rootView);
        } finally {
            if (host.hostService != null) host.hostService.close();
        }
    }

    /** A text command opens a hover window whose page is given inline: [Base64] or <gzip+Base64>. */
    @Test
    public void hoverWindowCommandShowsItsInlinePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(app);
        try {
            MainService main = program.main;
            String b64 = Base64.encodeToString("<p>甲</p>".getBytes("UTF-8"), Base64.NO_WRAP);
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(zipped)) {
                gz.write("<p>乙</p>".getBytes("UTF-8"));
            }
            String gb64 = Base64.encodeToString(zipped.toByteArray(), Base64.NO_WRAP);
            assertTrue(main.sendText("迪加悬浮-甲-1-2-300-200-[" + b64 + "]", true));
            assertTrue(main.sendText("迪加悬浮-乙-1-2-300-200-<" + gb64 + ">", true));
            for (String[] page : new String[][] {{"甲", "<p>甲</p>"}, {"乙", "<p>乙</p>"}}) {
                waitFor(() -> main.floatingManager.floatingManager.windows.get(page[0]) != null
                        && ((FloatingWindow) main.floatingManager.floatingManager.windows.get(page[0])).webView != null);
                FloatingWindow window = (FloatingWindow) main.floatingManager.floatingManager.windows.get(page[0]);
                assertNotNull(page[0], window == null ? null : window.webView);
                assertEquals(page[1], shadowOf(window.webView).getLastLoadDataWithBaseURL().data);
            }
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}
