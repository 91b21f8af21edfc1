package app.util;

import android.util.Log;

import com.elreto.diplus.aps.ApsCmdClient;

/**
 * A system job run on its own thread. Kind 1 (app side, "LogicHostBind") asks the running APS host
 * for its binder again; kind 4 (APS side) runs when the host-owner lease is lost and ends this
 * process, so no second owner keeps running.
 */
public final class SystemCommandTask implements Runnable {
    public final int kind;

    public SystemCommandTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                ApsCmdClient.ProbeResult result = new ApsCmdClient().probe();
                Log.d("diplus", "LogicHostBind: " + result.state);
                return;
            default:
                Log.e("diplus", "P2000 单 Owner 租约丢失，退出");
                System.exit(1);
        }
    }
}
