/*
 * Holds socket options in final fields. The constructor sets timeout, address reuse, linger,
 * keep-alive and no-delay, while the send and receive buffer sizes and the backlog are always 0.
 * DEFAULT fixes one set of these, and clone and toString copy or print them.
 */
package net.jalvovia.config;

public final class SocketConfig implements Cloneable {
    public static final SocketConfig DEFAULT;
    public final int backlogSize;
    public final int rcvBufSize;
    public final int sndBufSize;
    public final boolean soKeepAlive;
    public final int soLinger;
    public final boolean soReuseAddress;
    public final int soTimeout;
    public final boolean tcpNoDelay;

    static {
        // The arguments follow the constructor's order, which differs from the field order.
        // DEFAULT has timeout 0, no address reuse, linger -1, no keep-alive and tcpNoDelay on.
        DEFAULT = new SocketConfig(0, false, -1, false, true);
    }
    
    public SocketConfig(int soTimeout, boolean soReuseAddress, int soLinger,boolean soKeepAlive, boolean tcpNoDelay) {
        this.soTimeout = soTimeout;
        this.soReuseAddress = soReuseAddress;
        this.soLinger = soLinger;
        this.soKeepAlive = soKeepAlive;
        this.tcpNoDelay = tcpNoDelay;
        // No constructor parameter sets these three fields, so every instance has them at 0.
        this.sndBufSize = 0;
        this.rcvBufSize = 0;
        this.backlogSize = 0;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (SocketConfig) super.clone();
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[soTimeout=");
        builder.append(this.soTimeout);
        builder.append(", soReuseAddress=");
        builder.append(this.soReuseAddress);
        builder.append(", soLinger=");
        builder.append(this.soLinger);
        builder.append(", soKeepAlive=");
        builder.append(this.soKeepAlive);
        builder.append(", tcpNoDelay=");
        builder.append(this.tcpNoDelay);
        builder.append(", sndBufSize=");
        builder.append(this.sndBufSize);
        builder.append(", rcvBufSize=");
        builder.append(this.rcvBufSize);
        builder.append(", backlogSize=");
        builder.append(this.backlogSize);
        builder.append("]");
        return builder.toString();
    }
}
