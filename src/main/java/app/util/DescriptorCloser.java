package app.util;

import android.os.ParcelFileDescriptor;

import com.elreto.diplus.safe.SafeRunner;

import java.io.IOException;

/** Closes a file descriptor that was never handed on (kind tells the caller for the log). */
public final class DescriptorCloser implements SafeRunner.VoidTask {
    public final ParcelFileDescriptor descriptor;
    public final int kind;

    public DescriptorCloser(ParcelFileDescriptor descriptor, int kind) {
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public void run() throws IOException {
        descriptor.close();
    }
}
