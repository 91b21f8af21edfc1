/*
 * Common base for message bodies that decode from and encode to byte arrays. The byte-array
 * constructors call the abstract parse at once, so a subclass's parse runs before that subclass's
 * constructor body and field initializers.
 */
package app.jt808.message;

import java.io.UnsupportedEncodingException;

public abstract class MessageBase {
    public int msgId;
    /**
     * -1 means not measured; LocationReport then re-encodes a part to learn its size.
     */
    public int size = -1;

    public MessageBase(int msgId) {
        this.msgId = msgId;
    }

    public MessageBase(byte[] msg) throws UnsupportedEncodingException {
        this.parse(0, -1, msg);
    }

    public MessageBase(byte[] msg, int offset) throws UnsupportedEncodingException {
        this.parse(offset, -1, msg);
    }

    /**
     * The third argument is not used; this constructor always passes packageSize 28.
     */
    public MessageBase(byte[] msg, int offset, int ignored) throws UnsupportedEncodingException {
        this.parse(offset, 28, msg);
    }

    public abstract void parse(int offset, int packageSize, byte[] msg)
            throws UnsupportedEncodingException;
}
