package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The ADB client against a small adbd stand-in on 127.0.0.1 that speaks the wire protocol. */
@RunWith(RobolectricTestRunner.class)
public class AdbConnectionTest {

    static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    @Test
    public void authenticatesOpensAShellAndReadsItsOutput() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        AtomicReference<Throwable> serverError = new AtomicReference<>();
        AtomicReference<String> opened = new AtomicReference<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10_000);
            Thread daemon = new Thread(() -> {
                try (Socket peer = server.accept()) {
                    peer.setSoTimeout(10_000);
                    InputStream in = peer.getInputStream();
                    OutputStream out = peer.getOutputStream();
                    AdbMessages.Message cnxn = AdbMessages.read(in);
                    assertEquals(AdbMessages.CMD_CNXN, cnxn.command);
                    byte[] token = new byte[20];
                    new java.util.Random(7).nextBytes(token);
                    out.write(AdbMessages.build(AdbMessages.CMD_AUTH, AdbMessages.AUTH_TOKEN, 0, token));
                    AdbMessages.Message auth = AdbMessages.read(in);
                    assertEquals(AdbMessages.AUTH_SIGNATURE, auth.arg0);
                    Signature verifier = Signature.getInstance("NONEwithRSA");
                    verifier.initVerify(pair.getPublic());
                    verifier.update(SHA1_PREFIX);
                    verifier.update(token);
                    if (!verifier.verify(auth.payload)) throw new AssertionError("bad token signature");
                    out.write(AdbMessages.build(AdbMessages.CMD_CNXN, AdbMessages.VERSION, 4096, "device::\0".getBytes(StandardCharsets.US_ASCII)));
                    AdbMessages.Message open = AdbMessages.read(in);
                    assertEquals(AdbMessages.CMD_OPEN, open.command);
                    opened.set(new String(open.payload, StandardCharsets.UTF_8));
                    out.write(AdbMessages.build(AdbMessages.CMD_OKAY, 77, open.arg0, null));
                    out.write(AdbMessages.build(AdbMessages.CMD_WRTE, 77, open.arg0, "hi\n".getBytes(StandardCharsets.UTF_8)));
                    AdbMessages.Message ack = AdbMessages.read(in);
                    assertEquals(AdbMessages.CMD_OKAY, ack.command);
                    out.write(AdbMessages.build(AdbMessages.CMD_CLSE, 77, open.arg0, null));
                    out.flush();
                    Thread.sleep(200);
                } catch (Throwable t) {
                    serverError.set(t);
                }
            });
            daemon.start();

            Socket socket = new Socket("127.0.0.1", server.getLocalPort());
            AdbConnection connection = new AdbConnection();
            connection.keyPair = pair;
            connection.socket = socket;
            connection.inputStream = socket.getInputStream();
            connection.outputStream = socket.getOutputStream();
            assertTrue(connection.connect(5, TimeUnit.SECONDS));
            assertTrue(connection.isConnected());
            StringBuilder output = new StringBuilder();
            try (AdbStream stream = connection.open("shell:echo hi")) {
                try {
                    while (!stream.closed) output.append(new String(stream.read(), StandardCharsets.UTF_8));
                } catch (java.io.IOException endOfStream) {
                    // the device closed the stream
                }
            }
            connection.close();
            daemon.join(10_000);
            if (serverError.get() != null) throw new AssertionError(serverError.get());
            assertEquals("shell:echo hi\0", opened.get());
            assertEquals("hi\n", output.toString());
            assertFalse(connection.isConnected());
        }
    }

    @Test
    public void aDeviceAskingForTlsIsRefused() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10_000);
            Thread daemon = new Thread(() -> {
                try (Socket peer = server.accept()) {
                    AdbMessages.read(peer.getInputStream());
                    peer.getOutputStream().write(AdbMessages.build(AdbMessages.CMD_STLS, 0x01000000, 0, null));
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            });
            daemon.start();
            Socket socket = new Socket("127.0.0.1", server.getLocalPort());
            AdbConnection connection = new AdbConnection();
            connection.keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            connection.socket = socket;
            connection.inputStream = socket.getInputStream();
            connection.outputStream = socket.getOutputStream();
            try {
                connection.connect(5, TimeUnit.SECONDS);
                throw new AssertionError("TLS request accepted");
            } catch (java.io.IOException expected) {
                assertTrue(expected.getMessage().contains("TLS"));
            } finally {
                socket.close();
                daemon.join(5_000);
            }
        }
    }

    @Test
    public void publicKeyPayloadCarriesTheMontgomeryConstants() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
        String text = new String(AdbConnection.publicKeyPayload(key), StandardCharsets.US_ASCII);
        assertTrue(text.endsWith(" diplus@android\0"));
        byte[] raw = android.util.Base64.decode(text.substring(0, text.indexOf(' ')), android.util.Base64.DEFAULT);
        ByteBuffer words = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(64, words.getInt());
        int n0inv = words.getInt();
        int n0 = words.getInt();
        assertEquals(-1, n0inv * n0);
        assertEquals(4 + 4 + 64 * 4 * 2 + 4, raw.length);
        assertEquals(65537, ByteBuffer.wrap(raw, raw.length - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    /** adbd may send a short command's output and its close at once, before the shell reads: nothing is lost. */
    @Test
    public void outputThatArrivesWithTheCloseIsStillRead() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10_000);
            Thread daemon = new Thread(() -> {
                try (Socket peer = server.accept()) {
                    InputStream in = peer.getInputStream();
                    AdbMessages.read(in);
                    peer.getOutputStream().write(AdbMessages.build(AdbMessages.CMD_CNXN, AdbMessages.VERSION, 4096, "device::\0".getBytes(StandardCharsets.US_ASCII)));
                    int local = AdbMessages.read(in).arg0;
                    java.io.ByteArrayOutputStream burst = new java.io.ByteArrayOutputStream();
                    burst.write(AdbMessages.build(AdbMessages.CMD_OKAY, 77, local, null));
                    burst.write(AdbMessages.build(AdbMessages.CMD_WRTE, 77, local, "hi\n".getBytes(StandardCharsets.UTF_8)));
                    burst.write(AdbMessages.build(AdbMessages.CMD_CLSE, 77, local, null));
                    peer.getOutputStream().write(burst.toByteArray());
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }
            });
            daemon.start();
            Socket socket = new Socket("127.0.0.1", server.getLocalPort());
            AdbConnection connection = new AdbConnection();
            connection.socket = socket;
            connection.inputStream = socket.getInputStream();
            connection.outputStream = socket.getOutputStream();
            assertTrue(connection.connect(5, TimeUnit.SECONDS));
            StringBuilder output = new StringBuilder();
            // as AdbHelper.runShell reads: until the stream is closed
            try (AdbStream stream = connection.open("shell:echo hi")) {
                Thread.sleep(300);
                while (!stream.closed) output.append(new String(stream.read(), StandardCharsets.UTF_8));
            } catch (java.io.IOException endOfStream) {
                // the device closed the stream
            }
            connection.close();
            daemon.join(5_000);
            assertEquals("hi\n", output.toString());
        }
    }
}
