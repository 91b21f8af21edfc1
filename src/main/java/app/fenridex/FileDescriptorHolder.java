package app.fenridex;

import android.os.ParcelFileDescriptor;

/**
 * Holds an open descriptor together with its native watch handle; both fields are set and read by the caller.
 */
public final class FileDescriptorHolder {
    public ParcelFileDescriptor fd;
    public long handle;
}
