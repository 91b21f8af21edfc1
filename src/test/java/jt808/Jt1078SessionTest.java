package jt808;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;

import com.elreto.jt1078.JTRTAVCodeType;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A key frame larger than one packet goes to a 127.0.0.1 media listener as JT1078 packets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Jt1078SessionTest {

    /** Connects the session to the listener and waits for its channel. */
    static Socket connect(ServerSocket media, Jt1078Session session) throws Exception {
        media.setSoTimeout(10000);
        session.channel.output.retryIntervalMs = 0;
        session.connect();
        Socket socket = media.accept();
        long deadline = System.currentTimeMillis() + 10000;
        while (session.channel.output.channel == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return socket;
    }

    @Test(timeout = 20000)
    public void keyFrameIsCutIntoNumberedFragments() throws Exception {
        try (ServerSocket media = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Jt1078Session session = new Jt1078Session("127.0.0.1", media.getLocalPort(), "013912345678", 2);
            try (Socket socket = connect(media, session)) {
                byte[] frame = new byte[2000];
                for (int i = 0; i < frame.length; i++) frame[i] = (byte) i;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, frame.length, 40_000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                session.packetize(info, JTRTAVCodeType.H264, frame, 0, frame.length, 0);

                DataInputStream in = new DataInputStream(socket.getInputStream());
                int[] sizes = {950, 950, 100};
                int[] fragments = {1, 3, 2};
                int offset = 0;
                for (int p = 0; p < 3; p++) {
                    byte[] header = new byte[30];
                    in.readFully(header);
                    assertEquals(0x30, header[0]);
                    assertEquals(0x64, header[3]);
                    assertEquals("marker only on the last packet", p == 2, (header[5] & 0x80) != 0);
                    assertEquals(98, header[5] & 0x7F);
                    assertEquals(p, ((header[6] & 0xFF) << 8) | (header[7] & 0xFF));
                    assertEquals(0x01, header[8]);
                    assertEquals(0x78, header[13]);
                    assertEquals(2, header[14]);
                    assertEquals("I frame", 0, (header[15] & 0xF0) >> 4);
                    assertEquals(fragments[p], header[15] & 0x0F);
                    assertEquals(40, header[23]);
                    int length = ((header[28] & 0xFF) << 8) | (header[29] & 0xFF);
                    assertEquals(sizes[p], length);
                    byte[] body = new byte[length];
                    in.readFully(body);
                    assertEquals((byte) offset, body[0]);
                    offset += length;
                }
            } finally {
                session.close();
            }
        }
    }

    @Test(timeout = 20000)
    public void videoAfterAudioCarriesItsOwnLength() throws Exception {
        try (ServerSocket media = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Jt1078Session session = new Jt1078Session("127.0.0.1", media.getLocalPort(), "013912345678", 2);
            try (Socket socket = connect(media, session)) {
                // A P frame of 200 bytes, an audio frame of 100, then a P frame of 100.
                int[][] frames = {{200, 0}, {100, 1}, {100, 0}};
                for (int[] f : frames) {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    info.set(0, f[0], 40_000L, 0);
                    session.packetize(info, f[1] == 1 ? JTRTAVCodeType.AAC : JTRTAVCodeType.H264, new byte[f[0]], 0, f[0], f[1]);
                }
                DataInputStream in = new DataInputStream(socket.getInputStream());
                for (int[] f : frames) {
                    byte[] header = new byte[f[1] == 1 ? 26 : 30];
                    in.readFully(header);
                    int at = header.length - 2;
                    assertEquals(f[0], ((header[at] & 0xFF) << 8) | (header[at + 1] & 0xFF));
                    in.readFully(new byte[f[0]]);
                }
            } finally {
                session.close();
            }
        }
    }

    @Test(timeout = 20000)
    public void linkStartToldAfterTheFirstPacketKeepsTheNumbering() throws Exception {
        // Netty hands the channel over before it tells the link's start (onStart): a frame sent in
        // between keeps its number and the next one follows it.
        try (ServerSocket media = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Jt1078Session session = new Jt1078Session("127.0.0.1", media.getLocalPort(), "013912345678", 2);
            try (Socket socket = connect(media, session)) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, 10, 40_000L, 0);
                session.packetize(info, JTRTAVCodeType.H264, new byte[10], 0, 10, 0);
                session.onStart();
                session.packetize(info, JTRTAVCodeType.H264, new byte[10], 0, 10, 0);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                for (int p = 0; p < 2; p++) {
                    byte[] header = new byte[30];
                    in.readFully(header);
                    assertEquals(p, ((header[6] & 0xFF) << 8) | (header[7] & 0xFF));
                    in.readFully(new byte[10]);
                }
            } finally {
                session.close();
            }
        }
    }
}
