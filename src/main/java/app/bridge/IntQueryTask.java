package app.bridge;

import com.elreto.diplus.safe.SafeRunner;

/**
 * Generic query task that exposes a single integer value or triggers close().
 */
public final class IntQueryTask implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    public final int mode; // 0=height, 1=x2, 2=y2, default=width
    public final JsBridge.WindowHost host;

    public IntQueryTask(JsBridge.WindowHost host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public Object call() {
        switch (mode) {
            case 0:  return host.getHeight();
            case 1:  return host.getX2();
            case 2:  return host.getY2();
            default: return host.getWidth();
        }
    }

    @Override
    public void run() {
        host.onClose();
    }
}
