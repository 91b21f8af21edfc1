/*
 * Handles energy-mode and operation-mode callbacks, skipping a value api already holds. Otherwise
 * it stores the mode in lt and hands it to ModernSettingsHelpers.configureLt with fixed numbers
 * for each callback.
 */
package app.byd;

import android.hardware.bydauto.energy.AbsBYDAutoEnergyListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class EnergyModeListener extends AbsBYDAutoEnergyListener {
    public final DiplusBYDDataByApi api;
    public final DiplusBYDDataLT lt;

    public EnergyModeListener(DiplusBYDDataByApi api, DiplusBYDDataLT lt) {
        this.api = api; this.lt = lt;
    }

    @Override
    public void onEnergyModeChanged(final int mode) {
        // The duplicate check reads api while the write goes to lt, so a value equal to api's is
        // dropped before anything changes.
        if (api.energyMode == mode) return;
        lt.energyMode = mode;
        // Energy mode passes 27 and 67, while the operation-mode path below passes 7 and 68.
        ModernSettingsHelpers.configureLt(mode, 27, lt, 67);
    }

    @Override
    public void onOperationModeChanged(final int mode) {
        if (api.operationMode == mode) return;
        lt.operationMode = mode;
        ModernSettingsHelpers.configureLt(mode, 7, lt, 68);
    }
}
