package app.dispatch;

/** A camera stream of the graph under the input name the renderer knows it by ("cam<id>"). */
public final class CameraAlias {
    public final String name;
    public final CameraKey key;
    /** Whether the renderer mirrors this input. */
    public final boolean config;

    public CameraAlias(String name, CameraKey key, boolean mirror) {
        this.name = name;
        this.key = key;
        this.config = mirror;
    }
}
