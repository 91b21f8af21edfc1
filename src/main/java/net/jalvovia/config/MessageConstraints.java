/*
 * Pairs a maximum line length with a maximum header count, both fixed at -1 by the only
 * constructor. DEFAULT shares that instance, and clone and toString copy or print the two fields.
 */
package net.jalvovia.config;

public final class MessageConstraints implements Cloneable {
    public static final MessageConstraints DEFAULT;
    public final int maxHeaderCount;
    public final int maxLineLength;

    static {
        DEFAULT = new MessageConstraints();
    }

    public MessageConstraints() {
        this.maxLineLength = -1;
        this.maxHeaderCount = -1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (MessageConstraints) super.clone();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("maxLineLength=");
        builder.append(this.maxLineLength);
        builder.append(", maxHeaderCount=");
        builder.append(this.maxHeaderCount);
        builder.append("]");
        return builder.toString();
    }
}
