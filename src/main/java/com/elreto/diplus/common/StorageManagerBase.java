/*
 * Tracks three fixed disks (internal at disks[0], SD card at disks[1], USB at disks[2]) through a
 * small state machine and tells listeners of state changes. init starts the worker thread, sets
 * each disk's first state and starts a DiskCheckTask for each external disk, which refreshes that
 * disk on the worker every 5 or 10 seconds. refreshState derives a state from availability, global
 * suppression and per-disk cool-down. setDiskState stores that state, logs it and posts listener
 * callbacks to the worker. markSuppressed starts a timed suppression that pushes external disks to
 * SUPPRESSED, and most entry points synchronize on the instance, as the check task does.
 */
package com.elreto.diplus.common;

import app.calverel.StorageStateListener;
import app.util.AppUtils;
import app.util.CallbackThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class StorageManagerBase {

    /**
     * Delays of 5, 10, 20, 40 and 60 minutes, in milliseconds.
     */
    public static final long[] BACKOFF_MS = {
            5 * 60_000L,
            10 * 60_000L,
            20 * 60_000L,
            40 * 60_000L,
            60 * 60_000L
    };

    /**
     * Self-rescheduling check for one external disk; it runs on the worker and reposts itself.
     */
    public static final class DiskCheckTask implements Runnable {
        public final StorageDisk disk;
        public final StorageManagerBase owner;
        /**
         * Set by init before the first scheduleNext; while it is false, scheduleNext posts
         * nothing.
         */
        public boolean started;

        public DiskCheckTask(StorageManagerBase owner, StorageDisk disk) {
            this.owner = owner;
            this.disk = disk;
        }

        @Override
        public final void run() {
            // Takes the owner's lock so the refresh does not interleave with synchronized
            // selection or marking.
            synchronized (owner) {
                if (disk != null && !disk.isInternal()) {
                    owner.refreshState(disk, "检查");
                }
            }
            scheduleNext();
        }

        public final void scheduleNext() {
            if(started && owner.worker != null) {
                // A disk in NORMAL is rechecked every 10 s, any other state every 5 s.
                long interval = DiskState.NORMAL == disk.state ? 10_000L : 5_000L;
                owner.worker.postDelayed(this, interval);
            }
        }
    }

    public enum DiskState {
        NORMAL,
        SUPPRESSED,
        PENDING_VERIFY,
        COOL_DOWN,
        UNAVAILABLE
    }

    public enum DiskType {
        Internal,
        SD,
        USB
    }

    public static final class StorageDisk {
        public final String path;
        public final DiskType type;
        public volatile DiskState state;
        /**
         * The chained assignment starts both state and pendingState at UNAVAILABLE; the
         * placeholder constructor then overwrites state.
         */
        public volatile DiskState pendingState = state = DiskState.UNAVAILABLE;
        /**
         * Marks that a notification for pendingState has been posted; setDiskState uses the pair
         * to skip a repeat.
         */
        public volatile boolean verifying;
        public volatile long coolDownUntilMs;
        public volatile int failCount;
        public final DiskCheckTask checker;

        /**
         * Placeholder disk with no path and no checker, typed Internal.
         */
        public StorageDisk(DiskState state) {
            this.path = null;
            this.type = DiskType.Internal;
            this.state = state;
            this.checker = null;
        }

        public StorageDisk(StorageManagerBase owner, String path, DiskType type) {
            this.path = path;
            this.type = type;
            checker = new DiskCheckTask(owner, this);
        }

        /**
         * SD and USB also need the AppUtils presence check and a directory; internal only needs
         * the path to exist and be writable. A null path is unavailable.
         */
        public final boolean isAvailable() {
            File dir = path == null ? null : new File(path);
            return switch (type) {
                case SD -> AppUtils.hasSdcard() && dir != null && dir.isDirectory() && dir.canWrite();
                case USB -> AppUtils.hasUsbOtg() && dir != null && dir.isDirectory() && dir.canWrite();
                default -> dir != null && dir.exists() && dir.canWrite();
            };
        }

        public final boolean isInternal() {
            return type == DiskType.Internal;
        }

        public final String getRecordPath() {
            // For example, "/storage/sdcard" gives "/storage/sdcard/Recorder/Normal/".
            return path + (isInternal() ? "/AlarmVideo/" : "/Recorder/Normal/");
        }
    }

    public interface StateListener {
        void onDiskStateChanged(String mount, DiskState state, String reason);
    }

    /**
     * Guarded by the instance lock; setDiskState copies it before notifying.
     */
    public final ArrayList<StateListener> listeners = new ArrayList<>();

    // 外置存储压制禁用
    public volatile boolean suppressed;
    // 记录压制开始时间
    public volatile long suppressedSinceMs;
    // 记录压制超时时间
    public volatile long suppressedExpireMs;
    // 记录外置磁盘压制条件
    public volatile long suppressedUntilMs;

    /**
     * Fixed order relied on by findDiskForPath and by every fallback to index 0.
     */
    public StorageDisk[] disks;
    public CallbackThread worker;
    /**
     * True once init has run, which keeps init from running twice.
     */
    public boolean started;

    public StorageManagerBase() {
        disks = new StorageDisk[]{
                new StorageDisk(this, AppUtils.rootDir, DiskType.Internal),
                new StorageDisk(this, "/storage/sdcard", DiskType.SD),
                new StorageDisk(this, "/storage/usbotg", DiskType.USB)
        };
    }

    public final synchronized void addListener(StorageStateListener listener) {
        // A listener already in the list is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Counts only before suppressedUntilMs; the flag alone does not suppress.
     */
    public final boolean isSuppressed() {
        return suppressed && System.currentTimeMillis() < suppressedUntilMs;
    }

    /**
     * Returns true only on the first call, after starting the worker and setting initial states;
     * later calls return false and change nothing.
     */
    public final synchronized boolean init() {
        if (started) {
            return false;
        }

        worker = new CallbackThread("StorageManager");
        worker.start();
        started = true;

        for (StorageDisk disk : disks) {
            DiskState nextState;
            // Unlike refreshState, an available, unsuppressed disk goes straight to NORMAL here,
            // skipping PENDING_VERIFY.
            if (disk.isInternal()) {
                nextState = DiskState.NORMAL;
            } else if (!disk.isAvailable()) {
                nextState = DiskState.UNAVAILABLE;
            } else if (isSuppressed()) {
                nextState = DiskState.SUPPRESSED;
            } else if (System.currentTimeMillis() < disk.coolDownUntilMs) {
                nextState = DiskState.COOL_DOWN;
            } else {
                nextState = DiskState.NORMAL;
            }

            // Disks still UNAVAILABLE match their starting state, so nothing is logged or posted
            // for them.
            setDiskState(disk, nextState, "初始化");
            // Guarded by the started flag so each checker chain is scheduled once.
            if (!disk.isInternal() && !disk.checker.started) {
                disk.checker.started = true;
                disk.checker.scheduleNext();
            }
        }

        return true;
    }

    public final void refreshState(StorageDisk disk, String reason) {
        if (disk == null) {
            return;
        }

        final DiskState nextState;
        if (disk.isInternal()) {
            nextState = DiskState.NORMAL;
        } else if (!disk.isAvailable()) {
            nextState = DiskState.UNAVAILABLE;
        } else if (isSuppressed()) {
            nextState = DiskState.SUPPRESSED;
        } else if (System.currentTimeMillis() < disk.coolDownUntilMs) {
            nextState = DiskState.COOL_DOWN;
        } else {
            // A disk coming back from any other state must pass through PENDING_VERIFY; only a
            // disk already in NORMAL stays NORMAL.
            nextState = disk.state == DiskState.NORMAL
                    ? DiskState.NORMAL
                    : DiskState.PENDING_VERIFY;
        }

        setDiskState(disk, nextState, reason);
    }

    public final synchronized void markUnavailable(String path) {
        StorageDisk disk = findDiskForPath(path);
        // The internal disk and unknown paths cannot be marked unavailable.
        if (disk == null || disk.isInternal()) {
            return;
        }
        setDiskState(disk, DiskState.UNAVAILABLE, "标记不可用");
    }

    public final synchronized void markSuppressed() {
        final long now = System.currentTimeMillis();
        // The expire time is set only when a suppression begins, while until moves with each call.
        // Calls at t=0 and t=100 s give expire 360 s and until 220 s.
        if(!suppressed) {
            suppressedExpireMs = now + 360_000L;
        }
        suppressed = true;
        suppressedSinceMs = now;
        suppressedUntilMs = suppressedSinceMs + 120_000L;
        AppUtils.logMessage("[StorageManager] 压制外置存储");

        for (StorageDisk disk : disks) {
            if (!disk.isInternal()) {
                refreshState(disk, "熄火");
            }
        }
    }

    public final StorageDisk findDiskForPath(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Checks run in the order internal, SD, USB; an unmatched path gives null.
        if (AppUtils.isSamePath(path, disks[0].path) || AppUtils.isAppPath(path)) {
            return disks[0];
        }
        if (AppUtils.isSdcardPath(path)) {
            return disks[1];
        }
        if (AppUtils.isUsbPath(path)) {
            return disks[2];
        }
        return null;
    }

    public final synchronized StorageDisk pickBestDisk(List<StorageDisk> candidates) {
        // While suppressed, only the internal disk is offered. Otherwise the result is the first
        // candidate that is NORMAL after refresh, or the internal disk.
        if (isSuppressed()) {
            return disks[0];
        } else if(candidates != null) {
            for (StorageDisk disk : candidates) {
                refreshState(disk, "最佳盘查询");
                if (disk != null && (disk.state == DiskState.NORMAL)) {
                    return disk;
                }
            }
        }
        return disks[0];
    }

    public final synchronized void removeListener(StateListener listener) {
        // Removes by identity, including any repeats.
        listeners.removeIf(l -> l == listener);
    }

    public final void setDiskState(StorageDisk disk, DiskState state, String reason) {
        // A repeated state is neither logged nor notified.
        if (disk == null || disk.state == state) {
            return;
        }

        disk.state = state;
        if (state == DiskState.NORMAL) {
            // Returning to NORMAL clears the failure count and the cool-down.
            disk.failCount = 0;
            disk.coolDownUntilMs = 0L;
        }
        AppUtils.logMessage("[StorageManager] " + disk.path + " -> " + getStateName(state)
                + "，原因: " + reason);

        // Before init there is no worker, so changes are only logged.
        if (worker == null) {
            return;
        }

        final List<StateListener> snapshot;
        synchronized (this) {
            // 同一状态只通知一次
            if (disk.verifying && disk.pendingState == state) {
                return;
            }
            // Records the state being notified, so an identical later change is dropped while
            // verifying stays set.
            disk.pendingState = state;
            disk.verifying = true;
            // The copy is taken under the lock so listeners can be added or removed while
            // callbacks run.
            snapshot = new ArrayList<>(listeners);
        }
        // Callbacks run on the worker thread, outside the lock.
        worker.post2(() -> {
            for (StateListener listener : snapshot) {
                listener.onDiskStateChanged(disk.path, state, reason);
            }
        });
    }

    private static String getStateName(DiskState state) {
        // These labels only feed the log line.
        if (state == null) {
            return "未知";
        }
        return switch (state) {
            case NORMAL -> "正常";
            case SUPPRESSED -> "压制外置存储";
            case PENDING_VERIFY -> "待验证";
            case COOL_DOWN -> "验证冷却中";
            case UNAVAILABLE -> "不可用";
        };
    }
}
