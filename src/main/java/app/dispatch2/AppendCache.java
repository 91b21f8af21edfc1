package app.dispatch2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The text files the service appends to in its session folder (FILE_NAMES). A finished file is moved
 * aside there as name + ".pending-<time>-<index>" (SentryManager does so with cow.txt when the
 * sentry ends); apply then appends the parts waiting for a name, oldest first, to the file of that
 * name in current (the logs folder) and deletes each part that was appended, unless keep is set.
 * Callers lock this object around both steps.
 */
public final class AppendCache {
	public static final String[] FILE_NAMES = {"cow.txt"};
	public final File sessionDir;
	public File current;

	public AppendCache(File sessionDir, File current) {
		this.sessionDir = sessionDir;
		this.current = current;
	}

	public final void apply(String name, File target, boolean keep) {
		String prefix = name + ".pending-";
		File[] parts = sessionDir.listFiles((dir, file) -> file.startsWith(prefix));
		if (parts == null || parts.length == 0) {
			return;
		}
		// The names carry the time they were moved aside, so name order is the order they were
		// written in (parts of the same millisecond differ only in their index).
		Arrays.sort(parts);
		target.mkdirs();
		File joined = new File(target, name);
		for (File part : parts) {
			try (InputStream in = new FileInputStream(part); OutputStream out = new FileOutputStream(joined, true)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				// A part that could not be appended stays for the next apply.
				Log.w("diplus", "append " + part, e);
				continue;
			}
			if (!keep) {
				part.delete();
			}
		}
	}
}
