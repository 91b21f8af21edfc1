/*
 * Runs one of five deferred calls chosen by the integer tag given at construction, passing the two
 * stored objects to a static method of SurfaceOutputImpl, DefaultSurfaceProcessor or
 * SurfaceProcessorWithExecutor, each cast to that method's parameter types.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import java.util.concurrent.atomic.AtomicReference;

public final class i_2 implements Runnable {
    /**
     * Tags 0 to 3 pick their own case, and any other value falls to the default branch; c and d
     * must hold the types that case casts to, or run throws ClassCastException.
     */
    public final int b;
    public final Object c;
    public final Object d;

    public i_2(int i, Object obj, Object obj2) {
        this.b = i;
        this.c = obj;
        this.d = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.b) {
            case 0:
                SurfaceOutputImpl.a((SurfaceOutputImpl) this.c, (AtomicReference) this.d);
                return;
            case 1:
                DefaultSurfaceProcessor.a((DefaultSurfaceProcessor) this.c, (SurfaceOutput) this.d);
                return;
            case 2:
                DefaultSurfaceProcessor.c((DefaultSurfaceProcessor) this.c, (SurfaceRequest) this.d);
                return;
            case 3:
                SurfaceProcessorWithExecutor.a((SurfaceProcessorWithExecutor) this.c, (SurfaceRequest) this.d);
                return;
            default:
                SurfaceProcessorWithExecutor.b((SurfaceProcessorWithExecutor) this.c, (SurfaceOutput) this.d);
                return;
        }
    }
}
