/*
 * Adapts a Consumer, in practice a DiYcsItemFieldSetter, to a preference change listener. The new
 * value goes to the consumer, and the owning DiYcsItemFragment is then flagged as changed.
 */
package com.elreto.diplus.ui.setting;

import androidx.preference.Preference;

import java.util.function.Consumer;

public final class ConsumerPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final Consumer consumer;
    public final DiYcsItemFragment fragment;
    public final int mode;

    public ConsumerPreferenceChangeListener(DiYcsItemFragment fragment, DiYcsItemFieldSetter setter, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.consumer = setter;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Mode 0 casts the value to String for edit-text preferences, and every other mode unboxes
        // a Boolean, so a value of the other type throws. Both paths return true so the preference
        // keeps the new value.
        switch (this.mode) {
            case 0:  // for edit text
                var idx = DiYcsItemFragment.defaultIndex;
                var self = this.fragment;
                this.consumer.accept((String) value);
                self.changed = true;
                return true;

            default: // boolean values
                idx = DiYcsItemFragment.defaultIndex;
                self = this.fragment;
                this.consumer.accept((boolean) (Boolean) value);
                self.changed = true;
                return true;

        }
    }
}
