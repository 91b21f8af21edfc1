package app.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.byd.ServiceCallbacks;

import com.elreto.diplus.aps.ApsCmdClient;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The APS process's command socket (9302): the app's probe finds it, gets its APK path and its binder again. */
@RunWith(RobolectricTestRunner.class)
public class CommandServerTest {

    @Test
    public void probeGetsTheApkPathAndTheOkBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApsMain.sourceDirBytes = "/data/app/diplus/base.apk".getBytes(StandardCharsets.UTF_8);
        CommandServer server = new CommandServer(ApsCmdClient.PORT, new ServiceCallbacks(app, 16));
        server.restartThread();
        try {
            ApsCmdClient.ProbeResult result = null;
            for (int i = 0; i < 50 && (result == null || result.state != ApsCmdClient.ProbeState.RUNNING); i++) {
                if (i > 0) Thread.sleep(100);
                result = new ApsCmdClient().probe();
            }
            assertEquals(ApsCmdClient.ProbeState.RUNNING, result.state);
            assertEquals("/data/app/diplus/base.apk", result.sourceDir);
            assertTrue(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.elreto.diplus.aps.ok".equals(i.getAction())));
        } finally {
            ApsMain.sourceDirBytes = null;
            server.thread.interrupt();
            if (server.serverChannel != null) server.serverChannel.close();
        }
    }
}
