package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {
    private HttpServer server;
    private final AtomicReference<String> requestedPath = new AtomicReference<>();
    private final byte[] payload = new byte[300_000];
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            requestedPath.set(exchange.getRequestURI().getPath());
            if (exchange.getRequestURI().getPath().endsWith("adb.apk")) {
                exchange.sendResponseHeaders(200, payload.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(payload);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("update_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadFetchesTheApkFromTheConfiguredServerAndOffersItForInstall() throws Exception {
        ApkUpdater updater = new ApkUpdater(activity, null);
        updater.download("http://update.example:852/Update/Apk/diplus/adb.apk");

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("/Update/Apk/diplus/adb.apk", requestedPath.get());
        File apk = new File(updater.apkPath);
        assertArrayEquals(payload, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.elreto.diplus.fileprovider2", install.getData().getAuthority());
        // The installer reads the APK through the provider's grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aMissingFileReportsFailureAndInstallsNothing() throws Exception {
        final boolean[] failed = {false};
        String target = new File(activity.getCacheDir(), "model.zip").getPath();
        ApkUpdater updater = new ApkUpdater(activity, target) {
            @Override
            public void onDownloadFailed() {
                failed[0] = true;
            }
        };
        updater.download("http://update.example:852/Update/ai/missing.zip");

        waitFor(() -> failed[0]);

        assertTrue(failed[0]);
        assertEquals("/Update/ai/missing.zip", requestedPath.get());
        assertFalse(new File(target).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(updater.progressDialog.isShowing());
    }
}
