package files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Plain file helpers: write a text file, copy a file into a folder. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Writes content as UTF-8 to path, replacing what was there; false when the write fails. */
    public static boolean writeFile(String path, String content) {
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.getFD().sync();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the file at source into dir under the same name, and syncs it to disk. */
    public static void syncTo(String source, String dir) throws IOException {
        File from = new File(source);
        File to = new File(dir, from.getName());
        if (from.getCanonicalPath().equals(to.getCanonicalPath())) {
            return;
        }
        try (FileInputStream in = new FileInputStream(from);
                FileOutputStream out = new FileOutputStream(to, false)) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            out.getFD().sync();
        }
    }
}
