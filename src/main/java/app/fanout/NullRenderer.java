/*
 * A renderer built unrotated that reports no effect and no fallback; createRenderer returns it for
 * negative preview types on the default camera.
 */
package app.fanout;

import app.tordedex.TordeDexRenderer;
import app.dispatch.Effect;

public final class NullRenderer extends TordeDexRenderer {
    public NullRenderer(String str) {
        super(str, false);
    }

    @Override
    public final Effect getEffect() {
        return null;
    }

    @Override
    public final TordeDexRenderer fallbackRenderer() {
        return null;
    }
}
