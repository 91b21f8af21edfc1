package androidx.media3.common;

import android.hardware.bydauto.BYDAutoEventValue;

import app.byd.EventIds;

/**
 * App code (a kind-switch class that an optimizer placed in this library package). Kinds 0 to 29
 * are the per-platform feature-id reads that {@link EventIds} pairs as primary and fallback; the
 * code names no value for any of them, so each reads as the SDK's "no value" marker (a feature id
 * no device reports) rather than a made-up id.
 */
public final class e implements EventIds.ValueSource {
    public final int kind;

    public e(int kind) {
        this.kind = kind;
    }

    @Override
    public int getFeatureId() {
        return BYDAutoEventValue.NO_VALUE;
    }
}
