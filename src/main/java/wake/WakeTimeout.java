package wake;

/** Kind 2: the wait for a wake request's result ran out; ends it as failed if still pending. */
public final class WakeTimeout implements Runnable {
    public final WakeSession session;
    public final WakeSession.Request request;
    public final int kind;

    public WakeTimeout(WakeSession session, WakeSession.Request request, int kind) {
        this.session = session;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public final void run() {
        synchronized (session) {
            if (session.pending != request) {
                return;
            }
            session.timeout = null;
        }
        session.end(false);
    }
}
