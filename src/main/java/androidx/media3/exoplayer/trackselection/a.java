package androidx.media3.exoplayer.trackselection;

import android.content.Context;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.SysOptimizeFragment;

import app.util.AppUtils;

/**
 * App code (a kind-switch class that an optimizer placed in this library package): the classic
 * optimize page's app switch, enabling or disabling the app of packageName over the ADB shell.
 */
public final class a implements SafeRunner.VoidTask {
    public final SysOptimizeFragment fragment;
    public final boolean enabled;
    public final String packageName;
    public final Context context;

    public a(SysOptimizeFragment fragment, boolean enabled, String packageName, Context context) {
        this.fragment = fragment;
        this.enabled = enabled;
        this.packageName = packageName;
        this.context = context;
    }

    @Override
    public final void run() {
        String command = enabled ? "pm enable " + packageName : "pm disable-user " + packageName;
        // The shell talks to adbd over a socket, which must not run on the main thread.
        new Thread(() -> AppUtils.appCache.runShell(command), "SysOptimize").start();
    }
}
