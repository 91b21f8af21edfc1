package signal;

/** One sampled signal value, or the absence of one. */
public final class Optional {
    public static final Optional EMPTY = new Optional(false, null);

    public final boolean present;
    public final Object value;

    public Optional(boolean present, Object value) {
        this.present = present;
        this.value = value;
    }

    public static Optional of(Object value) {
        return new Optional(true, value);
    }
}
