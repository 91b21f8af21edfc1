package app.dispatch;

import android.graphics.SurfaceTexture;

/** A camera input of the graph: it draws its frames into the renderer's SurfaceTexture. */
public interface Pipeline {
    /** Receives the input's camera events; the graph controller posts them to its thread. */
    interface Listener {
    }

    void setCallback(Listener callback);

    void start2(SurfaceTexture texture);

    void stop();
}
