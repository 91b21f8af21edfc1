package app.dispatch;

import java.util.Arrays;

/**
 * One Runnable for several posted jobs; kind says what the four values are. Kinds whose job is
 * not written here throw, so a caller using one is seen at once.
 */
public final class CpuUpdateTask implements Runnable {
    public final Object target;
    public final Object argument;
    public final Object first;
    public final Object second;
    public final int kind;

    public CpuUpdateTask(Object target, Object argument, Object first, Object second, int kind) {
        this.target = target;
        this.argument = argument;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                unbindOutput((CameraGraphController) target, (String) argument, (Boolean) first, (Boolean) second);
                return;
            default:
                throw new IllegalStateException("no job for kind " + kind);
        }
    }

    /**
     * On the graph's thread: the output leaves the renderer and gives up its references on its
     * cameras. With releaseCameras, cameras left unused are queued for a delayed stop (immediate)
     * or only lose the reference.
     */
    public static void unbindOutput(CameraGraphController ctrl, String outputKey, boolean releaseCameras, boolean immediate) {
        CameraKey[] keys = ctrl.outputKeys.remove(outputKey);
        if (ctrl.released) {
            return;
        }
        ctrl.renderer.removeOutput(outputKey);
        if (keys == null || !releaseCameras) {
            return;
        }
        if (immediate) {
            ctrl.pendingStop.addAll(Arrays.asList(keys));
            ctrl.thread.post2(new GraphTask(ctrl, 2));
        } else {
            ctrl.scheduleStop(keys, false);
        }
    }
}
