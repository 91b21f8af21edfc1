package app.tordedex;

import java.util.Arrays;

/**
 * The lens calibration of the four surround cameras as one array of 57 values: slot 0 the SDK
 * type the values were read under, then one 13-slot block per lens (enabled flag, lens model
 * type 1 = pi / 2 = cv fisheye, image width, image height, nine model parameters), then slots
 * 53 to 56 the fitted angle span of each lens in radians (0 = none). Files of version 2 hold the
 * first 53 values only.
 */
public final class LensModel {
    public static final int LENS_COUNT = 4;
    public static final int BLOCK = 13;
    public static final int SIZE = 1 + LENS_COUNT * BLOCK + LENS_COUNT;

    public final double[] values;

    public LensModel(double[] values) {
        if (values == null || values.length < 1 + LENS_COUNT * BLOCK || values.length > SIZE) {
            throw new IllegalArgumentException("镜头参数数量错误");
        }
        this.values = Arrays.copyOf(values, SIZE);
    }

    public double[] copyValues() {
        return values.clone();
    }

    public double[] toArray() {
        return values.clone();
    }

    public int getSdkVersion() {
        return (int) values[0];
    }

    private static int base(int lens) {
        return 1 + lens * BLOCK;
    }

    public boolean isEnabled(int lens) {
        return values[base(lens)] != 0;
    }

    public boolean anyEnabled() {
        for (int lens = 0; lens < LENS_COUNT; lens++) {
            if (isEnabled(lens)) return true;
        }
        return false;
    }

    public int lensType(int lens) {
        return (int) values[base(lens) + 1];
    }

    public int getModel(int lens) {
        return lensType(lens);
    }

    public double width(int lens) {
        return values[base(lens) + 2];
    }

    public double getWidth(int lens) {
        return width(lens);
    }

    public double height(int lens) {
        return values[base(lens) + 3];
    }

    public double getHeight(int lens) {
        return height(lens);
    }

    public double param(int lens, int index) {
        return values[base(lens) + 4 + index];
    }

    public double getCoefficient(int lens, int index) {
        return param(lens, index);
    }

    /** The fitted angle span of a lens in radians; 0 when it has none. */
    public double fovLimit(int lens) {
        return values[1 + LENS_COUNT * BLOCK + lens];
    }

    public double getAngle(int lens) {
        return fovLimit(lens);
    }
}
