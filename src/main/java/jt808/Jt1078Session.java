package jt808;

import android.media.MediaCodec;

import app.protocol.VideoFrameHeader;
import app.util.DeviceFeatures;

import com.elreto.jt1078.JTRTAVCodeType;

import connection.ConnectionCallback;
import jt808.session.SessionHandle;
import net.NettyClient;
import session.BinaryReader;

/**
 * One JT1078 real-time audio/video upload the platform asked for (0x9101): a TCP link to the
 * media server given in the request, on which each encoded frame goes out as JT1078 packets
 * (30-byte header for video, 26 for audio, body of at most 950 bytes).
 */
public final class Jt1078Session implements SessionHandle, BinaryReader, ConnectionCallback {
    public static final int MAX_BODY = 950;

    public final Channel channel;
    public byte[] payloadBuffer = new byte[1024];

    public Jt1078Session(String host, int port, String simNumber, int logicalChannel) {
        channel = new Channel(simNumber, logicalChannel);
        channel.output = new NettyClient(this, host, port, simNumber, this);
    }

    public boolean connect() {
        return channel.output.connect();
    }

    @Override
    public void close() {
        NettyClient output = channel.output;
        if (output.channel != null) {
            output.channel.close();
        }
        if (output.eventLoopGroup != null) {
            output.eventLoopGroup.shutdownGracefully();
        }
    }

    /**
     * Video frames (dataType 0) are sent as I (0) or P (1) frames by the key-frame flag; audio
     * (dataType 1) as data type 3.
     */
    @Override
    public void packetize(MediaCodec.BufferInfo info, JTRTAVCodeType codeType, byte[] data, int offset, int length, int dataType) {
        boolean key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        byte type = dataType == 1 ? (byte) 3 : key ? (byte) 0 : (byte) 1;
        channel.sendFrame(info.presentationTimeUs / 1000L, codeType, type, data, offset, length);
    }

    /** The media link of one logical channel: its packet header, sequence and frame times. */
    public static final class Channel {
        public final VideoFrameHeader header = new VideoFrameHeader();
        public NettyClient output;
        public long lastMs;
        public long lastKeyMs;
        public int seq;

        public Channel(String simNumber, int logicalChannel) {
            header.phoneNumber = simNumber;
            System.arraycopy(DeviceFeatures.toBcd(12, simNumber), 0, header.header, 8, 6);
            header.header[14] = (byte) logicalChannel;
        }

        /**
         * The header for the next packet: marker bit on the last packet of a frame, payload type,
         * data type (high nibble of byte 15) and fragment type (low nibble: 0 whole, 1 first,
         * 2 last, 3 middle).
         */
        public VideoFrameHeader buildHeader(boolean last, JTRTAVCodeType codeType, int size, byte dataType, byte fragmentType) {
            header.setCodecType(codeType);
            header.header[5] = (byte) ((header.header[5] & 0x7F) | (last ? 0x80 : 0));
            header.setChannel(dataType);
            header.header[15] = (byte) ((header.header[15] & 0xF0) | (fragmentType & 15));
            return header;
        }

        public synchronized void sendFrame(long timeMs, JTRTAVCodeType codeType, byte dataType, byte[] data, int offset, int length) {
            if (dataType == 0) {
                lastKeyMs = timeMs;
            }
            int sinceKey = (int) Math.min(65535L, Math.max(0L, timeMs - lastKeyMs));
            int sinceLast = (int) Math.min(65535L, Math.max(0L, timeMs - lastMs));
            lastMs = timeMs;
            int sent = 0;
            do {
                int chunk = Math.min(MAX_BODY, length - sent);
                boolean last = sent + chunk >= length;
                byte fragment = length <= MAX_BODY ? (byte) 0 : sent == 0 ? (byte) 1 : last ? (byte) 2 : (byte) 3;
                VideoFrameHeader h = buildHeader(last, codeType, chunk, dataType, fragment);
                DeviceFeatures.writeShort(seq, h.header, 6);
                h.sequence = seq;
                seq = (seq + 1) & 0xFFFF;
                if (h.channel < 4) {
                    DeviceFeatures.writeLong(timeMs, h.header, 16);
                    h.timestamp = timeMs;
                }
                if (h.channel < 3) {
                    DeviceFeatures.writeShort(sinceKey, h.header, 24);
                    h.frameIndex = sinceKey;
                    DeviceFeatures.writeShort(sinceLast, h.header, 26);
                    h.packetIndex = sinceLast;
                }
                h.setMaxSize(chunk);
                byte[] packet = new byte[h.getPayloadSize() + chunk];
                System.arraycopy(h.header, 0, packet, 0, h.getPayloadSize());
                System.arraycopy(data, offset + sent, packet, h.getPayloadSize(), chunk);
                output.send(packet);
                sent += chunk;
            } while (sent < length);
        }
    }

    @Override
    public void onStateChanged() {
        android.util.Log.d("diplus", "JT1078 link state " + channel.output.state);
    }

    @Override
    public void onStart() {
    }

    /**
     * Each link numbers its packets from 0. The count restarts before the attempt: the channel is
     * handed over (and frames go out on it) before the link's start is told, so a reset there
     * renumbered the packets already sent.
     */
    @Override
    public void onConnecting() {
        channel.seq = 0;
    }

    /** The media server sends nothing the terminal acts on. */
    @Override
    public void onData(byte[] data) {
        android.util.Log.d("diplus", "JT1078 server sent " + data.length + " bytes");
    }

    @Override
    public void onEnd() {
        channel.lastMs = 0;
    }

    @Override
    public void onError(Throwable error) {
        android.util.Log.e("diplus", "JT1078", error);
    }
}
