/*
 * Decides a message body's length by delegating, and rejects identity transfer encoding with a
 * ProtocolException. Chunked and explicit lengths pass through unchanged.
 */
package transfer;

import org.apache.httpcore.HttpMessage;
import org.apache.httpcore.HttpException;
import org.apache.httpcore.ProtocolException;
import org.apache.httpcore.entity.ContentLengthStrategy;
import org.apache.httpcore.impl.entity.LaxContentLengthStrategy;

public final class IdentityLengthStrategy implements ContentLengthStrategy {

    /**
     * The lax delegate built with 0 treats a message with no length headers as having an empty
     * body.
     */
    public static final IdentityLengthStrategy IDENTITY = new IdentityLengthStrategy(new LaxContentLengthStrategy(0));
    public final ContentLengthStrategy delegate;

    public IdentityLengthStrategy(ContentLengthStrategy strategy) {
        this.delegate = strategy;
    }

    @Override
    public final long determineLength(HttpMessage message) throws HttpException {

        long len = delegate.determineLength(message);
        // -1 stands for identity transfer encoding
        if (len == -1L) {
            throw new ProtocolException("Identity transfer encoding cannot be used");
        }
        return len;
    }

}
