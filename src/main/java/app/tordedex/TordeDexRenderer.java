package app.tordedex;

import app.dispatch.Effect;

/** The whole input frame, turned a quarter when the output's axes are swapped. */
public class TordeDexRenderer extends RegionRenderer {
    public final boolean swapAxes;

    public TordeDexRenderer(String inputKey, boolean swapAxes) {
        super(inputKey);
        this.swapAxes = swapAxes;
        setQuads(new float[][]{{-1f, -1f, 1f, 1f}}, new float[][]{{0f, 0f, 1f, 1f}}, swapAxes ? 1 : 0);
    }

    @Override
    public String getName() {
        return "tordedex";
    }

    /** The effect drawing this output. */
    public Effect getEffect() {
        return this;
    }

    /** The plain, unturned copy used when this renderer cannot draw. */
    public TordeDexRenderer fallbackRenderer() {
        return new TordeDexRenderer(inputKey, false);
    }

    @Override
    public Effect copy() {
        return new TordeDexRenderer(inputKey, swapAxes);
    }
}
