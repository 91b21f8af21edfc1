/*
 * Forwards two instrument callbacks into the shared data, each only when the new value differs
 * from the one held in the API-side data. A front fog light indicator state of 1 counts as a
 * fault, and any other state clears it. External charging power goes to setScale on the LT data.
 */
package app.byd;

import android.hardware.bydauto.instrument.AbsBYDAutoInstrumentListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class InstrumentListener extends AbsBYDAutoInstrumentListener {
    public final DiplusBYDDataByApi dataByApi;
    public final DiplusBYDDataLT dataLt;

    public InstrumentListener(DiplusBYDDataByApi byApi, DiplusBYDDataLT lt) {
        dataByApi = byApi;
        dataLt = lt;
    }

    @Override
    public final void on2in1FaultFrontFogLightIndicatorChanged(int state) {
        boolean fault = state == 1;
        DiplusBYDDataByApi byApi = dataByApi;
        if (byApi.frontFogLightFault != fault) {
            byApi.updateFlag(6, fault);
        }
    }

    @Override
    public final void onExternalChargingPowerChanged(double d) {
        if (dataByApi.externalChargingPower != d)
            dataLt.setScale(d);
    }
}
