package app.http.server;

import static org.junit.Assert.assertEquals;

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
        ProgramJoin.power(1);
        com.elreto.diplus.service.P2000Service service = org.robolectric.Robolectric
                .buildService(com.elreto.diplus.service.SignedLogicHostService.class).create().get().hostService;
        try {
            ProgramJoin.waitFor(() -> ProgramJoin.get("/api/trips").startsWith("200"));
            assertEquals("200 []", ProgramJoin.get("/api/trips?limit=5"));
        } finally {
            service.close();
        }
    }
}
