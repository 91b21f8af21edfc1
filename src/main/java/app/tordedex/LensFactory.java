/*
 * Turns a supplied lens parameter set into fitted coefficients for a chosen output model.
 * createModel checks the input type and count and normalises the values into a nine-slot array. It
 * copies them into a 57-value configuration, hands that to LensFitter.fit, and reads the fitted
 * coefficients back. The result uses the layout FisheyeCommand.buildDewarpParams expects for model
 * 1 or 2, and LensModel bundles it with the fit result and field of view.
 */
package app.tordedex;

public final class LensFactory {
    public static final class LensModel {
        public final double[] coefficients;
        public final LensFitter.FitResult calibration;
        public final double fov;

        public LensModel(double[] coefficients, LensFitter.FitResult calibration, double fov) {
            this.coefficients = coefficients;
            this.calibration = calibration;
            this.fov = fov;
        }
    }

    public static LensModel createModel(int type, int width, int height, double[] input, double residual, int outputModel, double fov) {
        if (type != 1 && type != 2) {
            throw new IllegalArgumentException("未知镜头模型");
        }
        // Type 1 takes seven values, or eight with vr last; type 2 takes exactly nine.
        if (input == null || (type == 1 ? input.length != 7 && input.length != 8 : input.length != 9)) {
            throw new IllegalArgumentException("镜头参数数量错误");
        }
        double[] coefficients = new double[9];
        System.arraycopy(input, 0, coefficients, 0, type == 1 ? 7 : 9);
        if (type == 1) {
            // For type 1 the first input value replaces the fov argument and slot 6 is stored with
            // its sign flipped; slot 7 stays 0 and slot 8 receives vr.
            fov = input[0];
            coefficients[6] = -coefficients[6];
            coefficients[8] = input.length == 8 ? input[7] : 0;
        }
        // One type slot followed by four identical 13-value camera blocks.
        double[] config = new double[57];
        config[0] = type;
        for (int face = 0; face < 4; face++) {
            // Blocks start at 1, 14, 27 and 40; each holds a 1, the type, width, height and the
            // nine coefficients, so the last block ends at slot 52.
            int offset = 1 + face * 13;
            config[offset++] = 1;
            config[offset++] = type;
            config[offset++] = width;
            config[offset++] = height;
            System.arraycopy(coefficients, 0, config, offset, coefficients.length);
        }
        // Slot 53 holds the residual, and slots 54 to 56 stay 0.
        config[53] = residual;
        LensFitter.FitResult calibration = LensFitter.fit(new app.tordedex.LensModel(config), 0, outputModel, fov);
        double[] output = new double[outputModel == 1 ? 8 : 9];
        for (int index = 0; index < (outputModel == 1 ? 7 : 9); index++) {
            output[index] = calibration.model.getCoefficient(0, index);
        }
        if (outputModel == 1) {
            // Model 1 output puts fov in slot 0, falling back to 180 outside 30 to 360, reverses
            // the sign flip on slot 6 and moves coefficient 8 into slot 7 as vr.
            output[0] = Double.isFinite(fov) && fov >= 30 && fov <= 360 ? fov : 180;
            output[6] = -output[6];
            output[7] = calibration.model.getCoefficient(0, 8);
        }
        return new LensModel(output, calibration, fov);
    }
}
