/*
 * Frees disk space under one folder by deleting files in the order of a sorted listing.
 * ensureFreeSpace deletes until the volume's free space reaches a target, and when nothing
 * deletable is left it marks the folder unavailable and notifies the static listener; enforceQuota
 * deletes until the folder's own size falls to maxFolderBytes. Both walk the tree through
 * listFilesSorted, whose collectors also prune empty subdirectories and crowded vtmp directories,
 * and both spare vtmp files modified within the last hour. Both checks are synchronized on the
 * instance.
 */
package app.storage;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import app.util.AppUtils;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.host.persistent.SimulationChoiceListener;
import com.elreto.diplus.service.EnergyListener;
import com.elreto.diplus.ui.setting.BackgroundTask;

import java.io.File;
import java.util.ArrayList;

public final class FreeSpaceKeeper {
    public final String folderPath;
    public final long minFreeSpace;
    /**
     * Zero or below disables enforceQuota; the three-argument constructor sets it to 0.
     */
    public final long maxFolderBytes;
    public final Handler handler;
    /**
     * Shared by every instance; receives the folder path when ensureFreeSpace runs out of
     * deletable files, at most once per 180000 ms (three minutes) per instance.
     */
    public static EnergyListener listener;
    /**
     * Leftover deletion queue from the last listing, carried across ensureFreeSpace calls and
     * refilled only once it is null or empty.
     */
    public ArrayList cachedFiles = null;
    public long lastNotifyTime;

    public FreeSpaceKeeper(String folderPath, long minFreeSpace, Handler handler) {
        this(folderPath, minFreeSpace, 0, handler);
    }

    public FreeSpaceKeeper(String folderPath, long minFreeSpace, long maxFolderBytes, Handler handler) {
        this.folderPath = folderPath;
        this.minFreeSpace = minFreeSpace;
        this.maxFolderBytes = maxFolderBytes;
        this.handler = handler;
    }

    public final void scheduleCheck() {
        handler.post(new BackgroundTask(this, 11));
    }

    public final synchronized void enforceQuota() {
        if (maxFolderBytes <= 0) return;
        try {
            // folderSize counts only files below the top level and skips .tmp directories, so
            // top-level files are outside the quota.
            long dirFiles = folderSize(new File(folderPath), 0);
            if (dirFiles <= maxFolderBytes) {
                return;
            }
            ArrayList sortedFiles = listFilesSorted(folderPath, false);
            // Measured again because the listing itself may delete the entries of crowded vtmp
            // directories and empty subdirectories.
            dirFiles = folderSize(new File(folderPath), 0);
            long now = System.currentTimeMillis();
            while (dirFiles > maxFolderBytes && !sortedFiles.isEmpty()) {
                File file = (File) sortedFiles.remove(0);
                if (!isRecentTempFile(file, now)) {
                    long length = file.length();
                    deleteFile(file);
                    // Only a deletion that actually took effect lowers the running total; the loop
                    // still ends once the list is exhausted.
                    if (!file.exists()) {
                        dirFiles -= length;
                    }
                }
            }
        } catch (Throwable th) {
            Log.w("KeepFreeSpace", "runFolderQuotaCheck error", th);
        }
    }

    public final synchronized void ensureFreeSpace(long extra) {
        try {
            long bytes = new File(folderPath).getFreeSpace();
            long targetSpace = this.minFreeSpace;
            // The target becomes extra bytes beyond current free space when free space already
            // exceeds minFreeSpace, otherwise minFreeSpace plus extra: with minFreeSpace 500 MB
            // and extra 100 MB, 800 MB free gives 900 MB and 300 MB free gives 600 MB.
            if (extra > 0) {
                if (bytes > this.minFreeSpace) {
                    targetSpace = extra + bytes;
                } else {
                    targetSpace += extra;
                }
            }
            // Records whether anything was deleted since the last listing; starting true lets the
            // first listing be used.
            boolean freedSinceList = true;
            while (bytes < targetSpace) {
                long stillDelete = 0;
                while (bytes < targetSpace) {
                    if (this.cachedFiles == null || this.cachedFiles.isEmpty()) {
                        this.cachedFiles = listFilesSorted(folderPath, true);
                        long now = System.currentTimeMillis();
                        this.cachedFiles.removeIf(new SimulationChoiceListener(now, 1));
                        // A whole listing that freed nothing means nothing deletable remains, so
                        // the new list is emptied and the method gives up below.
                        if (!freedSinceList) {
                            this.cachedFiles.clear();
                        }
                        freedSinceList = false;
                        if (this.cachedFiles.isEmpty()) {
                            RecordStorageManager.INSTANCE.markUnavailable(folderPath);
                            now = System.currentTimeMillis();
                            if (FreeSpaceKeeper.listener != null) {
                                if (now - lastNotifyTime >= 180000) {
                                    lastNotifyTime = now;
                                    FreeSpaceKeeper.listener.accept(folderPath);
                                }
                            }
                            return;
                        }
                    }
                    if (this.cachedFiles.size() != 0) {
                        File curr = (File) this.cachedFiles.remove(0);
                        if (!isRecentTempFile(curr, System.currentTimeMillis())) {
                            stillDelete = curr.length();
                            deleteFile(curr);
                            if (!curr.exists()) {
                                bytes += stillDelete;
                                freedSinceList = true;
                            }
                        }
                    }
                }
                // Summed file lengths can overstate the space gained, so the real free space is
                // read and the outer loop repeats while it is still below target.
                bytes = new File(folderPath).getFreeSpace();
            }
        } catch (Throwable th) {
            // Any failure also marks the folder unavailable; a failure in that call is swallowed
            // so the original error is still logged.
            try {
                RecordStorageManager.INSTANCE.markUnavailable(folderPath);
            } catch (Throwable th2) {
            }
            Log.w("KeepFreeSpace", "runCheck error", th);
        }
    }

