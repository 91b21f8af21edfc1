/*
 * Selects camera-related files from a directory listing by entry type and file name pattern. The
 * kind fixed at construction picks which pattern applies.
 */
package app.config;

import java.io.File;
import java.io.FileFilter;

public final class CameraFileFilter implements FileFilter {
    private final int kind;

    public CameraFileFilter(int kind) {
        this.kind = kind;
    }

    public final boolean accept(File candidate) {
        String name;
        // Kind 0 reaches the final check through its empty case and matches regular files named
        // with the SViewCam4Lens prefix and the .txt suffix. Kinds 1, 2 and 4 match other prefix
        // and suffix pairs, kind 3 accepts only directories, and any other kind accepts regular
        // files ending in .mp4. All name tests are case-sensitive.
        switch (this.kind) {
            default: {
                return candidate.isFile() && candidate.getName().endsWith(".mp4");
            }
            case 4: {
                return candidate.isFile() && candidate.getName().endsWith(".pending");
            }
            case 3: {
                return candidate.isDirectory();
            }
            case 2: {
                return candidate.isFile() && candidate.getName().startsWith("SViewConfig_") && candidate.getName().endsWith(".json");
            }
            case 1: {
                return candidate.isFile() && candidate.getName().startsWith("SViewTune") && candidate.getName().endsWith(".camera");
            }
            case 0: 
        }
        name = candidate.getName();
        boolean matches = candidate.isFile() && name.startsWith("SViewCam4Lens") && name.endsWith(".txt");
        return matches;
    }
}
