package app.tordedex;

import android.content.res.AssetManager;
import android.opengl.Matrix;

import app.dispatch.Effect;
import app.dispatch.FanoutRenderer;
import app.dispatch.FrameTimer;
import app.dispatch.ProgramState;

import com.elreto.diplus.camera.fanout.render.AssetGlyphWatermarkRenderer;

/**
 * A recorder's picture: the wrapped effect drawn at the encoder's size, mirrored if asked, with
 * the date, time and speed watermark along the bottom when watermark is set.
 */
public final class TordedexEffect implements Effect {
    public final Effect inner;
    public final FrameTimer frameTimer;
    public final FrameTimer.FrameState renderState = new FrameTimer.FrameState();
    public final int width;
    public final int height;
    public final AssetManager assets;
    public final boolean mirrored;
    public final boolean watermark;
    public AssetGlyphWatermarkRenderer watermarkRenderer;
    public boolean watermarkFailed;

    public TordedexEffect(Effect inner, FrameTimer frameTimer, int width, int height, AssetManager assets,
                          boolean mirrored, boolean watermark) {
        this.inner = inner;
        this.frameTimer = frameTimer;
        this.width = width;
        this.height = height;
        this.assets = assets;
        this.mirrored = mirrored;
        this.watermark = watermark;
    }

    @Override
    public String getName() {
        return "tordedex:" + inner.getName();
    }

    @Override
    public void prepare(ProgramState state) {
        inner.prepare(state);
        if (watermark && watermarkRenderer == null && !watermarkFailed && assets != null) {
            int band = Math.max(height / 12, 16);
            try {
                watermarkRenderer = new AssetGlyphWatermarkRenderer(assets, width, height, 0, height - band, width, band, 210);
            } catch (RuntimeException e) {
                // The recording goes on without a watermark.
                watermarkFailed = true;
            }
        }
    }

    @Override
    public void draw(ProgramState state) {
        prepare(state);
        float[][] original = null;
        if (mirrored) {
            // The mirror applies to this draw only; the state's matrices are put back after it.
            original = state.texMatrices.clone();
            for (int i = 0; i < state.texMatrices.length; i++) {
                float[] flipped = new float[16];
                Matrix.multiplyMM(flipped, 0, original[i], 0, FanoutRenderer.flipMatrix, 0);
                state.texMatrices[i] = flipped;
            }
        }
        try {
            inner.draw(state);
        } finally {
            if (original != null) {
                System.arraycopy(original, 0, state.texMatrices, 0, original.length);
            }
        }
        if (watermarkRenderer != null) {
            frameTimer.update(System.currentTimeMillis(), renderState);
            watermarkRenderer.draw(renderState);
        }
    }

    @Override
    public void release() {
        inner.release();
        if (watermarkRenderer != null) {
            watermarkRenderer.release();
            watermarkRenderer = null;
        }
        watermarkFailed = false;
    }

    @Override
    public Effect copy() {
        return new TordedexEffect(inner.copy(), frameTimer, width, height, assets, mirrored, watermark);
    }
}
