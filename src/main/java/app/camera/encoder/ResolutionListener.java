/*
 * Receives the source frame size and runs a StreamConfigTask through SafeRunner.runQuietly.
 * Arguments are passed by position, so the width, height and bitrate fields become that task's
 * mode, bitrate and fps, while the reported size becomes its width and height.
 */
package app.camera.encoder;

import com.elreto.diplus.safe.SafeRunner;

/** 收到源分辨率后投递 {@link StreamConfigTask}。 */
public final class ResolutionListener implements CameraEncoder.Marker {
    public final CameraEncoder owner;

    public final float scale;

    public final int width;

    public final int height;

    public final int bitrate;

    public final String cacheKey;

    public final boolean lowLatency;

    public ResolutionListener(CameraEncoder owner, float scale, int width, int height, int bitrate, String cacheKey, boolean lowLatency) {
        this.owner = owner;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.cacheKey = cacheKey;
        this.lowLatency = lowLatency;
    }

    @Override
    public void onResolutionChanged(int vw, int vh) {
        SafeRunner.runQuietly(new StreamConfigTask(scale, vw, vh, width, height, bitrate, owner, cacheKey, lowLatency));
    }
}
