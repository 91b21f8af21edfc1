package app.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A record folder over its quota loses its oldest recordings first, as the recorders' check runs it. */
@RunWith(RobolectricTestRunner.class)
public class FreeSpaceKeeperTest {
    static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[1000]);
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void folderOverItsQuotaLosesItsOldestRecordings() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Normal");
        long now = System.currentTimeMillis();
        File oldest = file(new File(root, "20260101"), "a.mp4", now - 50_000_000);
        File older = file(new File(root, "20260102"), "b.mp4", now - 40_000_000);
        File newer = file(new File(root, "20260102"), "c.mp4", now - 30_000_000);
        File newest = file(new File(root, "20260103"), "d.mp4", now - 20_000_000);

        new FreeSpaceKeeper(root.getPath(), 0L, 2000L, new Handler(Looper.getMainLooper())).scheduleCheck();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(newer.exists() && newest.exists());
    }

    /** An overfull vtmp folder that the listing empties no longer counts toward the quota. */
    @Test
    public void emptiedVtmpFolderDoesNotCostRecordings() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Normal");
        long now = System.currentTimeMillis();
        File older = file(new File(root, "20260101"), "a.mp4", now - 50_000_000);
        File newer = file(new File(root, "20260102"), "b.mp4", now - 40_000_000);
        File vtmp = new File(root, "vtmp");
        vtmp.mkdirs();
        for (int i = 0; i <= 2000; i++) {
            Files.write(new File(vtmp, i + ".tmp").toPath(), new byte[1]);
        }

        new FreeSpaceKeeper(root.getPath(), 0L, 3000L, new Handler(Looper.getMainLooper())).scheduleCheck();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("recordings within the quota once vtmp is emptied were deleted", older.exists() && newer.exists());
    }
}
