/*
 * Parses a stall-screen text value, writes it to one of six numeric settings in
 * naviActivity.state, calls applyPendingSettings and returns Boolean.TRUE. StallPrefListener runs
 * it through SafeRunner.callOrDefault with Boolean.FALSE as the default. A parse failure throws
 * before any state is written. Kinds 0 and 2 clamp low values, and kind 4 is the only one that
 * parses a double.
 */
package app.settings.listeners;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.sentry.StallSettingFragment;

public final class StallValueTask implements SafeRunner.ResultTask {
    // Selects which numeric setting the value is written to.
    public final int kind;
    public final Object value;
    public final StallSettingFragment fragment;

    public StallValueTask(StallSettingFragment stallSettingFragment, Object obj, int i) {
        this.kind = i;
        this.fragment = stallSettingFragment;
        this.value = obj;
    }

    @Override
    public final Object call() {
        StallSettingFragment stallSettingFragment = this.fragment;
        switch (this.kind) {
            case 0:
                stallSettingFragment.getClass();
                int parseInt = Integer.parseInt((String) this.value);
                // Delays below 5 are raised to 5: "2" and "-3" both store 5, while "12" stays 12.
                if (parseInt < 5) {
                    parseInt = 5;
                }
                stallSettingFragment.naviActivity.state.setSentryDelaySec(parseInt);
                stallSettingFragment.naviActivity.applyPendingSettings();
                return Boolean.TRUE;
            case 1:
                stallSettingFragment.getClass();
                stallSettingFragment.naviActivity.state.setSentryFps(Integer.parseInt((String) this.value));
                stallSettingFragment.naviActivity.applyPendingSettings();
                return Boolean.TRUE;
            case 2:
                stallSettingFragment.getClass();
                int parseInt2 = Integer.parseInt((String) this.value);
                // Negative values become 0, so "-4" stores 0; there is no upper bound.
                if (parseInt2 < 0) {
                    parseInt2 = 0;
                }
                stallSettingFragment.naviActivity.state.setSentryBackSec(parseInt2);
                stallSettingFragment.naviActivity.applyPendingSettings();
                return Boolean.TRUE;
            case 3:
                stallSettingFragment.getClass();
                stallSettingFragment.naviActivity.state.setLowVoltage(Integer.parseInt((String) this.value));
                stallSettingFragment.naviActivity.applyPendingSettings();
                return Boolean.TRUE;
            case 4:
                stallSettingFragment.getClass();
                // Kind 4 parses a double, so "2.5" stores 2.5, while the int kinds reject that
                // text.
                stallSettingFragment.naviActivity.state.setSentryFileMb(Double.parseDouble((String) this.value));
                stallSettingFragment.naviActivity.applyPendingSettings();
                return Boolean.TRUE;
            // Kind 5 and any other unlisted kind set the low-battery value.
            default:
                stallSettingFragment.getClass();
                stallSettingFragment.naviActivity.state.setSentryLowBattery(Integer.parseInt((String) this.value));
                stallSettingFragment.naviActivity.applyPendingSettings();
                return Boolean.TRUE;
        }
    }
}
