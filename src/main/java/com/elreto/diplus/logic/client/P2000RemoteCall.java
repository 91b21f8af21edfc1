package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.host.persistent.ClickAction;
import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.host.persistent.RangeQuery;
import com.elreto.diplus.service.P2000Service;

/**
 * Mode 0 forwards a range query to a remote service. Mode 1 answers locally from the P2000Service
 * host telemetry and returns a JSON string.
 */
public final class P2000RemoteCall implements SafeRunner.ResultTask {
    public final int mode;
    public final DiplusDataService target;
    public final int operation;
    public final long first;
    public final long second;
    public final int index;

    public P2000RemoteCall(DiplusDataService target, int operation, long first, long second, int index) {
        mode = 0;
        this.target = target;
        this.operation = operation;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    /**
     * The parameter order differs from the other constructor, index before second, so overloads
     * cannot be swapped by accident.
     */
    public P2000RemoteCall(P2000Service target, int operation, long first, int index, long second) {
        mode = 1;
        this.target = target;
        this.operation = operation;
        this.first = first;
        this.index = index;
        this.second = second;
    }

    @Override
    public Object call() throws RemoteException {
        switch (mode) {
            case 0:
                DiplusDataService remote = target;
                // Argument order on the remote is operation, index, first, second.
                return remote.queryRange(operation, index, first, second);
            default:
                P2000Service service = (P2000Service) target;
                long first = this.first;
                int index = this.index;
                long second = this.second;
                String result;

                PersistentTelemetryHost telemetry = service.persistentHost.locationService;
                switch (operation) {
                    case 1:
                        result = telemetry.status();
                        break;
                    case 2:
                        result = telemetry.listSolteTecEvents(index, first);
                        break;
                    case 3:
                        result = telemetry.listChargingSessions(index, first);
                        break;
                    case 4:
                        result = telemetry.listSegments(index, first);
                        break;
                    case 5:
                        result = telemetry.listRecordsBetween(index, first, second);
                        break;
                    case 6:
                        result = telemetry.deleteGpsHistory(first);
                        break;
                    case 7:
                        result = telemetry.startCleanup(first);
                        break;
                    case 8:
                        result = telemetry.getCleanupStatus(first);
                        break;
                    case 9:
                        result = telemetry.listTrips(index, first);
                        break;
                    case 10:
                        // second selects the history kind: 1 maps to charging, 2 to trip, and
                        // anything else to all.
                        int historyType = (int) second;
                        result = telemetry.rebuildTripHistory(first,
                                historyType != 1 ? historyType != 2 ? "all" : "trip" : "charging");
                        break;
                    case 11:
                        result = telemetry.getRebuildStatus(first);
                        break;
                    case 12:
                        result = telemetry.getActiveSession();
                        break;
                    case 13:
                        result = telemetry.getSessionDetail(first);
                        break;
                    case 14:
                        result = telemetry.getSegmentDetail(first);
                        break;
                    case 15:
                        result = telemetry.getCapacityEstimate();
                        break;
                    case 16:
                        // second packs two ints. The high 32 bits go first, the low 32 bits last.
                        // For example, 0x0000000500000003 gives 5 and 3.
                        result = telemetry.getBatterySeries((int) (second >>> 32), index, first, (int) second);
                        break;
                    case 17:
                        result = telemetry.getPowerSeries((int) (second >>> 32), index, first, (int) second);
                        break;
                    case 18:
                        // runQuery falls back to "[]" here and "{}" in case 19 when the query
                        // yields nothing.
                        result = (String) telemetry.runWithTimeout("[]", new ClickAction(telemetry, first, index, 3));
                        break;
                    case 19:
                        result = "{}";
                        // A non-positive first skips the query and returns "{}".
                        if (first <= 0L) {
                            break;
                        }
                        result = (String) telemetry.runWithTimeout("{}", new RangeQuery(index, 0, first, second, telemetry));
                        break;
                    default:
                        // Unknown operations return a failure JSON instead of throwing.
                        result = "{\"success\":false,\"msg\":\"unknown operation\"}";
                        break;

                }
                return result;
        }
    }
}
