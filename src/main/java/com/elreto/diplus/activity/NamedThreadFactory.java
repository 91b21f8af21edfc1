/*
 * Creates worker threads for executors and names each one after the job it serves, so the name
 * shows in thread dumps and logs. The kind fixed at construction selects the name, and also
 * whether the thread is a daemon or runs at a lower priority.
 */
package com.elreto.diplus.activity;

import java.util.concurrent.ThreadFactory;

/**
 * 按 kind 创建带名称的线程，其中一部分为守护线程。
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final int threadKind;

    public NamedThreadFactory(int threadKind) {
        this.threadKind = threadKind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Kinds 3, 4, 6, 7, 9, 10, 11 and 13, and the default, make daemon threads, which do not
        // keep the process alive on their own. Kinds 0, 1, 2, 5, 8, 12 and 14 make ordinary
        // non-daemon threads.
        switch (threadKind) {
            case 0:
                return new Thread(runnable, "FisheyeDewarpUi");
            case 1:
                return new Thread(runnable, "FisheyeDewarpCache");
            case 2:
                return new Thread(runnable, "FisheyeViewSelector");
            case 3: {
                Thread thread = new Thread(runnable, "player-video-share");
                thread.setDaemon(true);
                return thread;
            }
            case 4: {
                Thread thread = new Thread(runnable, "player-ai-info");
                thread.setDaemon(true);
                return thread;
            }
            case 5:
                return new Thread(runnable, "ParkedScreenImage");
            case 6: {
                Thread thread = new Thread(runnable, "ai-model-install");
                thread.setDaemon(true);
                return thread;
            }
            case 7: {
                Thread thread = new Thread(runnable, "storage-quota-summary");
                thread.setDaemon(true);
                return thread;
            }
            case 8:
                return new Thread(runnable, "AdbSwitchWorker");
            case 9: {
                Thread thread = new Thread(runnable, "modern-automation-settings");
                thread.setDaemon(true);
                return thread;
            }
            case 10: {
                Thread thread = new Thread(runnable, "modern-interconnect");
                thread.setDaemon(true);
                return thread;
            }
            case 11: {
                Thread thread = new Thread(runnable, "modern-key-controls");
                thread.setDaemon(true);
                return thread;
            }
            case 12:
                return new Thread(runnable, "GpsHistoryUi");
            case 13: {
                Thread thread = new Thread(runnable, "video-share");
                thread.setDaemon(true);
                return thread;
            }
            case 14: {
                Thread thread = new Thread(runnable, "modern-video-thumbnail");
                // Sets the thumbnail thread to priority 4, one below normal, so it competes less
                // for CPU with normal-priority threads.
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
            // Any kind outside 0 to 14, negative values included, falls through to a daemon thread
            // named DiPlus-Lua.
            default: {
                Thread thread = new Thread(runnable, "DiPlus-Lua");
                thread.setDaemon(true);
                return thread;
            }
        }
    }
}
