package gl.readback;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.dispatch.Effect;
import app.dispatch.FrameAvailableListener;
import app.storage.DirectBufferHolder;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * Reads a small copy of an encoder's picture back for analysis: the camera graph draws the
 * effect into an RGBA reader of width x height, and at most fps frames a second are handed to the
 * consumer as packed RGB (width * height * 3 bytes) with the picture's timestamp in ns.
 */
public final class ReadbackState implements FrameAvailableListener {
    public final int width;
    public final int height;
    public final int fps;
    public final Consumer<DirectBufferHolder> consumer;
    public final DirectBufferHolder frame;
    public String key;
    public Effect effect;
    public ImageReader reader;
    public HandlerThread thread;
    public long lastFrameMs = Long.MIN_VALUE;
    public volatile String lastInputEvent;
    /** Flip each row left to right. */
    public boolean mirror;

    @SuppressWarnings("unchecked")
    public ReadbackState(int width, int height, int fps, Consumer consumer) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.consumer = consumer;
        this.frame = new DirectBufferHolder(width * height * 3);
    }

    /** Names the output and gives the effect that draws it; opens the reader. */
    public final void prepare(String key, Effect effect) {
        this.key = key;
        this.effect = effect;
        HandlerThread handlerThread = new HandlerThread("readback_" + key);
        handlerThread.start();
        thread = handlerThread;
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(r -> onImage(r), new Handler(handlerThread.getLooper()));
    }

    public final void onImage(ImageReader imageReader) {
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            long nowMs = System.currentTimeMillis();
            // Frames closer together than 1000 / fps ms are dropped.
            if (fps > 0 && lastFrameMs != Long.MIN_VALUE && nowMs - lastFrameMs < 1000L / fps) {
                return;
            }
            lastFrameMs = nowMs;
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer src = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();
            ByteBuffer out = frame.buffer;
            out.clear();
            for (int y = 0; y < height; y++) {
                int row = y * rowStride;
                for (int x = 0; x < width; x++) {
                    int p = row + (mirror ? width - 1 - x : x) * pixelStride;
                    out.put(src.get(p));
                    out.put(src.get(p + 1));
                    out.put(src.get(p + 2));
                }
            }
            out.flip();
            // The picture's own time in ns, on the clock the encoder's timestamps use.
            frame.timestamp = image.getTimestamp();
            frame.length = out.limit();
            consumer.accept(frame);
        } finally {
            image.close();
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Surface getSurface() {
        return reader == null ? null : reader.getSurface();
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
    }

    @Override
    public void release() {
        ImageReader r = reader;
        reader = null;
        if (r != null) {
            r.close();
        }
        HandlerThread t = thread;
        thread = null;
        if (t != null) {
            t.quitSafely();
        }
    }
}
