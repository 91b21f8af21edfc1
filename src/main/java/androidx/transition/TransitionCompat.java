/*
 * Forwards three unrelated settings to platform APIs: a view's transition visibility, a window's
 * navigation-bar contrast and an SSL socket's session tickets.
 */
package androidx.transition;

import android.net.ssl.SSLSockets;
import android.view.View;
import android.view.Window;

import javax.net.ssl.SSLSocket;

public final class TransitionCompat {
    public static void applyTransitionVisibility(int visibility, View view) {
        view.setTransitionVisibility(visibility);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    /**
     * Always passes true, so this can turn session tickets on but never off.
     */
    public static void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
