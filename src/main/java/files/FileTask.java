package files;

import com.elreto.diplus.safe.SafeRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** A check on a file that may fail with an I/O error (run through SafeRunner, which turns a failure into its fallback). */
public final class FileTask implements SafeRunner.ResultTask<Boolean> {
    public final File file;
    public final int mode;

    public FileTask(File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    @Override
    public Boolean call() throws IOException {
        // Mode 1: the file opens and its first byte can be read.
        try (FileInputStream in = new FileInputStream(file)) {
            return in.read() >= 0;
        }
    }
}
