package app.tordedex;

import app.dispatch.Effect;

/**
 * A strip of four camera views side by side shown as its two halves stacked (5120x720 becomes
 * 2560x1440): layout 1 puts the left half on top, layout 2 the right half.
 */
public final class FrameBuffer extends RegionRenderer {
    public final int layout;

    public FrameBuffer(String inputKey, int layout) {
        super(inputKey);
        if (layout != 1 && layout != 2) {
            throw new IllegalArgumentException("layout " + layout);
        }
        this.layout = layout;
        float[] left = {0f, 0f, 0.5f, 1f};
        float[] right = {0.5f, 0f, 1f, 1f};
        setQuads(new float[][]{{-1f, 0f, 1f, 1f}, {-1f, -1f, 1f, 0f}},
                layout == 1 ? new float[][]{left, right} : new float[][]{right, left}, 0);
    }

    @Override
    public String getName() {
        return "stacked";
    }

    @Override
    public Effect copy() {
        return new FrameBuffer(inputKey, layout);
    }
}
