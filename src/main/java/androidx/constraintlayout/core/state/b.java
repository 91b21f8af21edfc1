package androidx.constraintlayout.core.state;

import android.hardware.bydauto.BYDAutoEventValue;

import app.byd.EventIds;

import com.elreto.diplus.safe.SafeRunner;

/**
 * App code (a kind-switch class that an optimizer placed in this library package): each kind is
 * one of the per-platform feature-id reads that {@link EventIds} pairs as primary and fallback.
 * The code names no value for any of these kinds, so each reads as the SDK's "no value" marker
 * (a feature id no device reports) rather than a made-up id.
 */
public final class b implements EventIds.ValueSource, SafeRunner.ResultTask<Integer> {
    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public int getFeatureId() {
        return BYDAutoEventValue.NO_VALUE;
    }

    /** As a probe task: the id of this kind, read the same way. */
    @Override
    public Integer call() {
        return getFeatureId();
    }
}
