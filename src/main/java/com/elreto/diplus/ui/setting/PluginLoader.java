/*
 * One class used in two roles, with its Object fields read as different types in each. As a
 * preference change listener it treats them as a SysOptimizeFragment, a string and a switch. As a
 * result task it treats them as a PluginOwner, a DexClassLoader and an IVPDCallback. It must be
 * constructed with the objects that match the role in use.
 */
package com.elreto.diplus.ui.setting;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.plugin.IVPD;
import com.elreto.plugin.IVPDCallback;

import dalvik.system.DexClassLoader;

import plugin.PluginOwner;

public final class PluginLoader implements Preference.OnPreferenceChangeListener, SafeRunner.ResultTask {
    public final Object owner;
    public final Object loader;
    public final Context context;
    public final Object callback;

    public PluginLoader(Object owner, Object loader, Context context, SwitchPreferenceCompat switchPreferenceCompat) {
        this.owner = owner;
        this.loader = loader;
        this.context = context;
        this.callback = switchPreferenceCompat;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SysOptimizeFragment sysOptimizeFragment = (SysOptimizeFragment) this.owner;
        String str = (String) this.loader;
        SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) this.callback;
        sysOptimizeFragment.getClass();
        boolean booleanValue = ((Boolean) newValue).booleanValue();
        // The quiet task runs before the switch is updated, and returning false stops the
        // preference framework from storing the value itself; the switch is set by hand instead.
        SafeRunner.runQuietly(new androidx.media3.exoplayer.trackselection.a(sysOptimizeFragment, booleanValue, str, this.context));
        switchPreferenceCompat.setChecked(booleanValue);
        return false;
    }

    public final Object call() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        PluginOwner pluginOwner = (PluginOwner) this.owner;
        ClassLoader classLoader = (DexClassLoader) this.loader;
        IVPDCallback iVPDCallback2 = (IVPDCallback) this.callback;
        pluginOwner.getClass();
        Class<IVPD> iVPDClass = IVPD.class;
        Class<IVPD> iVPDClass2 = (Class<IVPD>) classLoader.loadClass("com.elreto.plugin.VPDImpl");
        // A loaded class that does not implement IVPD yields null rather than an exception; class
        // loading and instantiation errors still propagate to the caller.
        if (!iVPDClass.isAssignableFrom(iVPDClass2)) {
            return null;
        }
        IVPD iVPDClass3 = iVPDClass2.newInstance();
        // The instance is returned only when init reports success; otherwise the result is null.
        if (iVPDClass3.init(this.context, iVPDCallback2, 168)) {
            return iVPDClass3;
        }
        return null;
    }
}
