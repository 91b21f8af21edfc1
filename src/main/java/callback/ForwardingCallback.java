/*
 * Passes every reader callback (start, data, end and error) unchanged to the wrapped delegate; the
 * overrides are final, so subclasses can add members but cannot change this forwarding.
 */
package callback;

import session.BinaryReader;

public class ForwardingCallback implements BinaryReader {

    public final BinaryReader delegate;

    public ForwardingCallback(BinaryReader delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onStart() {
        this.delegate.onStart();
    }

    @Override
    public final void onData(byte[] data) {
        this.delegate.onData(data);
    }

    @Override
    public final void onEnd() {
        this.delegate.onEnd();
    }

    @Override
    public final void onError(Throwable error) {
        this.delegate.onError(error);
    }
}
