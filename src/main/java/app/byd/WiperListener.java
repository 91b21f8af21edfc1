/*
 * Turns wiper callbacks into updates on ltData: each accepted callback stamps
 * ltData.lastUpdateTime and queues work or configuration on it. Sensitivity changes always get
 * through. Relay-state changes get through only when the value equals
 * EventIds.wiperRelayStateValue. Generic data events get through only for EventIds.wiperEventId
 * and only with an int value that differs from apiData.dataSource.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.wiper.AbsBYDAutoWiperListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class WiperListener extends AbsBYDAutoWiperListener {
    public final DiplusBYDDataByApi apiData;
    public final DiplusBYDDataLT ltData;

    public WiperListener(DiplusBYDDataByApi apiData, DiplusBYDDataLT ltData) {
        this.apiData = apiData;
        this.ltData = ltData;
    }

    @Override
    public void onWindscreenWiperSensitivityChanged(int value) {
        long now = System.currentTimeMillis();
        ltData.lastUpdateTime = now;
        // The callback's value is not used; any sensitivity change queues the same action.
        ltData.postAction(new LightStateListener2(ltData, 7));
    }

    @Override
    public void onWindscreenWiperRelayStateChanged(int value) {
        // All other relay states are ignored and leave lastUpdateTime as it was.
        if (value == EventIds.wiperRelayStateValue) {
            long now2 = System.currentTimeMillis();
            ltData.lastUpdateTime = now2;
            ltData.postAction(new LightStateListener2(ltData, 7));
        }
    }

    @Override
    public void onDataEventChanged(int eventType, BYDAutoEventValue data) {
        if (eventType != EventIds.wiperEventId) return;
        int value = data.intValue;
        // apiData.dataSource is not written here, so an identical value keeps passing this check
        // until something else updates apiData.
        if (apiData.dataSource == value) return;
        ltData.lastUpdateTime = System.currentTimeMillis();
        ltData.dataSource = value;
        // The new value is stored in ltData before configureLt receives it along with ltData and
        // two fixed codes.
        ModernSettingsHelpers.configureLt(value, 14, ltData, 49);
    }
}
