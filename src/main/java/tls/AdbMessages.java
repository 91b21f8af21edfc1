/*
 * Builds and parses ADB messages. AdbConnection.send writes the arrays that build makes, and the
 * handshake and the reader loop both take their messages from read. Each message is a fixed
 * 24-byte header followed by the payload, all integers little-endian.
 */
package tls;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** ADB wire messages: a 24-byte little-endian header (command, arg0, arg1, length, checksum, magic) and the payload. */
public final class AdbMessages {
    public static final int CMD_CNXN = 0x4e584e43;
    public static final int CMD_AUTH = 0x48545541;
    public static final int CMD_OPEN = 0x4e45504f;
    public static final int CMD_OKAY = 0x59414b4f;
    public static final int CMD_CLSE = 0x45534c43;
    public static final int CMD_WRTE = 0x45545257;
    public static final int CMD_STLS = 0x534c5453;

    /**
     * VERSION goes in arg0 of the host's CNXN and MAX_PAYLOAD in its arg1; read also refuses any
     * payload larger than MAX_PAYLOAD.
     */
    public static final int VERSION = 0x01000001;
    public static final int MAX_PAYLOAD = 1024 * 1024;

    /**
     * Values of arg0 in AUTH messages.
     */
    public static final int AUTH_TOKEN = 1;
    public static final int AUTH_SIGNATURE = 2;
    public static final int AUTH_RSAPUBLICKEY = 3;

    /** The payload of the host's CNXN: the system identity "host::". */
    public static final byte[] CONNECT_PAYLOAD = "host::\0".getBytes(StandardCharsets.US_ASCII);

    private AdbMessages() {
    }

    /** Sum of the payload's bytes, as adbd checks it for old protocol versions. */
    public static int checksum(byte[] payload) {
        int sum = 0;
        if (payload != null) {
            // The mask makes each byte unsigned: {0xff, 0x01} sums to 255 + 1 = 256. A null
            // payload gives 0.
            for (byte b : payload) sum += b & 0xff;
        }
        return sum;
    }

    public static byte[] build(int command, int arg0, int arg1, byte[] payload) {
        // A null payload gives a 24-byte message that is only the header.
        int length = payload == null ? 0 : payload.length;
        ByteBuffer buffer = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(command);
        buffer.putInt(arg0);
        buffer.putInt(arg1);
        buffer.putInt(length);
        buffer.putInt(checksum(payload));
        // The magic is the bitwise complement of the command; read checks it the same way.
        buffer.putInt(~command);
        if (length > 0) buffer.put(payload);
        return buffer.array();
    }

    /** One message as read from the wire. */
    public static final class Message {
        public final int command;
        public final int arg0;
        public final int arg1;
        public final byte[] payload;

        public Message(int command, int arg0, int arg1, byte[] payload) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.payload = payload;
        }
    }

    /** Reads one message; a bad magic or an oversized payload is an IOException. */
    public static Message read(InputStream in) throws IOException {
        byte[] header = new byte[24];
        readFully(in, header);
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int command = buffer.getInt();
        int arg0 = buffer.getInt();
        int arg1 = buffer.getInt();
        int length = buffer.getInt();
        // The checksum is read past and not verified.
        buffer.getInt();
        int magic = buffer.getInt();
        if (magic != ~command) throw new IOException("bad ADB message magic");
        // A negative or oversized length is refused before any array is allocated, so a corrupt
        // header cannot ask for a huge buffer.
        if (length < 0 || length > MAX_PAYLOAD) throw new IOException("bad ADB payload length " + length);
        byte[] payload = new byte[length];
        readFully(in, payload);
        return new Message(command, arg0, arg1, payload);
    }

    /**
     * Loops because read may return fewer bytes than asked. End of stream gives an EOFException,
     * an IOException, which ends the connection's reader loop.
     */
    static void readFully(InputStream in, byte[] out) throws IOException {
        int offset = 0;
        while (offset < out.length) {
            int n = in.read(out, offset, out.length - offset);
            if (n < 0) throw new EOFException();
            offset += n;
        }
    }
}
