package app.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elreto.diplus.ProgramJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host's local API lists its records as JSON arrays (port 8988: run under the test lock). */
@RunWith(RobolectricTestRunner.class)
public class TripListRouteTest {

    @Test(timeout = 120000)
    public void tripListIsAJsonArrayNotAQuotedString() throws Exception {
        // The logic host alone, as the car starts it: it starts the local API.
        com.elreto.diplus.service.P2000Service service = ProgramJoin.startHost();
        try {
            ProgramJoin.serving(service);
            jalmerio.AndroidJalmeRio store = service.persistentHost.databaseHolder;
            ProgramJoin.clearTripStore(store);
            assertEquals("200 []", ProgramJoin.get("/api/trips?limit=5"));
            // A stored trip is listed; a charging record (that store's other table) is not.
            com.elreto.diplus.db.bm.TripInfo trip = new com.elreto.diplus.db.bm.TripInfo();
            trip.setTimeEnd(1700000000000L);
            app.obbetra.ChargingLog charge = new app.obbetra.ChargingLog();
            charge.setTime(1600000000000L);
            Thread write = new Thread(() -> {
                store.database().tripDao().insert(trip);
                store.database().chargingLogDao().insert(charge);
            });
            write.start();
            write.join();
            String trips = ProgramJoin.get("/api/trips?limit=5");
            assertTrue(trips, trips.contains("1700000000000") && !trips.contains("1600000000000"));
            // The charging records are paged from their table; a trip is answered by its id.
            String chargings = ProgramJoin.get("/api/chargings?limit=5");
            assertTrue(chargings, chargings.startsWith("200 [") && chargings.contains("1600000000000"));
            String detail = ProgramJoin.get("/api/tripStatisticsDetail?tripId=1700000000000");
            assertTrue(detail, detail.startsWith("200 {") && detail.contains("1700000000000"));
            // A page of the charging records: limit=1 and before=t give the one newest record older than t.
            app.obbetra.ChargingLog later = new app.obbetra.ChargingLog();
            later.setTime(1600000001000L);
            app.obbetra.ChargingLog last = new app.obbetra.ChargingLog();
            last.setTime(1600000002000L);
            Thread more = new Thread(() -> store.database().chargingLogDao().insert(later, last));
            more.start();
            more.join();
            String page = ProgramJoin.get("/api/chargings?limit=1&before=1600000002000");
            assertTrue(page, page.contains("1600000001000") && !page.contains("1600000000000") && !page.contains("1600000002000"));
        } finally {
            service.close();
        }
    }
}
