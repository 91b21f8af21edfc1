package util;

import com.elreto.diplus.common.LogWriter;

import app.util.AppUtils;

/** The logic host's log: warnings go to the app log; writer is the optional extra log file. */
public final class Logger {
    public static volatile LogWriter writer;

    private Logger() {
    }

    public static void warn(String message) {
        AppUtils.logMessage(message);
        LogWriter extra = writer;
        if (extra != null) {
            extra.write(message);
        }
    }
}