    public static void deleteFile(File file) {
        // On API 26 and up, errors are swallowed and logged only when wirelessAdbEnabled; below
        // it, File.delete's result is ignored, so enforceQuota and ensureFreeSpace check exists()
        // afterwards.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                androidx.core.view.i_2.x(file.toPath());
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
        } else {
            file.delete();
        }
    }

    public static boolean isRecentTempFile(File file, long now) {
        File vtmp = file.getParentFile();
        // True only for files directly inside a directory named vtmp and modified less than
        // 3600000 ms (one hour) before now; a vtmp file modified 30 minutes ago is kept.
        return vtmp != null && "vtmp".equals(vtmp.getName()) && now - file.lastModified() < 3600000;
    }

    /**
     * left picks collectFiles, which includes top-level files, over collectQuotaFiles, which
     * leaves them out to match folderSize; a missing path yields an empty list.
     */
    public static ArrayList listFilesSorted(String path, boolean left) {
        ArrayList arrayList = new ArrayList();
        File file = new File(path);
        if (file.exists()) {
            if (left) {
                collectFiles(0, file, arrayList);
            } else {
                collectQuotaFiles(0, file, arrayList);
            }
            if (!arrayList.isEmpty()) {
                arrayList.sort(new androidx.media3.datasource.cache.a(13));
            }
        }
        return arrayList;
    }

    public static long folderSize(File file, int depth) {
        long sum = 0;
        if (!file.exists()) {
            return sum;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return sum;
        }

        for (File child : files) {
            if (child.isDirectory()) {
                // 遇到隐藏临时目录直接跳过
                if (".tmp".equals(child.getName())) {
                    continue;
                }
                sum += folderSize(child, depth + 1);
            } else if (depth > 0) {
                sum += child.length();
            }
        }
        return sum;
    }

    /**
     * Returns false for an empty or unlistable directory, and for a vtmp directory with more than
     * 2000 entries after deleting those entries; the caller then deletes that subdirectory unless
     * it is named vtmp. Non-directories return true.
     */
    public static boolean collectQuotaFiles(int depth, File file, ArrayList arrayList) {
        if (!file.isDirectory()) {
            return true;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        if ("vtmp".equals(file.getName()) && files.length > 2000) {
            for (File delFile : files) {
                deleteFile(delFile);
            }
            return false;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                if (!".tmp".equals(child.getName())) {
                    if (collectQuotaFiles(depth + 1, child, arrayList)) {
                        continue;
                    }
                    if ("vtmp".equals(child.getName())) {
                        continue;
                    } else {
                        deleteFile(child);
                    }
                }
            } else if (depth > 0) {
                arrayList.add(child);
            }
        }
        return true;
    }

    /**
     * Same walk and pruning as collectQuotaFiles, except that files at every depth, the top level
     * included, go into the list.
     */
    public static boolean collectFiles(int depth, File file, ArrayList arrayList) {
        if (!file.isDirectory()) {
            return true;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        if ("vtmp".equals(file.getName()) && files.length > 2000) {
            for (File value : files) {
                deleteFile(value);
            }
            return false;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                if (!".tmp".equals(child.getName())) {
                    if (collectFiles(depth + 1, child, arrayList)) {
                        continue;
                    }
                    if ("vtmp".equals(child.getName())) {
                        continue;
                    } else {
                        deleteFile(child);
                    }
                }
            } else {
                arrayList.add(child);
            }
        }
        return true;
    }
}
