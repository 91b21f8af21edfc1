/*
 * Chooses where recordings are written and makes sure the chosen disk has room. Each stream type
 * maps to an ordered disk list. O and S map to a list holding only the internal disk, built once
 * by applyConfig; R, A and L map to lists parsed from the priority strings in DvrSettings, with A
 * and L sharing one list. selectRecordDisk walks a list under the lock, refreshing each disk's
 * state through the base class. prepareStorage then creates the record folder and, when space is
 * short, runs FreeSpaceKeeper cleanup on the worker thread; the lists start out null, so
 * applyConfig or updateStoragePaths must run before selection.
 */
package com.elreto.diplus.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elreto.media.DipStream2Mp4;
import com.elreto.media.DipStreamType;

import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import app.storage.FreeSpaceKeeper;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class RecordStorageManager extends StorageManagerBase implements DipStream2Mp4.StorageHost {

    /**
     * Single shared instance used as the StorageHost.
     */
    public static final RecordStorageManager INSTANCE = new RecordStorageManager();

    /**
     * Result of one scan: the first usable disk, and whether any skipped disk was cooling down.
     */
    public static final class DiskSelection {
        public StorageDisk disk;
        public boolean sawCoolDown;
    }

    public DvrSettings config;

    /**
     * Normalized priority strings from the last update, used to rebuild a list only when its
     * setting changes.
     */
    public String lastSourcePaths = "";
    public String lastBackupPaths = "";

    public ArrayList<StorageDisk> disksO;
    public ArrayList<StorageDisk> disksS;
    public ArrayList<StorageDisk> disksR;
    public ArrayList<StorageDisk> disksA;
    public ArrayList<StorageDisk> disksL;

    /**
     * Returned when recording must not proceed; its path is null and its state is UNAVAILABLE.
     */
    public static final StorageDisk unavailableDisk = new StorageDisk(DiskState.UNAVAILABLE);

    /**
     * Returns the stored list, which may be null before configuration; A and L return the same
     * object.
     */
    public final ArrayList<StorageDisk> listForType(DipStreamType type) {
        return switch (type) {
            case O -> disksO;
            case S -> disksS;
            case R -> disksR;
            case A -> disksA;
            case L -> disksL;
        };
    }

    /**
     * Returns the disk to record on, unavailableDisk when recording is blocked, or null when the
     * type has no disks or while a cooling-down disk holds back the internal fallback.
     */
    public final StorageDisk selectRecordDisk(DipStreamType streamType, long startMs) {
        if (isSuppressed()) {
            return unavailableDisk;
        }

        DiskSelection selection;

        synchronized (this) {
            final ArrayList<StorageDisk> candidates = listForType(streamType);
            if (candidates == null || candidates.isEmpty()) {
                selection = null;
            } else {
                selection = new DiskSelection();
                for (StorageDisk disk : candidates) {
                    if (disk == null) {
                        continue;
                    }
                    // Refreshing here lets a disk that just came back become PENDING_VERIFY and be
                    // chosen without waiting for its periodic check.
                    refreshState(disk, "最佳盘查询");
                    if (switch (disk.state) {
                        // PENDING_VERIFY counts as usable here, unlike pickBestDisk, which accepts
                        // only NORMAL.
                        case NORMAL, PENDING_VERIFY -> true;
                        default -> {
                            if (disk.state == DiskState.COOL_DOWN) {
                                selection.sawCoolDown = true;
                            }
                            yield false;
                        }
                    }) {
                        selection.disk = disk;
                        break;
                    }
                }
                if (selection.disk == null) {
                    // When nothing in the list qualifies, the internal disk is used even if the
                    // list did not name it.
                    selection.disk = disks[0];
                }
            }
        }

        final StorageDisk first;
        if (selection == null || (first = selection.disk) == null) {
            return null;
        }

        // While an external disk cools down, the internal fallback yields null for 120 s after
        // startMs; for example, startMs=1,000,000 gives null until 1,120,000.
        if (first.isInternal() && selection.sawCoolDown && System.currentTimeMillis() < startMs + 120_000L) {
            return null;
        }

        if (first.isInternal()) {
            // The expire window outlasts the short suppression. A markSuppressed at t=0 sets until
            // to 120 s and expire to 360 s, so at t=200 s external disks are picked again, but an
            // internal choice still yields unavailableDisk until 360 s.
            final boolean withinSuppressWindow = suppressed && System.currentTimeMillis() < suppressedExpireMs;
            if (withinSuppressWindow || !canUseRecordDir(first)) {
                return unavailableDisk;
            }
        }

        return first;
    }

    /**
     * True means recording may go ahead; a null source, disk or config skips the check and returns
     * true.
     */
    public final boolean prepareStorage(String src, StorageDisk selected) {
        if (src == null) {
            return true;
        }
        if (selected == null || config == null) {
            return true;
        }

        final StorageDisk srcDisk = findDiskForPath(src);
        final File srcFile = new File(src);
        final String recordPath = selected.getRecordPath();
        final File recordFile = new File(recordPath);
        boolean wasRecordDirCreated = true;
        // On internal storage the record folder is made with a single mkdir and must end up a
        // directory; external folders get mkdirs and the result is not checked.
        if(selected.isInternal()) {
            if (!canUseRecordDir(selected)) {
                wasRecordDirCreated = false;
            } else {
                final File dir = new File(selected.getRecordPath());
                wasRecordDirCreated = dir.isDirectory() || (dir.mkdir() && dir.isDirectory());
            }
            if(!wasRecordDirCreated) {
                return false;
            }
        } else if(!recordFile.exists()) {
            recordFile.mkdirs();
        }

        // Requires the source size plus 128 MiB; for example, a 500 MiB source needs 628 MiB.
        final long requiredBytes = srcFile.length() + 128L * 1024 * 1024;
        final long freeBeforeBytes = new File(recordPath).getFreeSpace();
        final double keepFreeGb = config.getKeepGb(recordPath);
        final double keepFolderGb = config.getMaxFolderGb(recordPath);
        // GB settings scale by 1024^3, so 2.5 becomes 2,684,354,560 bytes; the fraction is
        // truncated.
        final long keepFreeBytes = (long) (keepFreeGb * (1024L * 1024 * 1024));
        final long keepFolderBytes = (long) (keepFolderGb * (1024L * 1024 * 1024));

        // With enough room already, no cleanup runs.
        if (freeBeforeBytes >= requiredBytes) {
            return true;
        }

        final Handler handler = worker == null ? null : worker.handler;
        final FreeSpaceKeeper keeper = new FreeSpaceKeeper(recordPath, keepFreeBytes, keepFolderBytes, handler);
        boolean ok;
        // From another thread the cleanup is posted to the worker and awaited for up to 60 s. On
        // the worker thread itself it runs inline, since waiting there on a post would block the
        // thread that must run it.
        if (handler != null && Looper.myLooper() != handler.getLooper()) {
            final CountDownLatch done = new CountDownLatch(1);
            if (handler.post(() -> {
                try {
                    keeper.ensureFreeSpace(0);
                    keeper.enforceQuota();
                } finally {
                    done.countDown();
                }
            })) {
                try {
                    // False on timeout, although the posted cleanup may still finish later.
                    ok = done.await(60_000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag for the caller.
                    Thread.currentThread().interrupt();
                    ok = false;
                }
            } else {
                ok = false;
            }
        } else {
            keeper.ensureFreeSpace(0);
            keeper.enforceQuota();
            ok = true;
        }

        final long freeAfterBytes = new File(recordPath).getFreeSpace();

        // ok alone is not enough: free space is measured again against the same requirement.
        final boolean sufficient = ok && freeAfterBytes >= requiredBytes;
        AppUtils.logMessage(
                "DipStream2Mp4 prepare storage src=" + src
                        + " storage=" + selected.path
                        + " recordPath=" + recordPath
                        + " sameDisk=" + (srcDisk == selected)
                        + " requiredBytes=" + requiredBytes
                        + " freeBytes=" + freeBeforeBytes
                        + " freeAfterBytes=" + freeAfterBytes
                        + " keepGb=" + keepFreeGb
                        + " keepFreeBytes=" + keepFreeBytes
                        + " maxFolderGb=" + keepFolderGb
                        + " ok=" + ok
        );
        return sufficient;
    }

    /**
     * Needs the disk root to be a directory, and the record path to be either a directory or
     * absent; a plain file at that path fails.
     */
    public static boolean canUseRecordDir(StorageDisk disk) {
        final File dir = new File(disk.path);
        if(!dir.isDirectory()) {
            return false;
        }
        final File file = new File(disk.getRecordPath());
        return file.isDirectory() || !file.exists();
    }

    /**
     * Rebuilds the R list and the shared A/L list only when the list is null or its normalized
     * priority string differs from the last call. Paths that map to no known disk are dropped, and
     * two paths on one disk add it twice.
     */
    public final synchronized void updateStoragePaths(DvrSettings config) {
        this.config = config;
        final String normalizedSourceStoragePaths = DeviceSettings.normalizeStoragePaths(config.cdrStoragePriority);
        final String normalizedBackupStoragePaths = DeviceSettings.normalizeStoragePaths(config.stallSentryStoragePriority);

        if (disksR == null || !TextUtils.equals(normalizedSourceStoragePaths, lastSourcePaths)) {
            final ArrayList<String> paths = DeviceSettings.parsePaths(config.cdrStoragePriority);
            final ArrayList<StorageDisk> roots = new ArrayList<>();
            for (String next : paths) {
                final StorageDisk root = findDiskForPath(next);
                if (root != null) {
                    roots.add(root);
                }
            }
            disksR = roots;
        }

        if (disksA == null || !TextUtils.equals(normalizedBackupStoragePaths, lastBackupPaths)) {
            final ArrayList<String> paths = DeviceSettings.parsePaths(config.stallSentryStoragePriority);
            final ArrayList<StorageDisk> roots = new ArrayList<>();
            for (String next : paths) {
                final StorageDisk root = findDiskForPath(next);
                if (root != null) {
                    roots.add(root);
                }
            }
            // A and L share one list object.
            disksL = disksA = roots;
        }

        // Stored after both checks, so the next call compares against this configuration.
        lastSourcePaths = normalizedSourceStoragePaths;
        lastBackupPaths = normalizedBackupStoragePaths;
    }

    public final synchronized void applyConfig(DvrSettings config) {
        // init returns true only on its first call, so the internal-only O/S lists are built once;
        // later calls only update the priority lists.
        if (!init()) {
            updateStoragePaths(config);
            return;
        }

        final ArrayList<StorageDisk> internal = new ArrayList<>();
        internal.add(disks[0]);
        // O and S share this one-element list.
        disksS = disksO = internal;
        updateStoragePaths(config);
    }

}
