package jt808.session;

/**
 * A platform-requested media session that encoders feed: what it is handed is cut into JT1078
 * packets and sent on the session's link.
 */
public interface SessionHandle extends Packetizer {
    /** Ends the session and closes its link. */
    void close();
}
