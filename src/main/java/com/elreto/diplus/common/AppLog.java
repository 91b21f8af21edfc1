package com.elreto.diplus.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.util.AppUtils;

/**
 * The app's own log: time-stamped lines appended to one file a day under AppUtils.logDir
 * (log-yyyyMMdd.txt). AppUtils.logFilePath holds the file in use; setting it to null (under
 * AppUtils.lock) makes the next line pick the file again, e.g. after the folders changed.
 */
public final class AppLog {

    public void write(String message) {
        long now = System.currentTimeMillis();
        String line;
        synchronized (AppUtils.logTimeFormat) {
            line = AppUtils.logTimeFormat.format(now) + " " + message + "\n";
        }
        synchronized (AppUtils.lock) {
            String path = AppUtils.logFilePath;
            if (path == null) {
                String day;
                synchronized (AppUtils.dayFormat) {
                    day = AppUtils.dayFormat.format(now);
                }
                path = new File(AppUtils.logDir, "log-" + day + ".txt").getPath();
                AppUtils.logFilePath = path;
            }
            File file = new File(path);
            AppUtils.ensureDirectory(file.getParentFile());
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", e);
            }
        }
    }

}
