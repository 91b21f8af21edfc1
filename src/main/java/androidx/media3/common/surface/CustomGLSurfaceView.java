package androidx.media3.common.surface;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.function.Function;

/**
 * App code (not part of media3): the GL video surface the player uses when it is opened for GL
 * rendering. CreateCustomGLSurfaceView is the factory the player installs before inflating its
 * view and clears again for plain playback; null means the player's ordinary surface.
 */
public class CustomGLSurfaceView extends GLSurfaceView {
    public static Function<Context, ? extends CustomGLSurfaceView> CreateCustomGLSurfaceView;

    public CustomGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }
}
