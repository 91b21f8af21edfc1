/*
 * Describes one preview output of the camera graph: its key, Surface, size and Effect, exposed
 * through the CameraKeyHolder getters. Input events are kept only as the latest "inputName:event"
 * text and logged, and release frees the Surface.
 */
package app.dispatch;

import android.view.Surface;

import app.util.AppUtils;

/** A preview surface of the fan-out: its name, size and the effect that draws it. */
public final class OutputSurface implements FrameAvailableListener {
    public final String key;
    public final Surface surface;
    public final int width;
    public final int height;
    public final Effect effect;
    /**
     * Each input event overwrites the earlier one, so only the most recent is kept.
     */
    public volatile String lastInputEvent;

    public OutputSurface(String key, Surface surface, int width, int height, Effect effect) {
        this.key = key;
        this.surface = surface;
        this.width = width;
        this.height = height;
        this.effect = effect;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Effect getEffect() {
        return effect;
    }

    @Override
    public void onInputEvent(String inputName, String event) {
        lastInputEvent = inputName + ":" + event;
        AppUtils.logMessage("preview " + key + " input " + inputName + " " + event);
    }

    @Override
    public void release() {
        // Frees the wrapped Surface.
        surface.release();
    }
}
