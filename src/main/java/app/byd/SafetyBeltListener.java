/*
 * Handles two seat-belt callbacks. A data event with the id in EventIds is compared with the
 * API-side state, then written and pushed through configureLt only when it differs. Per-seat
 * status changes go straight to setIndexedValue with no comparison.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.safetybelt.AbsBYDAutoSafetyBeltListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class SafetyBeltListener extends AbsBYDAutoSafetyBeltListener {
    public final DiplusBYDDataByApi dataByApi;
    public final DiplusBYDDataLT dataLt;

    public SafetyBeltListener(DiplusBYDDataByApi byApi, DiplusBYDDataLT lt) {
        dataByApi = byApi;
        dataLt = lt;
    }

    @Override
    public final void onDataEventChanged(int event, BYDAutoEventValue value) {
        if (event == EventIds.safetyBeltEventId) {
            int current = dataByApi.safetyBeltState;
            int state = value.intValue;
            if (current != state) {
                DiplusBYDDataLT lt = dataLt;
                lt.safetyBeltState = state;
                ModernSettingsHelpers.configureLt(state, 1, lt, 73);
            }
        }
    }

    @Override
    public final void onSafetyBeltStatusChanged(int seat, int status) {
        // Every callback is forwarded, repeated statuses included, keyed by seat number.
        this.dataLt.setIndexedValue(seat, status);
    }
}
