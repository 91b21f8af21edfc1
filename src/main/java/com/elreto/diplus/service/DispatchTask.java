/*
 * Runs one service request chosen by the kind field, through either the result-returning call or
 * the void run of the two SafeRunner task interfaces. call either opens a read-only descriptor or
 * returns storage capacity as JSON. The descriptor is for an audio file inside the storage audio
 * directory, or for a record file resolved by the persistent host's web server. call returns null
 * whenever the target is not found or not allowed. run writes a filtered dump of every thread's
 * stack into the logs directory, or posts a DialogShowListener to the host's main handler.
 */
package com.elreto.diplus.service;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.host.persistent.PersistentLogicHost;

import app.dispatch.DialogShowListener;
import app.externalaudio.ArgsTask;
import app.http.server.RecordingManager;
import app.util.AppUtils;
import storage.StorageInfo;
import app.dispatch2.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class DispatchTask implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    // call: 0=audio file, 1=storage info, other=record file; run: 3=thread dump, other=post to host
    public final int kind;
    public final P2000Service service;
    public final String argument;

    public DispatchTask(int kind, P2000Service service, String argument) {
        this.kind = kind;
        this.service = service;
        this.argument = argument;
    }

    @Override
    public Object call() throws IOException {
        switch (this.kind) {
            case 0: {
                File baseDir = this.service.storage.baseDir;
                File audioDir = new File(baseDir, "audio").getCanonicalFile();
                // Both paths are canonicalised so ".." and symlinks are resolved before the prefix
                // test; an argument of "../x" lands beside the audio directory and fails it, and
                // an empty argument resolves to the directory itself, which fails because a
                // separator must follow the prefix.
                File audioFile = new File(audioDir, this.argument).getCanonicalFile();
                // 只允许访问音频目录内的文件
                if (audioFile.getPath().startsWith(audioDir.getPath() + File.separator)
                        && audioFile.isFile()) {
                    return ParcelFileDescriptor.open(audioFile, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                return null;
            }
            case 1: {
                P2000Service service = this.service;
                String path = this.argument;
                File root = null;
                if (path != null) {
                    // Alarm storage is checked first and maps to the service's own root; otherwise
                    // only the two literal mount paths are recognised, so any other path, or null,
                    // yields null.
                    if (service.isAlarmStorage(path)) {
                        root = service.storage.rootDir;
                    } else if ("/storage/sdcard".equals(path)) {
                        root = StoragePaths.getSdcardDir();
                    } else if ("/storage/usbotg".equals(path)) {
                        root = StoragePaths.getUsbDir();
                    }
                }
                if (root != null) {
                    long totalSpace;
                    long freeSpace;
                    String subPath;
                    int i;
                    // A missing or unreadable root still produces a result, reporting
                    // readable=false with zero sizes rather than null.
                    boolean readable = root.exists() && root.canRead();
                    if (service.isAlarmStorage(path)) {
                        subPath = "/AlarmVideo/";
                    } else {
                        subPath = "/Recorder/Normal/";
                    }
                    // Strips leading slashes and backslashes so the sub-path is relative to root;
                    // "/AlarmVideo/" stops at i=1 and becomes "AlarmVideo/".
                    for (i = 0; i < subPath.length()
                            && (subPath.charAt(i) == '/' || subPath.charAt(i) == '\\'); i++) {
                    }
                    File videoDir = new File(root, subPath.substring(i));
                    root.getPath();
                    if (readable) {
                        totalSpace = root.getTotalSpace();
                    } else {
                        totalSpace = 0;
                    }
                    if (readable) {
                        freeSpace = root.getFreeSpace();
                    } else {
                        freeSpace = 0;
                    }
                    StorageInfo info = new StorageInfo(
                            readable, totalSpace, freeSpace, readable ? P2000Service.directorySize(videoDir) : 0);
                    return GsonFactory.getInstance().toJson(info);
                }
                return null;
            }
            default: {
                P2000Service service = this.service;
                String name = this.argument;
                PersistentLogicHost host = service.persistentHost;
                File file = null;
                // The running flag and the web server are read together under the host's lock; the
                // file is opened after the lock is released.
                synchronized (host) {
                    if (host.running) {
                        RecordingManager manager = host.webServer;
                        if (manager != null) {
                            file = manager.resolveRecordFile(name);
                        }
                    }
                }
                // A name the manager cannot resolve, or one naming a directory or missing file,
                // gives null instead of a descriptor.
                if (file != null && file.isFile()) {
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                return null;
            }
        }
    }

    @Override
    public void run() throws IOException {
        Runnable r = null;
        switch (this.kind) {
            case 3: {
                // Splits into at most three parts, a leading token, an optional filter and an
                // optional time part that keeps any further spaces; for "dump main 42" the filter
                // comes from "main" and the time from "42".
                String[] parts = this.argument.split(" ", 3);
                String filter = "";
                if (parts.length > 1) {
                    String arg = parts[1];
                    if (!TextUtils.isEmpty(arg)) {
                        filter = (String) SafeRunner.callOrDefault(new androidx.constraintlayout.core.state.a(arg, 8), "");
                    }
                }
                // Without a third part the time is the current clock; otherwise the ArgsTask
                // result is used, with the current clock passed as its default.
                long time = parts.length > 2
                        ? ((Long) SafeRunner.callOrDefault(new ArgsTask(parts, 5),
                        Long.valueOf(System.currentTimeMillis()))).longValue() : System.currentTimeMillis();
                // The time names the file and the stream below opens without append, so two dumps
                // with the same time overwrite one another.
                File file = new File(this.service.storage.logsDir, "thread-dump-" + time + ".txt");
                AppUtils.ensureDir(file.getParentFile());
                Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
                StringBuilder builder = new StringBuilder(65536);
                builder.append("pid=");
                builder.append(android.os.Process.myPid());
                builder.append("\ntime=");
                builder.append(AppUtils.DATE_FORMAT.format(new Date()));
                builder.append("\nfilter=");
                builder.append(filter);
                builder.append("\nthreadCount=");
                builder.append(allStackTraces.size());
                builder.append('\n');
                int matched = 0;
                for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                    Thread thread = entry.getKey();
                    // 按线程 id 或名称（不区分大小写）过滤
                    if (!TextUtils.isEmpty(filter)) {
                        String name = thread.getName();
                        String lowerFilter = filter.toLowerCase(Locale.US);
                        // A thread is kept when its id equals the filter exactly or its name
                        // contains the filter ignoring case; filter "Main" keeps thread "main",
                        // while "12" keeps id 12 or any name containing 12.
                        if (!String.valueOf(thread.getId()).equals(filter)
                                && (name == null || !name.toLowerCase(Locale.US).contains(lowerFilter))) {
                            continue;
                        }
                    }
                    matched++;
                    builder.append("\n--- thread ---\nname=");
                    builder.append(thread.getName());
                    builder.append(" id=");
                    builder.append(thread.getId());
                    builder.append(" state=");
                    builder.append(thread.getState());
                    builder.append(" priority=");
                    builder.append(thread.getPriority());
                    builder.append(" daemon=");
                    builder.append(thread.isDaemon());
                    builder.append(" alive=");
                    builder.append(thread.isAlive());
                    builder.append('\n');
                    for (StackTraceElement element : entry.getValue()) {
                        builder.append("    at ");
                        builder.append(element);
                        builder.append('\n');
                    }
                }
                // matched counts only threads that passed the filter, whereas threadCount above
                // counts all of them.
                builder.append("\nmatched=").append(matched).append('\n');
                try (FileOutputStream out = new FileOutputStream(file, false)) {
                    out.write(builder.toString().getBytes(StandardCharsets.UTF_8));
                }
                AppUtils.logMessage("[ThreadDump] file=" + file.getPath() + " filter=" + filter + " matched=" + matched);
                return;
            }
            default: {
                P2000Service service = this.service;
                String path = this.argument;
                PersistentLogicHost host = service.persistentHost;
                // Nothing is posted when the host is not running or the path is null; the listener
                // then runs on the main handler's thread, not on this task's thread.
                if (host.running && path != null) {
                    r = new DialogShowListener(host, path, false, 3);
                    host.mainHandler.post(r);
                }
                return;
            }
        }
    }
}
