package ycs;

import java.io.File;

/** The folder (files/ycs) where the cast settings and device files are kept. */
public final class FileStore {
    public final File dir;

    public FileStore(File dir) {
        this.dir = dir;
    }
}
