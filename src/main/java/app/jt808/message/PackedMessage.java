/*
 * Pairs a message header with its body byte list. Both references are fixed at construction and
 * stored without copying.
 */
package app.jt808.message;

import com.elreto.jt808.MyBytesList;

public final class PackedMessage {
    public final MessageHeader header;
    public final MyBytesList body;

    public PackedMessage(MessageHeader header, MyBytesList body) {
        this.header = header;
        this.body = body;
    }

}
