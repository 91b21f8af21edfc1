/*
 * Runs the own-cast handshake against two loopback ServerSockets, one acting as the cluster and
 * one as the authorization HTTP server. setUp points InstrumentLink and InstrumentAuthorizer at
 * these sockets, and tearDown restores the saved values. The client reads the greeting and its
 * fingerprint, fetches a token, and sends a type-7 request carrying a time and the token; the
 * cluster answers with a status. A status of 2 must raise Unauthorized, and a greeting whose
 * fingerprint is not 64 hex digits must raise Incompatible.
 */
package com.elreto.diplus.display.instrument;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.instrument.InstrumentAuthorizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The own-cast link: greeting, token request and the cluster's answer, against a cluster stand-in
 * on 127.0.0.1; the token comes from an authorization stand-in that refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnCastHandshakeTest {
    /**
     * 64 lowercase hex characters, the form that the second test shows is required.
     */
    private static final String FINGERPRINT = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    private ServerSocket cluster;
    private ServerSocket authServer;
    private String savedLocal, savedPeer, savedAuth;

    @Before
    public void setUp() throws IOException {
        // These are static and shared by other tests, so they are saved here and put back in
        // tearDown.
        savedLocal = InstrumentLink.localAddress;
        savedPeer = InstrumentLink.peerAddress;
        savedAuth = InstrumentAuthorizer.authUrl;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 picks any free port, and binding to loopback keeps the socket local; the 5 s
        // timeout makes accept throw instead of hanging the test.
        cluster = new ServerSocket(0, 1, loopback);
        cluster.setSoTimeout(5000);
        authServer = new ServerSocket(0, 1, loopback);
        authServer.setSoTimeout(5000);
        InstrumentLink.localAddress = "127.0.0.1";
        InstrumentLink.peerAddress = "127.0.0.1";
        InstrumentAuthorizer.authUrl = "http://127.0.0.1:" + authServer.getLocalPort() + "/Oc/GetInstAuth";
    }

    @After
    public void tearDown() throws IOException {
        InstrumentLink.localAddress = savedLocal;
        InstrumentLink.peerAddress = savedPeer;
        InstrumentAuthorizer.authUrl = savedAuth;
        cluster.close();
        authServer.close();
    }

    /**
     * Every header is six big-endian ints: a fixed first word, the type, the payload length and
     * three more values.
     */
    private static void header(DataOutputStream out, int type, int length, int a, int b, int c) throws IOException {
        out.writeInt(0x44494331);
        out.writeInt(type);
        out.writeInt(length);
        out.writeInt(a);
        out.writeInt(b);
        out.writeInt(c);
    }

    /** Accepts one client, greets it, reads its token request and answers with the given status. */
    private CompletableFuture<byte[]> serveCluster(String fingerprint, int status) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket client = cluster.accept()) {
                client.setSoTimeout(5000);
                DataOutputStream out = new DataOutputStream(client.getOutputStream());
                DataInputStream in = new DataInputStream(client.getInputStream());
                // greeting: type 133, version 80, then the session id and the fingerprint
                header(out, 133, 80, 0, 0, 0);
                // 16 zero bytes of session id plus 64 fingerprint bytes give the 80 bytes that the
                // header announced.
                out.write(new byte[16]);
                out.write(fingerprint.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                // The type is read only if the first word matched, because || stops early; any
                // mismatch fails the cluster side.
                if (in.readInt() != 0x44494331 || in.readInt() != 7) throw new IOException("not a token request");
                int length = in.readInt();
                in.readInt();
                in.readInt();
                in.readInt();
                in.readLong();
                // The announced length includes the 8-byte time read just above, so the token is
                // what remains: for an empty token the length is 8 and the array has 0 bytes.
                byte[] token = new byte[length - 8];
                in.readFully(token);
                // The answer uses the request type with the 0x80 bit set, 7 | 0x80 = 135, and 4
                // bytes for the status int.
                header(out, 7 | 0x80, 4, 0, 0, 0);
                out.writeInt(status);
                out.flush();
                return token;
            } catch (IOException e) {
                // Wrapping makes the future fail, so a later get throws instead of returning a
                // partial result.
                throw new RuntimeException(e);
            }
        });
    }

    /** An authorization server that refuses every request. */
    private CompletableFuture<String> serveRefusal() {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket client = authServer.accept()) {
                client.setSoTimeout(5000);
                InputStream in = client.getInputStream();
                StringBuilder request = new StringBuilder();
                int c;
                // Reads byte by byte only up to the blank line that ends the headers, because the
                // client does not close its side before reading the reply.
                while ((c = in.read()) != -1) {
                    request.append((char) c);
                    if (request.toString().endsWith("\r\n\r\n")) break;
                }
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return request.toString();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void refusedAuthorizationEndsTheHandshakeUnauthorized() throws Exception {
        CompletableFuture<byte[]> clusterSide = serveCluster(FINGERPRINT, 2);
        CompletableFuture<String> authSide = serveRefusal();

        Socket socket = InstrumentLink.connect(cluster.getLocalPort(), 2000);
        try {
            OwnCastProtocol connection = new OwnCastProtocol(
                    new DataInputStream(new BufferedInputStream(socket.getInputStream())),
                    new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())));
            String fingerprint = connection.readHello();
            assertEquals(FINGERPRINT, fingerprint);
            // The greeting is read once; a second call answers from the cache.
            assertEquals(FINGERPRINT, connection.readHello());

            String token = InstrumentAuthorizer.fetchAuthorization("LTEST000000000001", fingerprint);
            // A 403 from the authorization server comes back as an empty token, not an exception.
            assertEquals("", token);
            // The fingerprint read from the greeting is sent as the id parameter.
            assertTrue(authSide.get(5, TimeUnit.SECONDS).contains("id=" + FINGERPRINT));

            byte[] tokenBytes = token.getBytes(StandardCharsets.US_ASCII);
            // The header announces 8 bytes for the time plus the token bytes, which matches what
            // serveCluster reads. The output is buffered, so flush is needed before the cluster
            // can see anything.
            connection.ack(7, Long.BYTES + tokenBytes.length, 0, 0, 0);
            connection.output.writeLong(System.currentTimeMillis() / 1000);
            connection.output.write(tokenBytes);
            connection.output.flush();
            try {
                connection.ok(7, 0, 0);
                fail("the cluster refused the token");
            } catch (OwnCastProtocol.Unauthorized expected) {
                // status 2
            }
            // The cluster received exactly the bytes sent, here none.
            assertArrayEquals(tokenBytes, clusterSide.get(5, TimeUnit.SECONDS));
        } finally {
            socket.close();
        }
    }

    @Test
    public void greetingWithABadFingerprintIsIncompatible() throws Exception {
        char[] bad = new char[64];
        Arrays.fill(bad, 'Z');
        // The future is not kept because the client gives up before sending any request.
        serveCluster(new String(bad), 0);
        try (Socket socket = InstrumentLink.connect(cluster.getLocalPort(), 2000)) {
            OwnCastProtocol connection = new OwnCastProtocol(new DataInputStream(socket.getInputStream()),
                    new DataOutputStream(socket.getOutputStream()));
            try {
                connection.readHello();
                fail("fingerprint must be 64 hex digits");
            } catch (OwnCastProtocol.Incompatible expected) {
                // refused before any token is sent
            }
        }
    }
}
