package app.dispatch2;

import java.io.File;
import java.util.function.ToLongFunction;

/** Kind 1: the stamp a spool file is named by, the number before the first '.' of "<stamp>.pending". */
public final class FileTimestampFunction implements ToLongFunction<File> {
    public final int kind;

    public FileTimestampFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final long applyAsLong(File file) {
        switch (this.kind) {
            default: {
                String name = file.getName();
                int dot = name.indexOf('.');
                // A name without a leading number sorts by its modification time.
                try {
                    return Long.parseLong(dot < 0 ? name : name.substring(0, dot));
                } catch (NumberFormatException e) {
                    return file.lastModified();
                }
            }
        }
    }
}
