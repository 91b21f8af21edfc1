package com.elreto.diplus.common;

import java.io.File;

import app.util.AppUtils;

/** Appends time-stamped lines to one log file. */
public final class LogWriter {
    public final File file;

    public LogWriter(File file) {
        this.file = file;
    }

    public void write(String message) {
        AppUtils.writeLog(file.getPath(), message);
    }
}
