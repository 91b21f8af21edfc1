/*
 * Starts the real local HTTP server on a free loopback port and calls /api routes over
 * HttpURLConnection. The static HttpRuntimeHolder.current is set before the start with a token
 * supplier returning secret. stop shuts the server down and clears that field after each test.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.http.server.HttpRuntimeHolder;
import app.http.server.StartListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local API server on 127.0.0.1: routes under /api answer only with the configured token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiRouteTest {
    private AndroidServerConfig config;

    /**
     * Returns only the status code. The 5 s timeouts keep a stuck server from hanging the test,
     * and the connection is dropped either way.
     */
    private static int get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @After
    public void stop() {
        if (config != null && config.http != null) {
            config.http.shutdown(1, TimeUnit.SECONDS);
        }
        // Cleared so that the static runtime does not carry over into later tests.
        HttpRuntimeHolder.current = null;
    }

    @Test(timeout = 30000)
    public void apiRouteRefusesWithoutTheToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpRuntimeHolder.current = new HttpRuntimeHolder.Runtime(this, null, () -> "secret",
                new File(context.getCacheDir(), "http"));
        AndroidServerConfig.AndroidConfigBuilder builder = new AndroidServerConfig.AndroidConfigBuilder(context);
        // Port 0 lets the system pick a free port, which is read back through
        // config.http.getLocalPort.
        builder.port = 0;
        builder.timeout = 5000;
        StartListener listener = new StartListener();
        builder.listener = listener;
        config = new AndroidServerConfig(builder);
        Thread starter = new Thread(new ServerStarter(config));
        starter.start();
        // Waits for the start signal in 20 ms steps, idling the main looper in between so that any
        // work the startup posts there can run.
        while (!listener.startedLatch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(listener.getError());
        assertTrue(config.started);
        String base = "http://127.0.0.1:" + config.http.getLocalPort();

        // Both a missing auth parameter and a wrong one get 401.
        assertEquals(401, get(base + "/api/getConf?key=x"));
        assertEquals(401, get(base + "/api/getConf?key=x&auth=wrong"));
        // with the token the check lets the request through to the route
        assertNotEquals(401, get(base + "/api/getConf?key=x&auth=secret"));
        // With the token, an unknown route reaches routing and gets 404.
        assertEquals(404, get(base + "/api/noSuchRoute?auth=secret"));
    }
}
