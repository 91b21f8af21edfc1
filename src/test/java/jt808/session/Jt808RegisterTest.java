package jt808.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.jt808.message.MessageHeader;
import app.util.DeviceFeatures;

import com.elreto.jt808.JTEncryptType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JT808 client registers and authenticates against a platform listener on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Jt808RegisterTest {

    static byte[] readFrame(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != 0x7E) {
            if (b < 0) throw new AssertionError("closed before a frame");
        }
        while ((b = in.read()) != 0x7E) {
            if (b < 0) throw new AssertionError("closed inside a frame");
            out.write(b);
        }
        byte[] message = Jt808Session.unframe(out.toByteArray());
        assertNotNull("frame with a good check byte", message);
        return message;
    }

    @Test(timeout = 20000)
    public void registersThenAuthenticatesWithTheGivenCode() throws Exception {
        try (ServerSocket platform = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            platform.setSoTimeout(10000);
            Jt808Session session = new Jt808Session("127.0.0.1", platform.getLocalPort(), "013912345678", "DEV0001", "A12345");
            session.client.retryIntervalMs = 0;
            session.connect();
            try (Socket terminal = platform.accept()) {
                terminal.setSoTimeout(10000);
                InputStream in = terminal.getInputStream();
                OutputStream out = terminal.getOutputStream();

                byte[] register = readFrame(in);
                MessageHeader header = new MessageHeader(register);
                assertEquals(0x0100, header.messageId);
                assertEquals("013912345678", header.terminalPhone);
                // province, city, maker[5], model[20], terminal id[7], colour, plate
                assertEquals(2 + 2 + 5 + 20 + 7 + 1 + 6, header.bodyLength);
                assertEquals("DEV0001", DeviceFeatures.readString(12 + 29, 7, register).trim());
                assertEquals("A12345", DeviceFeatures.readString(12 + 37, 6, register));

                MessageHeader reply = new MessageHeader();
                reply.messageId = 0x8100;
                reply.encryptType = JTEncryptType.None;
                reply.terminalPhone = "013912345678";
                byte[] body = {(byte) (header.serialNo >> 8), (byte) header.serialNo, 0, 'c', 'o', 'd', 'e', 0x7E};
                out.write(Jt808Session.frame(reply, body));
                out.flush();

                byte[] auth = readFrame(in);
                MessageHeader authHeader = new MessageHeader(auth);
                assertEquals(0x0102, authHeader.messageId);
                assertEquals(header.serialNo + 1, authHeader.serialNo);
                byte[] code = new byte[authHeader.bodyLength];
                System.arraycopy(auth, 12, code, 0, code.length);
                assertArrayEquals(new byte[]{'c', 'o', 'd', 'e', 0x7E}, code);
                assertTrue(session.registered);
            } finally {
                session.client.eventLoopGroup.shutdownGracefully();
            }
        }
    }
    /**
     * The terminal logs in with a kept auth code and the platform answers its 0x0102 with result;
     * check gets the session and the id of the terminal's next message.
     */
    private static void answerLogin(byte result, long heartbeatMs, BiConsumer<Jt808Session, Integer> check) throws Exception {
        try (ServerSocket platform = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            platform.setSoTimeout(10000);
            Jt808Session session = new Jt808Session("127.0.0.1", platform.getLocalPort(), "013912345678", "DEV0001", "A12345");
            session.authCode = "code";
            if (heartbeatMs > 0) session.heartbeatMs = heartbeatMs;
            session.client.retryIntervalMs = 0;
            new Thread(session).start();
            try (Socket terminal = platform.accept()) {
                terminal.setSoTimeout(10000);
                MessageHeader auth = new MessageHeader(readFrame(terminal.getInputStream()));
                assertEquals(0x0102, auth.messageId);
                MessageHeader reply = new MessageHeader();
                reply.messageId = 0x8001;
                reply.terminalPhone = "013912345678";
                byte[] body = {(byte) (auth.serialNo >> 8), (byte) auth.serialNo, 0x01, 0x02, result};
                terminal.getOutputStream().write(Jt808Session.frame(reply, body));
                check.accept(session, new MessageHeader(readFrame(terminal.getInputStream())).messageId);
            } finally {
                session.close();
            }
        }
    }

    @Test(timeout = 20000)
    public void authenticatedLinkSendsHeartbeats() throws Exception {
        answerLogin((byte) 0, 1, (session, next) -> {
            assertEquals(0x0002, (int) next);
            assertTrue(session.authenticated);
        });
    }

    /** The platform refuses a kept auth code (0x8001 fail for 0x0102): the terminal registers again for a new one. */
    @Test(timeout = 20000)
    public void refusedAuthCodeRegistersAgain() throws Exception {
        answerLogin((byte) 1, 0, (session, next) -> assertEquals(0x0100, (int) next));
    }

    /** A platform command the terminal has no handler for (0x8103 set parameters) gets a general reply 0x0001: its serial, its id, result 0. */
    @Test(timeout = 20000)
    public void platformCommandGetsAGeneralReply() throws Exception {
        try (ServerSocket platform = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            platform.setSoTimeout(10000);
            Jt808Session session = new Jt808Session("127.0.0.1", platform.getLocalPort(), "013912345678", "DEV0001", "A12345");
            session.authCode = "code";
            session.client.retryIntervalMs = 0;
            session.connect();
            try (Socket terminal = platform.accept()) {
                terminal.setSoTimeout(10000);
                InputStream in = terminal.getInputStream();
                assertEquals(0x0102, new MessageHeader(readFrame(in)).messageId);
                MessageHeader command = new MessageHeader();
                command.messageId = 0x8103;
                command.encryptType = JTEncryptType.None;
                command.terminalPhone = "013912345678";
                command.serialNo = 0x1234;
                terminal.getOutputStream().write(Jt808Session.frame(command, new byte[]{0}));
                terminal.getOutputStream().flush();

                byte[] reply = readFrame(in);
                MessageHeader replyHeader = new MessageHeader(reply);
                assertEquals(0x0001, replyHeader.messageId);
                assertEquals(5, replyHeader.bodyLength);
                byte[] body = new byte[5];
                System.arraycopy(reply, 12, body, 0, 5);
                assertArrayEquals(new byte[]{0x12, 0x34, (byte) 0x81, 0x03, 0}, body);
            } finally {
                session.client.eventLoopGroup.shutdownGracefully();
            }
        }
    }
}
