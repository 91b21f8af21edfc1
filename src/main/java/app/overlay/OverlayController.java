package app.overlay;

import com.elreto.diplus.castremote.client.view.FloatingLayer;

/** Keeps the floating layer of a cast-remote session; DispatchTask kind 1 moves it. */
public final class OverlayController {
    public final FloatingLayer floatingLayer;

    public OverlayController(FloatingLayer floatingLayer) {
        this.floatingLayer = floatingLayer;
    }
}
