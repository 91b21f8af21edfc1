/*
 * Moves a finished theme file into a target folder under a name built from the current time to the
 * second, waiting for a later second whenever that name is already taken.
 */
package app.support;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ThemeSaver {

    public static final Object lock = new Object();

    // Retries once a second until a timestamped file name is free.
    public static String saveTheme(final File input, final File targetDir) throws IOException {
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        while (true) {
            // The existence check and the rename share the lock, so two saves in this process
            // cannot claim the same name.
            synchronized (ThemeSaver.lock) {
                final File output = new File(targetDir, "diplus-theme-" + dateFormat.format(new Date()) + ".dizb");
                if (!output.exists()) {
                    if (!input.renameTo(output)) {
                        throw new IOException("\u65e0\u6cd5\u63d0\u4ea4\u4e3b\u9898\u6587\u4ef6");
                    }
                    return output.getAbsolutePath();
                }
            }
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into an IOException.
                Thread.currentThread().interrupt();
                throw new IOException("\u4e3b\u9898\u4fdd\u5b58\u5df2\u4e2d\u65ad", e);
            }
        }
    }
}
