package com.elreto.diplus.ui.common;

import app.util.AppUtils;

/**
 * Tells the kinds of recording storage apart by path: the SD card, a USB drive, and the internal
 * shared storage the recordings fall back to.
 */
public final class StoragePaths {

    /** The internal shared storage, as the storage priority lists name it. */
    public static final String internalPath = AppUtils.rootDir;

    public static boolean isSdCard(String path) {
        return AppUtils.isSdcardPath(path);
    }

    public static boolean isUsb(String path) {
        return AppUtils.isUsbPath(path);
    }

    /** "/sdcard" and "/storage/emulated/0" are the same internal storage under two names. */
    public static boolean isInternal(String path) {
        return path != null && (path.equals(internalPath) || path.equals("/sdcard") || path.startsWith("/storage/emulated/"));
    }
}
