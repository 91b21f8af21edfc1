package shell;

import app.util.AppUtils;
import app.util.SystemUtil;

import com.elreto.diplus.common.AdbHelper;

/** Shell steps run through the app's own adb connection (AppUtils.appCache). */
public final class ShellTasks {
    private ShellTasks() {
    }

    /** Runs the permission grant commands; without a shell connection nothing runs. */
    public static void runPmGrantScript() {
        AdbHelper shell = AppUtils.appCache;
        if (shell == null) return;
        for (String command : SystemUtil.getGrantCommands()) shell.runShell(command);
    }

    /** Connects the shell, then grants the permissions. */
    public static void runSetup() {
        AdbHelper shell = AppUtils.appCache;
        if (shell == null || !shell.ensureConnected()) return;
        runPmGrantScript();
    }
}
