/*
 * Routes light callbacks to api or lt. Light-state and light-switch data events update api
 * directly, while daytime-light, on/off and turn-light callbacks write through lt. Where a cached
 * copy exists in api, it is compared first and the call returns when nothing changed.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.light.AbsBYDAutoLightListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class LightStateListener extends AbsBYDAutoLightListener {
    public final DiplusBYDDataByApi api;
    public final DiplusBYDDataLT lt;

    public LightStateListener(DiplusBYDDataByApi api, DiplusBYDDataLT lt) {
        this.api = api; this.lt = lt;
    }

    @Override
    public void onDataEventChanged(int i, BYDAutoEventValue bYDAutoEventValue) {
        if (i == EventIds.eventLightState) {
            if (api.lightState == bYDAutoEventValue.intValue) return;
            api.updateLightState(bYDAutoEventValue.intValue);
        } else if (i == EventIds.eventLightSwitch) {
            // Only an intValue of exactly 1 counts as on; 0, 2 or any other value counts as off.
            boolean z = bYDAutoEventValue.intValue == 1;
            if (api.toggle7 == z) return;
            // The switch lives in indexed flag 7, the same slot that is read back as toggle7
            // above.
            api.setIndexedFlag(7, z);
        }
    }
    @Override public void onDayTimeLightChanged(int i) {
        if (api.dayTimeLight == i) return;
        lt.dayTimeLight = i;
        // Follows the engine-speed pattern with its own numbers: updater index 7 and change id
        // 107.
        lt.postAction(new IntValueUpdater(i, 7));
        lt.notifyChange(107);
    }
    /**
     * The light index becomes the flag index unchanged; nothing checks its range here.
     */
    @Override public void onLightOff(int i) { lt.setIndexedFlag(i, false); }
    @Override public void onLightOn(int i)  { lt.setIndexedFlag(i, true);  }
    /* i 为 1 或 2 时分别对应两侧转向灯, i2 > 0 表示点亮 */
    @Override public void onTurnLightStateChanged(int i, int i2) {
        // Side 2 adds 2 to i2 before passing it, so i2 of 1 reaches setRightTurnLight as 3. Side 1
        // passes i2 unchanged, and any other side is ignored.
        if (i == 1) lt.setLeftTurnLight(i2, i2 > 0);
        else if (i == 2) lt.setRightTurnLight(2 + i2, i2 > 0);
    }
    /* 2/3 与 4/5 分别点亮两侧转向灯, 其余状态熄灭当前亮着的一侧 */
    @Override public void onTurnLightStateChanged(int i) {
        // In the fallback branch only a side whose flag in api is set gets switched off, and the
        // state value itself is passed along, for example 0.
        if (i == 2 || i == 3) lt.setLeftTurnLight(i, true);
        else if (i == 4 || i == 5) lt.setRightTurnLight(i, true);
        else { if (api.leftTurnLightOn) lt.setLeftTurnLight(i, false); if (api.rightTurnLightOn) lt.setRightTurnLight(i, false); }
    }
}
