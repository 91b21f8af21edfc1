package io.netty.util.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * The app's calls of newer platform APIs, each behind one name (callers check the API level):
 * bounded waits for child processes, forced destroy, foreground-service start, receiver
 * registration with the export flag, and file moves.
 */
public final class a {
    /** Bound for a logcat dump, in milliseconds. */
    static final long LOGCAT_WAIT_MS = 1500;
    /** Bound for a short system command (dumpsys, am), in seconds. */
    static final long COMMAND_WAIT_S = 5;
    /** Bound for reading the mount table, in seconds. */
    static final long MOUNT_WAIT_S = 3;

    private a() {
    }

    static boolean waitFor(Process process, long timeout, TimeUnit unit) {
        try {
            return process.waitFor(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Waits up to the logcat bound; true when the process ended. */
    public static boolean w(Process process, TimeUnit unit) {
        return waitFor(process, unit.convert(LOGCAT_WAIT_MS, TimeUnit.MILLISECONDS), unit);
    }

    /** Waits up to the command bound; true when the process ended. */
    public static boolean C(Process process, TimeUnit unit) {
        return waitFor(process, unit.convert(COMMAND_WAIT_S, TimeUnit.SECONDS), unit);
    }

    /** Waits up to the mount-table bound. */
    public static boolean s(Process process, TimeUnit unit) {
        return waitFor(process, unit.convert(MOUNT_WAIT_S, TimeUnit.SECONDS), unit);
    }

    /** Process.destroyForcibly (API 26). */
    public static void r(Process process) {
        process.destroyForcibly();
    }

    /** Context.startForegroundService (API 26). */
    public static void p(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /** registerReceiver with RECEIVER_EXPORTED (API 33), as registering without flags did before. */
    public static Intent q(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** Files.move (API 26). */
    public static Path t(Path source, Path target, CopyOption[] options) throws IOException {
        return Files.move(source, target, options);
    }
}
