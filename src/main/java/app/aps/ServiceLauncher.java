package app.aps;

import android.os.Binder;

import app.dvr.config.DeviceSettings;
import app.util.AppUtils;

import com.elreto.diplus.service.ControlContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the "ss" helper process of the parked sentry (the configured command) and holds the
 * binder session through which that process sends commands back (CommandDispatcher kind 16).
 */
public final class ServiceLauncher {
    /** The helper process started last; it is not started again while it runs. */
    public static Process ssProcess;

    /** Besides system and shell, the uid that may send commands through a session. */
    public final int targetUid;

    public ServiceLauncher(int targetUid) {
        this.targetUid = targetUid;
    }

    public final class Session extends Binder {
        public final ServiceLauncher outer = ServiceLauncher.this;
    }

    /**
     * Runs the command through sh with the options as its arguments and the extras in its
     * environment, its output appended to the log file; waits for it to end when asked.
     */
    public static synchronized void launchSsProcess(ControlContext context, String command, boolean wait,
                                                    DeviceSettings config, File log, List<String> options,
                                                    Map<String, String> extras) {
        if (ssProcess != null && ssProcess.isAlive()) {
            return;
        }
        List<String> args = new ArrayList<>();
        args.add("sh");
        args.add("-c");
        args.add(command + " \"$@\"");
        args.add("ss");
        args.addAll(options);
        ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        builder.environment().putAll(extras);
        try {
            ssProcess = builder.start();
            AppUtils.logMessage("ss start:" + command);
            if (wait) {
                ssProcess.waitFor();
            }
        } catch (IOException e) {
            AppUtils.logError(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
