/*
 * Checks the AppUtils path predicates, the static folder fields set by bootstrap along with the
 * log file it writes, and the search for a no-space error through an exception's causes.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsPathTest {

    @Test
    public void sdcardAndUsbPathsNeedTheFolderBoundary() {
        // A path is an sdcard path only when it is the folder itself, with or without a trailing
        // slash, or lies beneath it. "/storage/sdcard1" shares the prefix but is another folder.
        // Null and empty input give false.
        assertTrue(AppUtils.isSdcardPath("/storage/sdcard"));
        assertTrue(AppUtils.isSdcardPath("/storage/sdcard/"));
        assertTrue(AppUtils.isSdcardPath("/storage/sdcard/DiPlus/Normal"));
        assertFalse(AppUtils.isSdcardPath("/storage/sdcard1/DiPlus"));
        assertFalse(AppUtils.isSdcardPath("/storage/usbotg/DiPlus"));
        assertTrue(AppUtils.isUsbPath("/storage/usbotg/x.mp4"));
        assertFalse(AppUtils.isUsbPath("/storage/usbotgx"));
        assertFalse(AppUtils.isUsbPath(null));
        assertFalse(AppUtils.isSdcardPath(""));
    }

    @Test
    public void samePathIgnoresTrailingSlashesOnly() {
        // A trailing slash makes no difference, a different last folder name does, and a null side
        // is never the same path.
        assertTrue(AppUtils.isSamePath("/storage/sdcard/", "/storage/sdcard"));
        assertFalse(AppUtils.isSamePath("/storage/sdcard", "/storage/sdcard1"));
        assertFalse(AppUtils.isSamePath(null, "/"));
    }

    @Test
    public void bootstrapSetsTheFoldersAndTheLogGoesToTheDayFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // bootstrap fills the static fields read below, so these checks depend on this call coming
        // first.
        AppUtils.bootstrap(context);
        assertEquals(AppUtils.rootDir + "/vandiplus/", AppUtils.vandiplusRoot);
        assertTrue(AppUtils.isAppPath(AppUtils.rootDir + "/vandiplus/db"));
        assertFalse(AppUtils.isAppPath("/storage/sdcard/vandiplus"));
        assertEquals(new File(context.getCacheDir(), "diplus/logs").getPath(), AppUtils.logDir);
        // The message is appended to the day's log file under logDir and read back as UTF-8.
        AppUtils.logMessage("hello log");
        File log = new File(AppUtils.logFilePath);
        assertTrue(log.getPath().startsWith(AppUtils.logDir));
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("hello log"));
    }

    @Test
    public void noSpaceErrorsAreFoundInTheCauseChain() {
        // ENOSPC appears only in the cause of a RuntimeException and is still found. EIO alone and
        // null both give false.
        assertTrue(AppUtils.isNoSpaceError(new RuntimeException(new java.io.IOException("write failed: ENOSPC (No space left on device)"))));
        assertFalse(AppUtils.isNoSpaceError(new java.io.IOException("EIO")));
        assertFalse(AppUtils.isNoSpaceError(null));
    }
}
