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
            ProgramJoin.waitFor(() -> get("/api/trips").startsWith("200"));
            assertEquals("200 []", get("/api/trips?limit=5"));
        } finally {
            service.close();
        }
    }

    private static String get(String path) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:" + HttpServerController.PORT + path).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            java.io.InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return code + " " + (in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
