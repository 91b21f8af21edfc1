/*
 * Receives vehicle statistic callbacks and copies each changed reading into an LT data object.
 * Most handlers compare the incoming value with the one held by the api object and return early
 * when nothing changed. Otherwise they write the LT field and then either call setupLt with a pair
 * of numeric codes or post an updater and call notifyChange. Mileage arrives by two routes, and
 * once onMileageNumberChanged has reported type 2, onTotalMileageValueChanged stops being applied.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.statistic.AbsBYDAutoStatisticListener;
import android.os.SystemClock;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class StatisticListener extends AbsBYDAutoStatisticListener {
    public final DiplusBYDDataByApi api;
    public final DiplusBYDDataLT lt;

    public StatisticListener(DiplusBYDDataByApi api, DiplusBYDDataLT lt) {
        super();
        this.api = api;
        this.lt = lt;
    }

    /**
     * Handles five event ids and ignores any other id. A raw temperature of 65 stores 25, and the
     * scaled events divide by 1000, so a raw 12345 stores 12.345.
     */
    public final void onDataEventChanged(int v, BYDAutoEventValue event) {
        DiplusBYDDataLT d2 = lt;
        DiplusBYDData source = api;
        // Temperature values arrive with an offset of 40
        if (v == EventIds.firstTemperatureEvent) {
            // The comparison reads the api object's field while the write goes to lt, and an equal
            // value returns before setupLt is called.
            if (source.firstTemperature == (event.intValue - 40)) {
                return;
            }
            d2.firstTemperature = event.intValue - 40;
            ModernSettingsHelpers.setupLt(d2, 12, 14);
        } else if (v == EventIds.secondTemperatureEvent) {
            if (source.secondTemperature == (event.intValue - 40)) {
                return;
            }
            d2.secondTemperature = event.intValue - 40;
            ModernSettingsHelpers.setupLt(d2, 20, 15);
        } else if (v == EventIds.thirdTemperatureEvent) {
            if (source.thirdTemperature == (event.intValue - 40)) {
                return;
            }
            d2.thirdTemperature = event.intValue - 40;
            ModernSettingsHelpers.setupLt(d2, 10, 16);
        } else if (v == EventIds.firstScaledEvent) {
            double d3 = event.intValue / 1000.0;
            if (source.firstScaledValue == d3) {
                return;
            }
            d2.firstScaledValue = d3;
            ModernSettingsHelpers.setupLt(d2, 9, 17);
        } else if (v == EventIds.secondScaledEvent) {
            double d4 = event.intValue / 1000.0;
            if (source.secondScaledValue == d4) {
                return;
            }
            d2.secondScaledValue = d4;
            ModernSettingsHelpers.setupLt(d2, 1, 18);
        }
    }

    /**
     * Posts an int updater for the new mileage but, unlike the fuel handler, makes no notifyChange
     * call.
     */
    public final void onEVMileageValueChanged(int v) {
        if (api.evMileage == v) {
            return;
        }
        DiplusBYDDataLT d2 = lt;
        d2.evMileage = v;
        d2.postAction(new IntValueUpdater(v, 8));
    }

    public final void onElecPercentageChanged(double v) {
        double ratio;
        // Non-finite or out-of-range percentages become -1, so 120 or NaN stores -1 while 55.5
        // passes through unchanged.
        if (!Double.isFinite(v) || v < 0 || v > 100) {
            ratio = -1;
        } else {
            ratio = v;
        }
        DiplusBYDDataLT d2 = lt;
        // Only a changed sanitized value is stored, posted and announced.
        if (Double.compare(d2.elecPercentage, ratio) != 0) {
            d2.elecPercentage = ratio;
            d2.postAction(new DoubleValueNotifier(ratio, 1));
            d2.notifyChange(131);
        }
        // Independent of the block above, the raw value, not the sanitized one, goes to setRatio
        // unless the api object ignores percentages or already holds that ratio.
        if (api.ignoreElecPercentage) {
            return;
        }
        if (api.ratio == v) {
            return;
        }
        d2.setRatio(v);
    }

    public final void onError(int code, String message) {
        // Resets the update timestamp that onTotalElecConChanged sets.
        api.statisticUpdateTime = 0;
    }

    public final void onFuelPercentageChanged(int v) {
        if (api.fuelPercentage == v) {
            return;
        }
        DiplusBYDDataLT d2 = lt;
        d2.fuelPercentage = v;
        d2.postAction(new IntValueUpdater(v, 5));
        d2.notifyChange(34);
    }

    public final void onMileageNumberChanged(int type, int mileage) {
        // Only mileage type 2 is applied; hasMileageNumber is set before the equality check, so
        // even an unchanged reading switches off onTotalMileageValueChanged.
        if (type == 2) {
            api.hasMileageNumber = true;
            if (api.totalMileage == mileage) {
                return;
            }
            DiplusBYDDataLT d2 = lt;
            d2.totalMileage = mileage;
            ModernSettingsHelpers.setupLt(d2, 3, 3);
        }
    }

    public final void onRemainingBatteryPowerChanged(int v) {
        api.setRemainingBatteryPower(v);
    }

    public final void onTotalElecConChanged(double v) {
        // The timestamp is refreshed before the equality check, so it reflects every callback,
        // including ones with an unchanged value.
        api.statisticUpdateTime = SystemClock.elapsedRealtime();
        if (api.totalElecCon == v) {
            return;
        }
        DiplusBYDDataLT d2 = lt;
        d2.totalElecCon = v;
        d2.postAction(new DoubleValueNotifier(v, 9));
        d2.notifyChange(32);
    }

    public final void onTotalFuelConChanged(double v) {
        if (api.totalFuelCon == v) {
            return;
        }
        DiplusBYDDataLT d2 = lt;
        d2.totalFuelCon = v;
        d2.postAction(new DoubleValueNotifier(v, 6));
        d2.notifyChange(35);
    }

    public final void onTotalMileageValueChanged(int v) {
        if (api.hasMileageNumber) {
            return;
        }
        // This route stores the value times ten, so 1234 becomes 12340, and it compares in that
        // scaled form.
        if (api.totalMileage == v * 10) {
            return;
        }
        DiplusBYDDataLT d2 = lt;
        d2.totalMileage = v * 10;
        ModernSettingsHelpers.setupLt(d2, 3, 3);
    }

    @Override
    public final void onWaterTemperatureChanged(int v) {
        // Stored as received with no offset, unlike the event-based temperatures.
        if (api.waterTemperature == v) {
            return;
        }
        DiplusBYDDataLT d2 = lt;
        d2.waterTemperature = v;
        ModernSettingsHelpers.setupLt(d2, 2, 108);
    }
}
