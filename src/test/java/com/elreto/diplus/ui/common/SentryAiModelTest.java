package com.elreto.diplus.ui.common;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.preference.PreferenceManager;
import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.logic.client.ClientHelper;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sentry AI dialog's model download installs the model, which then reads as installed. */
@RunWith(RobolectricTestRunner.class)
public class SentryAiModelTest {

    @Test
    public void downloadedModelIsInstalled() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[] {"model.nb", "lbl.txt", "ver.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("yvc3".getBytes());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/Update/ai/yvc3.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected);
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("update_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            SentryAiParamsDialogFragment dialog = SentryAiParamsDialogFragment.newInstance("sentry_ai_params", null);
            dialog.show(activity.getSupportFragmentManager(), null);
            shadowOf(Looper.getMainLooper()).idle();
            dialog.downloadButton.performClick();
            waitFor(ClientHelper::isServiceReady);
            assertTrue(ClientHelper.isServiceReady());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.sentry_ai_model_installed), dialog.modelStatus.getText().toString());
        } finally {
            server.stop(0);
            for (String name : new String[] {"model.nb", "lbl.txt", "ver.txt"}) new File(app.util.ModelFiles.dir, name).delete();
            app.util.ModelFiles.archiveFile().delete();
            program.host.hostService.close();
        }
    }
}
