package app.tordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.List;

/** The lens math behind the fisheye dewarp and the bird-view calibration. */
public class LensFitterTest {

    /** Four identical cv fisheye lenses on 1280x960 frames: f = 350 px, centre in the middle. */
    private static LensModel fisheye() {
        double[] values = new double[LensModel.SIZE];
        values[0] = 1;
        for (int lens = 0; lens < 4; lens++) {
            int o = 1 + lens * 13;
            values[o] = 1;
            values[o + 1] = 2;
            values[o + 2] = 1280;
            values[o + 3] = 960;
            double[] p = {350, 350, 640, 480, -0.02, 0.003, 0, 0, 0};
            System.arraycopy(p, 0, values, o + 4, p.length);
        }
        return new LensModel(values);
    }

    @Test
    public void fisheyeRefitsToPolynomialModelAndBack() {
        LensModel src = fisheye();
        LensFitter.FitResult pi = LensFitter.fit(src, 0, 1, 120);
        assertEquals(1, pi.model.lensType(0));
        assertTrue("rms " + pi.rms, pi.rms < 0.5);
        assertTrue("max " + pi.maxError, pi.maxError < 1.0);
        // Both models put a ray at the same radius (in pixels) across the fitted field of view.
        for (double angle = 0.1; angle < Math.toRadians(pi.fovDegrees); angle += 0.2) {
            assertEquals(LensFitter.radiusAt(src, 0, angle), LensFitter.radiusAt(pi.model, 0, angle), 1.0);
        }
        // The other lenses are left as they were; the fitted span is kept for lens 0.
        assertEquals(2, pi.model.lensType(1));
        assertEquals(Math.toRadians(pi.fovDegrees), pi.model.fovLimit(0), 1e-9);

        LensFitter.FitResult cv = LensFitter.fit(pi.model, 0, 2, 0);
        assertEquals(2, cv.model.lensType(0));
        assertEquals(350, cv.model.param(0, 0), 2.0);
        assertEquals(640, LensFitter.centerCoord(cv.model, 0, true), 1e-6);
        assertEquals(480, LensFitter.centerCoord(cv.model, 0, false), 1e-6);
    }

    @Test
    public void sameModelTypeIsReturnedUnchanged() {
        LensModel src = fisheye();
        LensFitter.FitResult same = LensFitter.fit(src, 2, 2, 0);
        assertSame(src, same.model);
        assertEquals(0, same.rms, 0);
    }

    @Test
    public void factoryTurnsCvValuesIntoPiCoefficients() {
        LensFactory.LensModel model = LensFactory.createModel(2, 1280, 960,
                new double[]{350, 350, 640, 480, -0.02, 0.003, 0, 0, 0}, 0, 1, 120);
        // pi layout: t (the fov asked for), v, a, b, c, d, -e, vr.
        assertEquals(8, model.coefficients.length);
        assertEquals(120, model.coefficients[0], 0);
        assertEquals(0, model.coefficients[5], 1e-6);
        assertEquals(0, model.coefficients[6], 1e-6);
        assertTrue(model.calibration.rms < 0.5);

        try {
            LensFactory.createModel(2, 1280, 960, new double[]{350, 350, 640}, 0, 1, 120);
            fail("a short cv parameter list is refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            LensFactory.createModel(3, 1280, 960, new double[9], 0, 1, 120);
            fail("an unknown lens model is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void foldingLensIsRefused() {
        double[] values = fisheye().copyValues();
        // A strongly negative k1 makes the radius turn back inside the frame.
        values[1 + 4 + 4] = -0.5;
        try {
            LensFitter.fit(new LensModel(values), 0, 1, 120);
            fail("a lens whose projection folds cannot be fitted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void realRootsFindsEachSignChange() {
        // (x - 1)(x - 2) = 2 - 3x + x^2 on (0, 3]
        List<Double> roots = LensFitter.realRoots(3, new double[]{2, -3, 1});
        assertEquals(2, roots.size());
        assertEquals(1, roots.get(0), 1e-9);
        assertEquals(2, roots.get(1), 1e-9);
        assertTrue(LensFitter.realRoots(3, new double[]{1, 0, 1}).isEmpty());
    }

    @Test
    public void version2FilesAreWidenedTo57Values() {
        LensModel model = new LensModel(new double[53]);
        assertEquals(57, model.copyValues().length);
        assertEquals(0, model.fovLimit(3), 0);
        try {
            new LensModel(new double[40]);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
