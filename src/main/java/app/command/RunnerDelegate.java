/*
 * Serves as the CommandListener that CommandRunner calls back, forwarding most callbacks
 * one-to-one to the HostActions port. Two callbacks work differently: apply runs a
 * CommandDispatcher through SafeRunner.callOrDefault with false as the default, and setFlag sends
 * an HTTP request through httpClient inside SafeRunner.runQuietly. The boolean results of apply
 * and isEnabled tell CommandRunner whether to treat a command as handled.
 */
package app.command;

import app.dvr.config.DvrSettings;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.VehicleControl;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.cmd.CarCommand;
import com.elreto.diplus.cmd.ParkedScreenCommand;
import com.elreto.diplus.host.persistent.PersistentCommandHost;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.ui.setting.CommandDispatcher;
import navigation.Navigator;
import network.HttpClient;
import concurrency.AppScheduler;

import java.util.Objects;

public final class RunnerDelegate implements CommandListener {
    public final DvrSettings config;
    public final VehicleControlBase byd;
    public final AppScheduler executor;
    public final HttpClient httpClient;
    public final Navigator navigator;
    public final HostActions hostPort;
    public final Runnable finishAction;
    public final boolean active;

    public RunnerDelegate(DvrSettings config, VehicleControl byd, AppScheduler executor, HttpClient httpClient, Navigator navigator, PersistentCommandHost.Port hostPort, Runnable finishAction) {
        // Only config, byd and httpClient are checked here, failing with a NullPointerException
        // that names the argument. A null hostPort shows up only when a callback first uses it.
        this.config = Objects.requireNonNull(config, "config");
        this.byd = Objects.requireNonNull(byd, "byd");
        this.executor = executor;
        this.httpClient = Objects.requireNonNull(httpClient, "httpClient");
        this.navigator = navigator;
        this.hostPort = hostPort;
        this.finishAction = finishAction;
        active = false;
    }

    @Override
    public final void setEnabled(String msg, boolean driver) {
        hostPort.playVoice(msg, driver);
    }

    @Override
    public final void remove(String msg) {
        hostPort.showToast(msg);
    }

    @Override
    public final void select(String appName) {
        hostPort.openAppNamed(appName);
    }

    @Override
    public final boolean apply(CarCommand action, boolean finalCmd) {
        // A false result makes CommandRunner try the command as a delay, named script or prefixed
        // action instead.
        return (Boolean) SafeRunner.callOrDefault(new CommandDispatcher(17, this, action), Boolean.FALSE);
    }

    @Override
    public final void setFlag(String url, boolean post) {
        // The boolean chooses POST over GET, matching the two HTTP prefixes in CommandRunner.
        SafeRunner.runQuietly(() -> httpClient.request(url, post));
    }

    @Override
    public final void register(String command, NextStepTask next) {
        // CommandRunner returns right after this call, so its list advances only through the
        // NextStepTask passed here.
        hostPort.waitForInput(command, next);
    }

    @Override
    public final boolean isEnabled(final String name, final boolean includeMins) {
        // A true here makes CommandRunner skip parsing and move to the next command.
        return hostPort.tryRunLocally(name, includeMins);
    }

    @Override
    public final void clear() {
        hostPort.clearPendingActions();
    }

    /**
     * The port through which this delegate reaches the host; the callbacks in this file use the
     * first six methods.
     */
    public interface HostActions {
        void playVoice(String text, boolean isQuestion);

        void showToast(String message);

        void openAppNamed(String appName);

        void waitForInput(String prompt, NextStepTask next);

        boolean tryRunLocally(String command, boolean isLanSource);

        void clearPendingActions();

        void sendCommandArgs(String deviceName, int port, int[] args);

        void stopTimers();
        void finishActivity();
        void setStatus(int code);
        void confirmWith(boolean yes, Object value);
        void reloadConfig();
        void setEnabledState(boolean on);
        void setBrightness(int value);
        void moveTo(int p, int v, double val, double y, Object what);
        void setPageCount(int count);
        void moveCursor(int p, int v, double val, double y, String list, Object page);
        void releaseLock();
        void setTitle(String title);
        void selectItem(int index);
        void setScreenOn(boolean on);
        void pauseMedia();
        void resetState();
        void setMuted(boolean muted);
        void showNotice(String message);
        void setVolumeLevel(int level);
        void startListening();
        void closeDialog();
        void flushLog();
        void setVisible(boolean visible);
        boolean matchKey(int code, int mode, String name);
        void restartApp();
        void refreshView();
        void selectTab(int index);
        void setLocked(boolean locked);
        void setNamedValue(int channelId, String value);
        void setRange(int min, int max);
        void setPosition(int x, int y);
        void hideLoading();
        void showMessageAt(int x, int y, String message);
        void displayText(String text);

        /** Runs a command through sh without waiting for its output. */
        default void runShell(String command) {
            P2000Service.runShellCommand(command, false);
        }
        void applyParkedCommand(boolean p, ParkedScreenCommand display, String from);
    }

}
