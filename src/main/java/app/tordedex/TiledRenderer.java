package app.tordedex;

import app.dispatch.Effect;

/**
 * Views first..last (1..4) of a strip of four camera views side by side (e.g. 5120x720), shown
 * over the whole output and turned by rotation degrees.
 */
public final class TiledRenderer extends RegionRenderer {
    public final int first;
    public final int last;
    public final int rotation;

    /** A negative view number counts the same as a positive one (the encoders pass -1..-4). */
    public TiledRenderer(String inputKey, int first, int last, int rotation) {
        super(inputKey);
        first = Math.abs(first);
        last = Math.abs(last);
        if (first < 1 || last > 4 || first > last) {
            throw new IllegalArgumentException("tile " + first + ".." + last + " outside 1..4");
        }
        this.first = first;
        this.last = last;
        this.rotation = rotation;
        setQuads(new float[][]{{-1f, -1f, 1f, 1f}}, new float[][]{{(first - 1) / 4f, 0f, last / 4f, 1f}},
                Math.floorMod(rotation / 90, 4));
    }

    @Override
    public String getName() {
        return "tiled";
    }

    @Override
    public Effect copy() {
        return new TiledRenderer(inputKey, first, last, rotation);
    }
}
