package app.instrument;

import app.audio.CallbackDispatcher;
import app.util.AppUtils;

import com.elreto.diplus.display.instrument.InstrumentLink;
import com.elreto.diplus.display.instrument.OwnCastProtocol;
import com.elreto.diplus.service.MainService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

/**
 * Connects to the own-cast port and authenticates with a signed token.
 */
public final class OwnCastConnector {
    public static OwnCastProtocol connect(MainService service, String deviceSecrets,
            BooleanSupplier canceled, CallbackDispatcher io) throws IOException, InterruptedException, ExecutionException {
        // Up to three attempts. An attempt ends early only when authorization was not ready and
        // the socket had to be dropped.
        for (int attempt = 0; attempt < 3; attempt++) {
            // Cancellation surfaces as InterruptedException.
            if (canceled.getAsBoolean()) throw new InterruptedException();
            var socket = InstrumentLink.connect(31707, 2000);
            io.accept(socket);
            socket.setSendBufferSize(16384);
            DataOutputStream stream;
            var connection = new OwnCastProtocol(
                    new DataInputStream(new BufferedInputStream(socket.getInputStream())),
                    stream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(),
                            16384)));
            var session = service.tokenStore.cache;
            var caHash = connection.readHello();
            // The token store records this instrument's id with the configured authorization,
            // then answers the token in force for the car, or the pending check for one.
            String vin = AppUtils.getVirtualVin();
            long nowSec = System.currentTimeMillis() / 1000;
            session.store(vin, caHash, deviceSecrets, nowSec);
            var dataBuffer = session.fetch(vin, false, nowSec);
            if (!dataBuffer.isDone()) {
                // Authorization is not ready yet: drop this socket, wait for it, then reconnect.
                socket.close();
                String token;
                // Polls in 250 ms steps so cancellation is noticed while waiting.
                while (true) {
                    if (canceled.getAsBoolean()) throw new InterruptedException();
                    try {
                        token = (String) dataBuffer.get(250, TimeUnit.MILLISECONDS);
                        break;
                    } catch (TimeoutException ignored) {}
                }

                // The token is not used here; the loop reconnects and reads the device id again.
                continue;
            }
            if (canceled.getAsBoolean()) throw new InterruptedException();
            var authData = Base64.getDecoder().decode((String) dataBuffer.get());
            long timestamp = System.currentTimeMillis() / 1000;
            // The payload is capped at 504 bytes.
            if (authData.length > 504) {
                throw new IOException("授权长度无效");
            }
            connection.readHello();
            // The declared length counts the 8-byte timestamp plus the token.
            connection.ack(7, Long.BYTES + authData.length, 0, 0, 0);
            stream.writeLong(timestamp);
            stream.write(authData);
            stream.flush();
            connection.ok(7, 0, 0);
            return connection;
        }
        // Reached only when all three attempts needed to reconnect.
        throw new IOException("仪表身份连续变化，请重新连接");
    }
}
