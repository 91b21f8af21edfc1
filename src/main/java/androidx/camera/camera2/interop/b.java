package androidx.camera.camera2.interop;

import android.view.View;

import app.display.PreviewLoader;
import app.handlers.FloatingWindowBase;

/**
 * App code (a kind-switch task that an optimizer placed in this library package), posted to a
 * handler or a window's thread, the kind picking the step and the types of a and b.
 * 5: the parked-screen loader stops (a: the PreviewLoader, b: Boolean, its stop argument).
 * 10: show or hide a floating window's view (a: the FloatingWindowBase, b: Boolean, true hides it).
 * The other kinds (3, 6, 12, 13, 14, 15) belong to the classes that post them; a kind whose step
 * is not written here throws, so a caller using one is seen at once.
 */
public final class b implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public b(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                ((PreviewLoader) a).stop((Boolean) b);
                return;
            case 10: {
                View root = ((FloatingWindowBase) a).rootView;
                if (root != null) {
                    root.setVisibility((Boolean) b ? View.GONE : View.VISIBLE);
                }
                return;
            }
            default:
                throw new IllegalStateException("step " + kind + " is not written here");
        }
    }
}
