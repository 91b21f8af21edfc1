package app.instrument;

/**
 * Where each instrument window goes in the projected stream. source holds groups of five ints
 * (x, y, width, height, corner radius) in cluster pixels, flags one entry per group: true when the
 * window is cut from the shared display (the cluster map), false when from this app's own display.
 */
public final class FrameLayoutData {
    public final int[] source;
    public final boolean[] flags;

    public FrameLayoutData(int[] source, boolean[] flags) {
        this.source = source;
        this.flags = flags;
    }

    /**
     * Builds the layout from the manager's window groups. A group whose radius is
     * Integer.MIN_VALUE is the cluster map: it is taken from the shared display and, once the
     * cluster has told its own map area (deviceRegion x, y, width, height), placed there. No
     * window at all gives a layout without source.
     */
    public static FrameLayoutData layoutFrames(int[] regions, int[] deviceRegion, boolean hasDeviceInfo) {
        int count = regions == null ? 0 : regions.length / 5;
        if (count == 0) return new FrameLayoutData(null, new boolean[0]);
        int[] source = new int[count * 5];
        boolean[] flags = new boolean[count];
        for (int i = 0; i < count; i++) {
            int at = i * 5;
            int x = regions[at], y = regions[at + 1], width = regions[at + 2], height = regions[at + 3];
            int radius = regions[at + 4];
            boolean map = radius == Integer.MIN_VALUE;
            if (map) {
                radius = 0;
                if (hasDeviceInfo && deviceRegion != null && deviceRegion.length >= 4
                        && deviceRegion[2] > 0 && deviceRegion[3] > 0) {
                    x = deviceRegion[0];
                    y = deviceRegion[1];
                    width = deviceRegion[2];
                    height = deviceRegion[3];
                }
            }
            flags[i] = map;
            source[at] = x;
            source[at + 1] = y;
            source[at + 2] = width;
            source[at + 3] = height;
            source[at + 4] = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        }
        return new FrameLayoutData(source, flags);
    }
}
