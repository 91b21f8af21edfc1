package com.elreto.diplus.host;

import android.os.Process;
import android.util.Log;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;

/**
 * The single-owner lease of the logic host: only one process (the APS shell host or the signed
 * app host) may run P2000Service at a time. The lease is an exclusive lock on a file that also
 * records the owner's session, APK, uid and last reported status, so that other processes can
 * read who holds it.
 */
public final class HostProbe implements AutoCloseable {
    private static final String TAG = "HostProbe";
    public static final String LEASE_NAME = "p2000.lease";

    /** Where the lease lives when set (runs and tests point it elsewhere); else the app's cache dir. */
    public static volatile File leaseDir;
    private static HostSession activeSession;

    public final String sessionId;
    public final String sourceDir;
    public final int userId;
    public final Runnable onLost;
    public final File file;
    private RandomAccessFile access;
    private FileChannel channel;
    private FileLock lock;
    private String statusKind = "STARTING";
    private String statusMessage = "";

    public static File leaseDirectory() {
        File dir = leaseDir;
        return dir != null ? dir : new File(AppUtils.cacheDir);
    }

    private HostProbe(String sessionId, String sourceDir, int userId, Runnable onLost) {
        this.sessionId = sessionId;
        this.sourceDir = sourceDir;
        this.userId = userId;
        this.onLost = onLost;
        this.file = new File(leaseDirectory(), LEASE_NAME);
    }

    /** Takes the lease for the APS host; throws when another owner holds it. */
    public static HostProbe open(String sessionId, String sourceDir, int userId, Runnable onLost) throws IOException {
        HostProbe probe = new HostProbe(sessionId, sourceDir, userId, onLost);
        probe.acquire();
        return probe;
    }

    /** Takes the lease for the signed in-app host; throws when another owner holds it. */
    public static HostProbe create(String token, String sourceDir, int userId, Runnable onLost) throws IOException {
        return open(token, sourceDir, userId, onLost);
    }

    private void acquire() throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no lease directory " + dir);
        }
        access = new RandomAccessFile(file, "rw");
        channel = access.getChannel();
        try {
            lock = channel.tryLock();
        } catch (java.nio.channels.OverlappingFileLockException e) {
            lock = null;
        }
        if (lock == null) {
            channel.close();
            access.close();
            throw new IOException("logic host lease is held by another owner");
        }
        write();
    }

    private synchronized void write() throws IOException {
        if (channel == null || !channel.isOpen()) {
            return;
        }
        String text = sessionId + "\n" + sourceDir + "\n" + Process.myUid() + "\n" + userId + "\n"
                + statusKind + "\n" + statusMessage + "\n" + Process.myPid() + "\n" + ownerPackage() + "\n"
                + ownerVersion() + "\n";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        access.setLength(0);
        access.seek(0);
        access.write(bytes);
        channel.force(false);
    }

    /** Records a status (e.g. "ERROR", "CONFIG_ERROR") in the lease for whoever reads it. */
    public void report(String kind, String message) {
        statusKind = kind;
        statusMessage = message == null ? "" : message.replace('\n', ' ');
        try {
            write();
        } catch (IOException e) {
            Log.w(TAG, "report", e);
            lost();
        }
    }

    private void lost() {
        if (onLost != null) {
            onLost.run();
        }
    }

    @Override
    public synchronized void close() {
        try {
            if (lock != null && lock.isValid()) {
                lock.release();
            }
            if (channel != null) {
                channel.close();
            }
            if (access != null) {
                access.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
        lock = null;
        file.delete();
    }

    /** The session recorded in the lease file, or null when no host holds it. */
    public static HostSession currentSession() {
        File file = new File(leaseDirectory(), LEASE_NAME);
        if (!file.isFile()) {
            return null;
        }
        try {
            String[] lines = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .split("\n", -1);
            if (lines.length < 5) {
                return null;
            }
            int uid = Integer.parseInt(lines[2].trim());
            int statusCode = "ERROR".equals(lines[4]) || "CONFIG_ERROR".equals(lines[4]) ? -1 : 0;
            HostSession session = new HostSession(lines[0], lines[1], uid, Integer.parseInt(lines[3].trim()), statusCode, lines[4]);
            // After the status kind the lease holds the message, then the owner's pid, package and version.
            session.detail = lines.length > 5 ? lines[5] : "";
            session.level = session.detail.isEmpty() ? session.state : session.detail;
            if (lines.length > 8) {
                session.pid = Integer.parseInt(lines[6].trim());
                session.pkg = lines[7];
                session.version = Integer.parseInt(lines[8].trim());
            }
            return session;
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /** The package of the app this process runs for; the APS host runs only for the app's own package. */
    private static String ownerPackage() {
        String name = android.app.ActivityThread.currentPackageName();
        return name != null ? name : "com.elreto.diplus";
    }

    /** The installed version code of that package, -1 when no context can tell it. */
    private static int ownerVersion() {
        try {
            android.content.Context context = android.app.ActivityThread.currentApplication();
            if (context == null) {
                android.app.ActivityThread thread = android.app.ActivityThread.currentActivityThread();
                context = thread != null ? thread.getSystemContext() : null;
            }
            return context == null ? -1 : context.getPackageManager().getPackageInfo(ownerPackage(), 0).versionCode;
        } catch (Throwable e) {
            return -1;
        }
    }

    /** Takes a session read from the lease as the one this process talks to. */
    public static synchronized void activate(HostSession session) {
        activeSession = session;
    }

    public static synchronized HostSession activeSession() {
        return activeSession;
    }

    /** One owner as the lease file records it. */
    public static final class HostSession {
        public final String sessionId;
        public final String sourceDir;
        public final int uid;
        public final int userId;
        public final int statusCode;
        public final String status;
        /** The status kind under the name the launch steps read (STARTING, ERROR, CONFIG_ERROR ...). */
        public final String state;
        /** The status message the owner reported, "" when none. */
        public String detail = "";
        /** What the screens show for this owner: its message, else its status kind. */
        public String level = "";
        public int pid = -1;
        public String pkg = "";
        public int version = -1;

        public HostSession(String sessionId, String sourceDir, int uid, int userId, int statusCode, String status) {
            this.sessionId = sessionId;
            this.sourceDir = sourceDir;
            this.uid = uid;
            this.userId = userId;
            this.statusCode = statusCode;
            this.status = status;
            this.state = status;
        }
    }
}
