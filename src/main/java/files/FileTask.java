package files;

import com.elreto.diplus.safe.SafeRunner;

import java.io.File;
import java.io.IOException;

/** A job on a file that may fail with an I/O error (run through SafeRunner, which turns a failure into its fallback). */
public final class FileTask implements SafeRunner.ResultTask<Boolean> {
    public final File file;
    public final int mode;

    public FileTask(File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    @Override
    public Boolean call() throws IOException {
        // Mode 1: the downloaded AI model archive is installed: placed as the model folder's
        // archive and unpacked there (its callers delete the download afterwards).
        File archive = app.util.ModelFiles.archiveFile();
        app.util.AppUtils.ensureDirectory(archive.getParentFile());
        java.nio.file.Files.copy(file.toPath(), archive.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return app.util.ModelFiles.extractArchive();
    }
}
