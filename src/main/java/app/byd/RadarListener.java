/*
 * Forwards parking radar distance changes into the shared LT data. Radar ids are 1-based and map
 * to array index radar - 1, so id 0 or an id past the array length throws. A change is detected
 * against the API snapshot, stored in the LT array, posted as a ConsumerCall, and notified with id
 * radar + 39; for example, radar 1 notifies 40.
 */
package app.byd;

import android.hardware.bydauto.radar.AbsBYDAutoRadarListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class RadarListener extends AbsBYDAutoRadarListener {
    public final DiplusBYDDataByApi dataByApi;
    public final DiplusBYDDataLT dataLt;

    public RadarListener(DiplusBYDDataByApi byApi, DiplusBYDDataLT lt) {
        dataByApi = byApi;
        dataLt = lt;
    }

    @Override
    public final void onRadarObstacleDistanceChanged(int radar, int distance) {
        int index = radar - 1;
        if (this.dataByApi.radarDistances[index] != distance) {
            DiplusBYDDataLT lt = this.dataLt;
            lt.radarDistances[index] = distance;
            lt.postAction(new ConsumerCall(radar, distance, 1));
            lt.notifyChange(radar + 39);
        }
    }
}
