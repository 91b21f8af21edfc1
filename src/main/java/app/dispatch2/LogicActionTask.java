package app.dispatch2;

import com.elreto.diplus.host.HostProbe;

import app.util.AppUtils;

/**
 * A job on the logic host run on its own thread. Kind 1 ends a host recorded in the lease that
 * failed to start (HostActionTask mode 1): it runs under the shell user, so it is killed by its
 * pid through the app's adb shell.
 */
public final class LogicActionTask implements Runnable {
    public final int kind;
    public final HostProbe.HostSession session;

    public LogicActionTask(HostProbe.HostSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                int pid = session.pid;
                // A lease written without a pid names no process to end.
                if (pid > 0) {
                    AppUtils.adbHelper.runShell("kill " + pid);
                }
                return;
            }
        }
    }
}
