/*
 * Holds connection settings in final fields, with one constructor that fixes an 8192 buffer size
 * and fragment hint and leaves charset, coding-error actions and message constraints null. DEFAULT
 * is a shared instance of exactly those values. clone and toString only copy or print the fields.
 */
package net.jalvovia.config;

import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public final class ConnectionConfig implements Cloneable {
    public static final ConnectionConfig DEFAULT;
    public final int bufferSize;
    public final Charset charset;
    public final int fragmentSizeHint;
    public final CodingErrorAction malformedInputAction;
    public final MessageConstraints messageConstraints;
    public final CodingErrorAction unmappableInputAction;

    static {
        DEFAULT = new ConnectionConfig();
    }

    public ConnectionConfig() {
        this.bufferSize = 8192;
        this.fragmentSizeHint = 8192;
        this.charset = null;
        this.malformedInputAction = null;
        this.unmappableInputAction = null;
        this.messageConstraints = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy, which the Cloneable marker permits, so
        // referenced objects are shared rather than duplicated.
        return (ConnectionConfig) super.clone();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("bufferSize=");
        builder.append(this.bufferSize);
        builder.append(", fragmentSizeHint=");
        builder.append(this.fragmentSizeHint);
        builder.append(", charset=");
        builder.append(this.charset);
        builder.append(", malformedInputAction=");
        builder.append(this.malformedInputAction);
        builder.append(", unmappableInputAction=");
        builder.append(this.unmappableInputAction);
        builder.append(", messageConstraints=");
        builder.append(this.messageConstraints);
        builder.append("]");
        return builder.toString();
    }
}
