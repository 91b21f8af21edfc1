/*
 * Checks for the detector's model files and unpacks them from the zip beside dir. Each method
 * reads the volatile dir once into a local, so a concurrent reassignment cannot mix two folders
 * within one call.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The AI detector's files: model.nb, lbl.txt and ver.txt in dir (the app folder's "ai"), which
 * may come packed as ai.zip beside it.
 */
public final class ModelFiles {
    public static volatile File dir = new File(AppUtils.vandiplusRoot, "ai");

    private ModelFiles() {
    }

    public static boolean hasModelFiles() {
        File d = dir;
        return d != null && DeviceFeatures.isUsableFile(new File(d, "model.nb")) && DeviceFeatures.isUsableFile(new File(d, "lbl.txt"));
    }

    public static File archiveFile() {
        File d = dir;
        // For dir /sdcard/x/ai this gives /sdcard/x/ai.zip.
        return d == null ? null : new File(d.getParentFile(), d.getName() + ".zip");
    }

    /** Unpacks the archive into dir; entries that would leave dir are refused. */
    public static boolean extractArchive() {
        File d = dir;
        File archive = archiveFile();
        // Answers false before any entry is read when the archive is absent or dir cannot be
        // created.
        if (d == null || archive == null || !archive.isFile() || !AppUtils.ensureDirectory(d)) return false;
        try (ZipFile zip = new ZipFile(archive)) {
            // The trailing separator keeps a sibling such as ai2 from passing the prefix test, and
            // an entry named ../x resolves outside root and aborts.
            String root = d.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File target = new File(d, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the model folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    AppUtils.ensureDirectory(target);
                    continue;
                }
                AppUtils.ensureDirectory(target.getParentFile());
                // Each file is written to a .part sibling and renamed only once complete, so a
                // partial write never sits under the final name.
                File part = new File(target.getPath() + ".part");
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                // A failed rename deletes the .part file and aborts, leaving entries placed so far
                // in dir.
                if (!part.renameTo(target)) {
                    part.delete();
                    throw new IOException("cannot place " + target);
                }
            }
            return true;
        } catch (IOException e) {
            AppUtils.logError(e);
            return false;
        }
    }
}
