/*
 * Answers, on each call, whether the package named by argument is enabled; the owner supplies the
 * context, and a missing context or unknown package reads as false.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.function.BooleanSupplier;

/**
 * A condition read each time a row is shown: kind 3 whether the package named by argument is
 * enabled (the fragment gives the context).
 */
public final class DeferredCondition implements BooleanSupplier {
    public final int kind;
    public final Object owner;
    public final String argument;

    public DeferredCondition(int kind, Object owner, String argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public boolean getAsBoolean() {
        // A fragment not attached to an activity gives a null context, which yields false below.
        Context context = owner instanceof Fragment ? ((Fragment) owner).getContext() : (Context) owner;
        if (context == null) return false;
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(argument);
            // DEFAULT means no override is set, so the manifest's enabled flag decides; otherwise
            // only an explicit ENABLED state counts as true.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    ? context.getPackageManager().getApplicationInfo(argument, 0).enabled
                    : state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }
}
