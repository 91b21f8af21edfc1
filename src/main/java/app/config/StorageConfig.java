package app.config;

import android.content.Context;

import java.io.File;

/** Where the app keeps its runtime files: baseDir, or the context's files folder when it is null. */
public final class StorageConfig {
    public final Context context;
    public final File baseDir;

    public StorageConfig(Context context, File baseDir) {
        this.context = context;
        this.baseDir = baseDir;
    }
}
