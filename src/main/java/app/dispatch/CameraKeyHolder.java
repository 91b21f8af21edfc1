package app.dispatch;

import android.view.Surface;

/** An output of the renderer: a surface of a given size drawn by one effect. */
public interface CameraKeyHolder {
    String getKey();

    Surface getSurface();

    int getWidth();

    int getHeight();

    /** The effect that draws this output. */
    Effect getEffect();

    /** Told when an input this output uses changes, e.g. "inputRestart". */
    void onInputEvent(String inputName, String event);

    /** Gives up the output surface. */
    void release();
}
