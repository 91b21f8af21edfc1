package hosttasks;

import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.castremote.common.Device;

import ycs.YcsContext;

/**
 * A step of the main service's cast (ycs) windows, posted to its UI thread; the kind picks the step.
 * 13: start casting the device that a "迪加投屏" command named (agent action 10). The cast session
 * layer (the device link and the mirrored-screen window) is not part of this version, so the step
 * tells the user that the cast service is unavailable, as the settings screens do.
 */
public final class WindowTask implements Runnable {
    public final Object target;
    public final int kind;

    public WindowTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 13: {
                Device device = (Device) target;
                if (YcsContext.context != null && device != null) {
                    Toast.makeText(YcsContext.context, R.string.modern_interconnect_cast_service_unavailable,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                return;
        }
    }
}
