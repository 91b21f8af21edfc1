/*
 * Forwards engine callbacks into lt, but first compares each new reading with the copy held in api
 * and drops readings that have not changed. Engine speed is stored, posted as an IntValueUpdater
 * with index 0 and announced through notifyChange(5). Generic data events are routed by id to
 * total, negated value, level or negated reading, and each of these is followed by a setupLt call
 * with its own pair of numbers. An engine-speed data event is handed to onEngineSpeedChanged so
 * both entry points share one path.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.engine.AbsBYDAutoEngineListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class EngineListener extends AbsBYDAutoEngineListener {
    public final DiplusBYDDataByApi api;
    public final DiplusBYDDataLT lt;

    public EngineListener(DiplusBYDDataByApi api, DiplusBYDDataLT lt) {
        this.api = api; this.lt = lt;
    }

    @Override public void onEngineSpeedChanged(int speed) {
        if (api.engineSpeed == speed) return;
        // Readings outside 0 to 8000 inclusive are dropped without notice, so 8001 or -1 changes
        // nothing.
        if (speed >= 0 && speed <= 8000) {
            lt.engineSpeed = speed;
            lt.postAction(new IntValueUpdater(speed, 0));
            lt.notifyChange(5);
        }
    }
    @Override public void onDataEventChanged(int what, BYDAutoEventValue value) {
        if (what == EventIds.eventTotal) {
            if (api.total == value.intValue) return;
            lt.setTotal(value.intValue);
        } else if (what == EventIds.eventEngineNegatedValue) {
            // The stored value is the negation of the event's intValue, so the comparison negates
            // too; an event value of 12 is compared and stored as -12.
            if (api.engineNegatedValue == -value.intValue) return;
            lt.engineNegatedValue = -value.intValue;
            ModernSettingsHelpers.setupLt(lt, 15, 8);
        } else if (what == EventIds.eventEngineLevel) {
            if (api.engineLevel == value.intValue) return;
            lt.engineLevel = value.intValue;
            ModernSettingsHelpers.setupLt(lt, 17, 9);
        } else if (what == EventIds.eventEngineNegatedReading) {
            // Same negation for the double reading, compared with exact double equality, so a
            // change of any size is passed on.
            if (api.engineNegatedReading == -value.doubleValue) return;
            lt.engineNegatedReading = -value.doubleValue;
            ModernSettingsHelpers.setupLt(lt, 5, 11);
        } else if (what == EventIds.eventEngineSpeed) {
            onEngineSpeedChanged(value.intValue);
        }
    }
}
