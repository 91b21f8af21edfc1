/*
 * Defers one of several lookups until get() is called. The kind picks which cast is applied to
 * source and which call runs, so source must match the type that kind expects, or get() throws
 * ClassCastException. Results are returned, never thrown, and that includes the IOException built
 * for kind 0.
 */
package app.support;

import androidx.camera.camera2.internal.v_2;

import app.display.DisplayHolder;
import app.http.server.HostApi;

import com.elreto.diplus.host.persistent.PersistentServiceHost;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import java.io.IOException;
import java.util.function.Supplier;

public final class LazySupplier implements Supplier
{
    @Override
    public final Object get() {
        // Kinds without their own case, 2 among them, fall to the default and call request() on a
        // HostApi source.
        switch (this.kind) {
            default: {
                return ((HostApi)this.source).request();
            }
            case 5: {
                // Step index 0 gives a fine step of 0.1, index 2 a coarse step of 10, and any
                // other index 1.0; the float is returned boxed.
                final int stepIndex = ((KzbEditorDialogFragment)this.source).stepIndex;
                if (stepIndex == 0) {
                    return 0.1f;
                }
                if (stepIndex == 2) {
                    return 10.0f;
                }
                return 1.0f;
            }
            case 4: {
                return ((MainService)this.source).getRemote();
            }
            case 3: {
                return ((DisplayHolder)this.source).getDisplay();
            }
            case 1: {
                return ((PersistentServiceHost)this.source).lookup(0);
            }
            case 0: {
                return new IOException(v_2.a("\u4eea\u8868\u7f3a\u5c11\u5b57\u5e93\uff1a", (String)this.source));
            }
        }
    }
    
    public LazySupplier(final Object source, final int kind) {
        this.kind = kind;
        this.source = source;
    }
    
    public final int kind;
    public final Object source;
}
