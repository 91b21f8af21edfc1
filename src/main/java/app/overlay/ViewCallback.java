package app.overlay;

/** Told whether a floating view is to be shown (true adds it to the window manager). */
public interface ViewCallback {
    void showView(Boolean show);
}
