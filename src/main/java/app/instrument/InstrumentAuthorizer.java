/*
 * Owns a single-thread executor for background authorization work and an AuthManager over the
 * "instrument_authorization" preferences. fetchAuthorization does one bounded HTTP GET and returns
 * a token only if it verifies, or "" otherwise. refresh passes the current VIN and time in seconds
 * to AuthManager. close calls shutdownNow, which interrupts a running fetch.
 */
package app.instrument;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import app.byd.BydTaskRunner;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class InstrumentAuthorizer implements AutoCloseable {

  /**
   * The authorization server. Runs and tests off the car point it at a stand-in on 127.0.0.1
   * (system property diplus.instrument.auth, or this field).
   */
  public static volatile String authUrl = System.getProperty("diplus.instrument.auth",
      "http://instrument-auth.example/Oc/GetInstAuth");

  public final AuthManager authManager;

  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  public InstrumentAuthorizer(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("instrument_authorization", Context.MODE_PRIVATE);
    authManager = new AuthManager(new PreferenceAuthStore(prefs), new BydTaskRunner(25), executor);
  }

  public static String fetchAuthorization(String vin, String instrumentId) throws IOException {
    // The VIN is URL-encoded. The id is appended as given: ids reaching here from AuthManager are
    // 64 hex chars, which need no encoding.
    String url = authUrl + "?vin=" + URLEncoder.encode(vin, "UTF-8") + "&id=" + instrumentId;
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(10000);
      // With redirects off, any 3xx is a non-200 status and yields "".
      connection.setInstanceFollowRedirects(false);
      connection.setUseCaches(false);

      // A 15-second budget covers the whole response, starting before the status line is read.
      long deadlineAt = SystemClock.elapsedRealtime() + 15000L;
      int status = connection.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        Log.w("InstrumentAuth", "授权响应状态: " + status);
        return "";
      }

      byte[] payload;
      try (InputStream input = connection.getInputStream();
           ByteArrayOutputStream output = new ByteArrayOutputStream(512)) {
        byte[] buffer = new byte[256];
        while (true) {
          long remainingMillis = deadlineAt - SystemClock.elapsedRealtime();
          if (remainingMillis <= 0L) throw new IOException("仪表授权请求超时");
          // Each read waits at most 10 seconds, or less if the overall budget is nearer its end.
          connection.setReadTimeout((int) Math.min(10000L, remainingMillis));
          int read = input.read(buffer);
          if (read == -1) break;
          // An oversized response gives "" rather than a truncated token.
          if (output.size() + read > AuthManager.MAX_PAYLOAD_BYTES) return "";
          output.write(buffer, 0, read);
        }
        payload = output.toByteArray();
      }

      String authorization = new String(payload, StandardCharsets.US_ASCII);
      // Checked against wall-clock seconds here. AuthManager checks the token again against its
      // own nowSec.
      boolean accepted = AuthManager.verifiedExpiry(authorization, instrumentId) > System.currentTimeMillis() / 1000L;
      Log.i("InstrumentAuth", accepted ? "已取得授权，待仪表验签" : "未取得有效授权");
      return accepted ? authorization : "";
    } finally {
      connection.disconnect();
    }
  }

  public void refresh() {
    authManager.refresh(AppUtils.getVirtualVin(), System.currentTimeMillis() / 1000L);
  }

  @Override public void close() {
    executor.shutdownNow();
  }
}
