package stream;

import java.util.function.IntConsumer;

import jt808.session.Jt808Session;

/**
 * Closes a stream sent over a JT808 session: the media is released, every write still queued on
 * the session's link is waited for, and then consumer hears 0 (BackgroundTask kind 4).
 */
public final class StreamCloser {
    public final Jt808Session owner;
    public final IntConsumer consumer;

    public StreamCloser(Jt808Session owner, IntConsumer consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }
}
