/*
 * Wraps one window resize or move request as a result task, so the bridge can run it through
 * SafeRunner and get its boolean result back as an Object.
 */
package app.bridge;

import com.elreto.diplus.safe.SafeRunner;

/**
 * Bridge task: either width×height (mode = 0) or X,Y (mode = 1)
 */
public final class BoundsTask implements SafeRunner.ResultTask {
    public final int mode;
    public final JsBridge bridge;
    public final int first;
    public final int second;

    public BoundsTask(JsBridge bridge, int first, int second, int mode){
        this.bridge = bridge;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public Object call() {
        // Only mode 0 resizes; any other mode, not just 1, moves the window, with first and second
        // read as x and y.
        if (mode == 0) {
            return bridge.host.setWidthHeight(first, second);
        } else {
            return bridge.host.setPosition(first, second);
        }
    }
}
