package androidx.media3.common;

import app.calverel.CameraLoader;

import com.elreto.diplus.safe.SafeRunner;

/**
 * One task object for several small jobs; kind says what target is. Kinds whose job is not
 * written here (5; 9 as a result task) throw, so a caller using one is seen at once.
 */
public final class t_2 implements SafeRunner.VoidTask {
    public final int value;
    public final int kind;
    public final Object target;

    public t_2(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // The default preview size of camera `value` into {width, height}; left as it was
                // when the camera information has none.
                int[] size = CameraLoader.getPreviewSize(value);
                if (size != null) {
                    int[] out = (int[]) target;
                    out[0] = size[0];
                    out[1] = size[1];
                }
                return;
            }
            case 6:
                // One step of a chain of runnables.
                ((Runnable[]) target)[value].run();
                return;
            default:
                throw new IllegalStateException("no job for kind " + kind);
        }
    }
}
