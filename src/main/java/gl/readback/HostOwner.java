package gl.readback;

import java.io.File;
import java.io.IOException;

/**
 * The owner a logic host is launched for: the app's package and version code, which a host found
 * running must match to be taken as this app's host. verify tells whether an external storage root
 * handed to the APS host is the shared storage of the user it was launched for.
 */
public final class HostOwner {
    public final String packageName;
    public final int versionCode;

    public HostOwner(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    /**
     * True only when externalRoot is an existing folder that is the emulated shared storage of
     * userId (/storage/emulated/&lt;userId&gt;, after resolving links); anything else is refused.
     */
    public static boolean verify(int userId, String externalRoot) {
        if (userId < 0 || externalRoot == null || externalRoot.trim().isEmpty()) {
            return false;
        }
        File root = new File(externalRoot);
        if (!root.isDirectory()) {
            return false;
        }
        try {
            File canonical = root.getCanonicalFile();
            File expected = new File("/storage/emulated/" + userId).getCanonicalFile();
            return canonical.equals(expected);
        } catch (IOException e) {
            return false;
        }
    }
}
