/*
 * Parses a text preference value, writes it into naviActivity.state, calls applyPendingSettings
 * and returns Boolean.TRUE. CdrPrefListener runs it through SafeRunner.callOrDefault with
 * Boolean.FALSE as the default. Kind 0 parses a double and any other kind an int, so "1.5" is
 * accepted only for kind 0.
 */
package app.settings.listeners;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.sentry.CdrSettingFragment;

public final class CdrValueTask implements SafeRunner.ResultTask {
    // Selects which numeric setting the value is written to.
    public final int kind;
    public final Object value;
    public final CdrSettingFragment fragment;

    @Override
    public final Object call() {
        int ordinal = this.kind;
        Object obj = this.value;
        CdrSettingFragment cdrSettingFragment = this.fragment;
        switch (ordinal) {
            case 0:
                cdrSettingFragment.getClass();
                cdrSettingFragment.naviActivity.state.setSentryFileMb(Double.parseDouble((String) obj));
                break;
            default:
                cdrSettingFragment.getClass();
                cdrSettingFragment.naviActivity.state.setCdrSplitSec(Integer.parseInt((String) obj));
                break;
        }
        // Reached only when parsing and the setter did not throw, so applyPendingSettings is not
        // called for unparseable text.
        cdrSettingFragment.naviActivity.applyPendingSettings();
        return Boolean.TRUE;
    }

    public CdrValueTask(CdrSettingFragment cdrSettingFragment, Object obj, int i) {
        this.kind = i;
        this.fragment = cdrSettingFragment;
        this.value = obj;
    }
}
