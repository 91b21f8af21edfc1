package com.elreto.diplus.logic.client;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.elreto.diplus.ProgramJoin;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recordings' content provider: a player opens a recording by its video key through MainService's data service. */
@RunWith(RobolectricTestRunner.class)
public class LogicVideoProviderTest {

    @Test
    public void recordingIsOpenedByItsKey() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            File folder = program.host.hostService.persistentHost.webServer.host.getDirectories(1).get(0);
            File clip = new File(new File(folder, "20261219"), "1766138400000_1766138460000.mp4");
            clip.getParentFile().mkdirs();
            Files.write(clip.toPath(), new byte[] {7});
            LogicVideoProvider provider = Robolectric.setupContentProvider(LogicVideoProvider.class, "com.elreto.diplus.logicvideo");
            Uri uri = Uri.parse("content://com.elreto.diplus.logicvideo/video?key="
                    + Uri.encode(Base64.encodeToString(clip.getPath().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            try (Cursor cursor = provider.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                cursor.moveToFirst();
                assertEquals(clip.getName(), cursor.getString(0));
            }
            AtomicInteger read = new AtomicInteger(-2);
            Thread player = new Thread(() -> {
                try {
                    ParcelFileDescriptor fd = provider.openFile(uri, "r");
                    read.set(new FileInputStream(fd.getFileDescriptor()).read());
                } catch (Exception e) {
                    read.set(-3);
                }
            });
            player.start();
            ProgramJoin.waitFor(() -> !player.isAlive());
            assertEquals(7, read.get());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}
