package app.theme;

/** Receives an int result, e.g. the accent colour when the modern theme changes. */
public interface IntCallback {
    void onResult(int value);
}
