/*
 * Walks ISO base media boxes from the channel's current position and returns the body of the first
 * 'uuid' box, without its 16-byte extended type. Other boxes are skipped by moving the channel
 * position past them. A truncated header, a size smaller than its header or a body that does not
 * fit returns null.
 */
package com.elreto.media;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import app.util.DeviceFeatures;

public final class Mp4BoxReader {

    public static Payload readUuidBox(final FileChannel channel) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8);

        while (DeviceFeatures.readFully(channel, header)) {
            // box header: unsigned 32-bit big-endian size followed by the 4-byte box type
            var size = header.getInt() & 0xffffffffL;
            var type = header.getInt();
            ((Buffer) header).clear();
            int headerLen = 8;
            if (size == 1) {
                // a size of 1 means a 64-bit size follows the type
                if (!DeviceFeatures.readFully(channel, header)) return null;
                size = header.getLong();
                ((Buffer) header).clear();
                headerLen = 16;
            }

            // A size smaller than its header, which includes 0, ends the scan with null.
            if (size < headerLen) {
                return null;
            }

            // 'uuid'
            if (0x75756964 != type) {
                channel.position(channel.position() + size - headerLen);
                continue;
            }
            // The body excludes the header and the 16-byte extended type, so a 40-byte box with an
            // 8-byte header gives 16 bytes; the body must fit an int for ByteBuffer.allocate.
            long bodyLen = size - headerLen - 16;
            if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE) {
                break;
            }
            // skip the 16-byte extended type, then read the rest of the box
            if (DeviceFeatures.readFully(channel, ByteBuffer.allocate(16))) {
                // This is checked before allocating, so a size larger than the rest of the file
                // fails without a large allocation.
                if (bodyLen > channel.size() - channel.position()) {
                    break;
                }
                var buf = ByteBuffer.allocate((int) bodyLen);
                if (DeviceFeatures.readFully(channel, buf)) {
                    var payload = new Payload();
                    payload.data = buf;
                    return payload;
                }
            }
            break;
        }
        return null;
    }


    public static final class Payload {
        public ByteBuffer data;
    }
}
