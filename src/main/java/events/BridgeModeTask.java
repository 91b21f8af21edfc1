package events;

import com.elreto.diplus.safe.CarBridge;
import com.elreto.diplus.safe.SafeRunner;

/** Kind 0: sets the car bridge's screen mode (5 on, 0 off). */
public final class BridgeModeTask implements SafeRunner.VoidTask {
    public final CarBridge bridge;
    public final int mode;
    public final int kind;

    public BridgeModeTask(CarBridge bridge, int mode, int kind) {
        this.bridge = bridge;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public final void run() {
        bridge.setScreenMode(mode);
    }
}
