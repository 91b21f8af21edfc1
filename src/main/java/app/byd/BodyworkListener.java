/*
 * Turns bodywork callbacks into updates of the lt data object. Most handlers first compare the
 * incoming value with the matching field on api and return on a match, so a repeated report writes
 * nothing. A changed value is then stored on lt, followed either by postAction with an updater
 * plus notifyChange, or by a ModernSettingsHelpers call with fixed index pairs. Door and window
 * callbacks are passed on to lt with no change check.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.AbsBYDAutoBodyworkListener;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class BodyworkListener extends AbsBYDAutoBodyworkListener {
    public final DiplusBYDDataByApi api;
    public final DiplusBYDDataLT lt;

    public BodyworkListener(DiplusBYDDataByApi api, DiplusBYDDataLT lt) {
        super();
        this.api = api;
        this.lt = lt;
    }

    /**
     * Negative values are dropped after the duplicate check, so lt keeps its previous value.
     */
    public final void onBatteryPowerHEVChanged(double v) {
        if (api.batteryPowerHev == v) {
            return;
        }
        if (v >= 0) {
            DiplusBYDDataLT d2 = lt;
            d2.batteryPowerHev = v;
            d2.postAction(new DoubleValueNotifier(v, 12));
            d2.notifyChange(29);
        }
    }

    /**
     * The raw integer is in tenths: 537 becomes 53.7 and then goes through the same duplicate and
     * sign checks as a direct HEV report.
     */
    public final void onBatteryPowerChanged(int v) {
        if (v >= 0) {
            onBatteryPowerHEVChanged(v / 10.0);
        }
    }

    /**
     * Event ids that match none of the three known ids are ignored.
     */
    public final void onDataEventChanged(int v, BYDAutoEventValue event) {
        DiplusBYDDataLT d2 = lt;
        DiplusBYDData source = api;
        if (v == EventIds.bodyworkDoubleEvent) {
            if (source.bodyworkDoubleValue == event.doubleValue) {
                return;
            }
            d2.bodyworkDoubleValue = event.doubleValue;
            ModernSettingsHelpers.setupLt(d2, 19, 30);
        } else if (v == EventIds.bodyworkRangeEvent) {
            if (source.bodyworkRangeValue == event.intValue) {
                return;
            }
            // The duplicate check runs before the range check; values outside 0..1016 inclusive,
            // such as 1017 or -1, never reach lt.
            if (event.intValue < 0 || event.intValue > 1016) {
                return;
            }
            d2.bodyworkRangeValue = event.intValue;
            ModernSettingsHelpers.setupLt(d2, 13, 31);
        } else if (v == EventIds.bodyworkIntEvent) {
            if (source.bodyworkIntValue == event.intValue) {
                return;
            }
            d2.bodyworkIntValue = event.intValue;
            // The updater built with type 9 calls setInt71 on each listener it is applied to.
            d2.postAction(new IntValueUpdater(event.intValue, 9));
            d2.notifyChange(109);
        }
    }

    /**
     * Forwarded on every call, with no comparison against a previous value.
     */
    public final void onDoorStateChanged(int v, int state) {
        lt.setIndexedTemperature(v, state);
    }

    public final void onPowerLevelChanged(int v) {
        if (api.powerLevel == v) {
            return;
        }
        lt.setFuelLevel(v);
    }

    public final void onSmartVoiceLimitChanged(int v) {
        if (api.smartVoiceLimit == v) {
            return;
        }
        DiplusBYDDataLT d2 = lt;
        d2.smartVoiceLimit = v;
        // The change time is stamped together with the new limit, so the two fields always come
        // from the same report.
        d2.smartVoiceLimitTime = System.currentTimeMillis();
        ModernSettingsHelpers.configureLt(v, 16, d2, 22);
    }

    public final void onWindowOpenPercentChanged(int v, int percent) {
        lt.setIndexedStatus(v, percent);
    }
}
