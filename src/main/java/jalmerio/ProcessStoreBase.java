package jalmerio;

import app.obbetra.AlarmLog;
import app.obbetra.ChargingLog;

import java.util.ArrayList;
import java.util.List;

/** The trip, charging and alarm store that the host's trip tracking writes to. */
public interface ProcessStoreBase {
    ChargingLog loadState();

    List queryTrips(int aScope, long trip);

    void insertTrip(AlarmLog alarm);

    void updateTrip(ChargingLog charging);

    void insertTrips(ArrayList trips);

    void updateTrips(ArrayList trips);

    void saveState(ChargingLog state);
}
