package app.util;

/** A value and its label, e.g. a storage path and its readable name. */
public final class TextPair {
    public String first;
    public String second;

}
