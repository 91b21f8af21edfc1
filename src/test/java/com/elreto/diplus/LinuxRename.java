package com.elreto.diplus;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * The host here (Robolectric) leaves Os.rename a no-op; on a device it moves the file. Settings
 * files are written to a temporary file and renamed over the target, so this renames for real.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class LinuxRename extends ShadowLinux {

    @Implementation
    protected void rename(String oldPath, String newPath) throws ErrnoException {
        if (!new File(oldPath).renameTo(new File(newPath))) {
            throw new ErrnoException("rename", OsConstants.ENOENT);
        }
    }
}
