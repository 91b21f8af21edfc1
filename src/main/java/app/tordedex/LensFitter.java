/*
 * Refits one lens of a LensModel to lens type 1 or 2 and measures how far the refit strays from
 * the source projection. fit bounds the usable angle with maxAngle, the frame and the param-8
 * aperture. It then gets least-squares coefficients from solveCoeffs, writes them into a copy of
 * the source array and rebuilds a model. maxAngle finds where a projection stops growing through
 * the recursive root search in realRoots. projectCoord, radiusAt and centerCoord evaluate source
 * and refit the same way, so the two can be compared point by point.
 */
package app.tordedex;

import java.util.ArrayList;
import java.util.Arrays;

/** 将镜头投影重新拟合为目标镜头模型，并评估拟合误差。 */
public final class LensFitter {
    /**
     * Number of midpoint samples of the normalised angle in the least-squares fit.
     */
    private static final int SAMPLES = 128;
    /**
     * Angle steps across the span in the error check; each step is sampled at
     * SIMILARITY_RADIAL_SAMPLES points round the projected ellipse.
     */
    private static final int SIMILARITY_BEARINGS = 360;
    private static final int SIMILARITY_RADIAL_SAMPLES = 32;
    /**
     * Bisection steps per root in realRoots; each step halves the bracket.
     */
    private static final int ITERATIONS = 60;

    /**
     * Holds the fitted model and its errors in the units projectCoord returns, plus the accepted
     * span in degrees; angleSpan is the degrees trimmed from the usable limit.
     */
    public static final class FitResult {
        public final LensModel model;
        public final double rms;
        public final double maxError;
        public final double fovDegrees;
        public final double angleSpan;

        public FitResult(LensModel m, double r, double e, double fov, double span) {
            model = m; rms = r; maxError = e; fovDegrees = fov; angleSpan = span;
        }
    }

    public static FitResult fit(LensModel src, int lensId, int targetType, double targetFov) {
        if (targetType != 1 && targetType != 2)
            throw new IllegalArgumentException("未知镜头模型");
        // The usable limit starts where the source projection stops increasing, capped at 170
        // degrees and at any positive fovLimit.
        double high = Math.min(Math.toRadians(170), maxAngle(src, lensId));
        if (src.fovLimit(lensId) > 0) high = Math.min(high, src.fovLimit(lensId));
        double sx = 1, sy = 1; // 鱼眼模型的水平/垂直焦距相对比例。
        // For type 2 both focal params are divided by their mean, so 300 and 310 give sx ≈ 0.984
        // and sy ≈ 1.016, and one mean radius can stand for both axes.
        if (src.lensType(lensId) == 2) {
            double base = (src.param(lensId, 0) + src.param(lensId, 1)) * .5;
            sx = src.param(lensId, 0) / base;
            sy = src.param(lensId, 1) / base;
        }
        double cx = centerCoord(src, lensId, true), cy = centerCoord(src, lensId, false);
        // Distance from the principal point to the farthest frame corner, with each axis rescaled
        // by its focal ratio; a positive param 8 acts as a squared aperture radius and can only
        // lower it.
        double area = Math.hypot(Math.max(Math.abs(cx), Math.abs(src.width(lensId) - cx)) / sx,
                Math.max(Math.abs(cy), Math.abs(src.height(lensId) - cy)) / sy);
        if (src.param(lensId, 8) > 0) area = Math.min(area, Math.sqrt(src.param(lensId, 8)) / Math.min(sx, sy));
        // 收缩视场，使平均投影半径不超过画面（及光圈）所能容纳的半径。
        if (radiusAt(src, lensId, high) > area) {
            // Sixty halvings of [0, high] leave high at the angle whose mean radius just fits
            // within area.
            double lo = 0;
            for (int i = 0; i < 60; i++) {
                double mid = (lo + high) * .5;
                if (radiusAt(src, lensId, mid) > area) high = mid; else lo = mid;
            }
        }
        if (high < Math.toRadians(5)) throw new IllegalArgumentException("源镜头有效视场过小");
        // A lens already of the target type is returned unchanged, with zero errors and no trimmed
        // span.
        if (src.lensType(lensId) == targetType) return new FitResult(src, 0, 0, Math.toDegrees(high), 0);

        // Up to eleven spans are tried, each 0.5 percent smaller, so at most 5 percent of the
        // limit is given up before the fit fails as folded.
        for (int step = 0; step <= 10; step++) {
            double span = high * (1 - step * 0.005);
            double[] out = src.toArray();
            // Each lens takes 13 slots from index 1: the code sets the first to 1 and the second
            // to the type, copies nine params from slot 4, and stores the span at 53 plus the lens
            // index.
            int o = 1 + lensId * 13;
            double oldH = src.width(lensId), oldV = src.height(lensId);
            double oldCx = centerCoord(src, lensId, true), oldCy = centerCoord(src, lensId, false);
            double[] p;
            if (targetType == 2) {
                p = new double[9];
                double[] local = solveCoeffs(src, lensId, span, 0);
                // local[0] is the radius at t = 1, so dividing it by span gives one focal value
                // shared by both axes.
                p[0] = p[1] = local[0] / span;
                p[2] = oldCx; p[3] = oldCy; // 主点沿用源镜头光心。
                // local 是半径对归一化角度 t 的奇次幂级数系数，换算为鱼眼公式中 θ² 各次项的系数。
                for (int n = 1; n < 5; n++) p[n + 3] = local[n] / (Math.pow(span, 2 * n + 1) * p[0]);
            } else {
                // The type-1 angle param comes from the angle where the mean source radius reaches
                // half the frame height, found by 64 halvings, scaled by twice the aspect and
                // capped at 2π.
                double major = maxAngle(src, lensId);
                double available = radiusAt(src, lensId, major);
                double half = .5 * oldV;
                if (available < half) throw new IllegalArgumentException("镜头视场无法拟合 PI");
                double minorLo = 0, minorHi = major;
                for (int i = 0; i < 64; i++) {
                    double mid = .5 * (minorLo + minorHi);
                    if (radiusAt(src, lensId, mid) < half) minorLo = mid; else minorHi = mid;
                }
                double theta = Math.min(2 * Math.PI, (minorLo + minorHi) * (2 * oldH / oldV) * .5);
                p = new double[9];
                double[] abc = solveCoeffs(src, lensId, span, theta);
                // A target FOV that is not strictly between 0 and 180 falls back to 90.
                p[0] = targetFov > 0 && targetFov < 180 ? targetFov : 90;
                p[1] = Math.toDegrees(theta);
                p[2] = abc[0]; p[3] = abc[1]; p[4] = abc[2];
                // Inverse of centerCoord: width 1280, height 720 and cx 650 give (650 - 640) *
                // 1024 / 720 ≈ 14.22, which centerCoord turns back into 650.
                p[5] = (oldCx - .5 * oldH) * 1024.0 / oldV;
                p[6] = (oldCy - half) * 1024.0 / oldV;
            }
            p[8] = src.param(lensId, 8);
            out[o] = 1;
            out[o + 1] = targetType;
            System.arraycopy(p, 0, out, o + 4, p.length);
            out[53 + lensId] = span;

            // 验证边界不仅是弧长区间，还要求水平/垂直投影半径共同单调；否则会形成折叠镜头。
            LensModel cur = new LensModel(out);
            // A candidate whose own monotonic limit does not pass the span is skipped in favour of
            // the next smaller span.
            if (maxAngle(cur, lensId) > span) {
                double bearingSum = 0, maxDelta = 0, plx = 0, psy = 0; int n = 0;
                for (int bearing = 0; bearing < SIMILARITY_BEARINGS; bearing++) {
                    // 在每个角度上沿一圈方位比较源投影与拟合投影，只统计落在画面与光圈内的点。
                    double theta = span * (bearing + .5) / SIMILARITY_BEARINGS;
                    double a = projectCoord(src, lensId, theta, true), b = projectCoord(src, lensId, theta, false);
                    double x = projectCoord(cur, lensId, theta, true), y = projectCoord(cur, lensId, theta, false);
                    // Both fitted coordinates must strictly increase from step to step; otherwise
                    // the method throws at once instead of trying a smaller span.
                    if (x <= plx || y <= psy || !Double.isFinite(x) || !Double.isFinite(y))
                        throw new IllegalArgumentException("拟合投影发生折叠");
                    for (int i = 0; i < SIMILARITY_RADIAL_SAMPLES; i++) {
                        // Phases step by 2π / 32 round the full circle, and points outside the
                        // source frame or aperture are skipped.
                        double phase = i * Math.PI / (SIMILARITY_RADIAL_SAMPLES / 2.0);
                        double cos = Math.cos(phase), sin = Math.sin(phase);
                        double rx = a * cos, ry = b * sin;
                        double ux = centerCoord(src, lensId, true) + rx;
                        double uy = centerCoord(src, lensId, false) + ry;
                        boolean insideFrame = ux >= 0 && ux <= src.width(lensId) && uy >= 0 && uy <= src.height(lensId);
                        boolean crossLensAperture = src.param(lensId, 8) == 0 || rx * rx + ry * ry <= src.param(lensId, 8);
                        if (!insideFrame || !crossLensAperture) continue;
                        // Each error is the distance between source and fitted points at the same
                        // phase, so rms and maxError combine both axes.
                        double dx = (a - x) * cos, dy = (b - y) * sin;
                        double e = Math.hypot(dx, dy); bearingSum += e * e; maxDelta = Math.max(maxDelta, e); ++n;
                    }
                    plx = x; psy = y;
                }
                if (n == 0) throw new IllegalArgumentException("没有可评估的镜头区域");
                return new FitResult(cur, Math.sqrt(bearingSum / n), maxDelta, Math.toDegrees(span), Math.toDegrees(high - span));
            }
        }
        throw new IllegalArgumentException("拟合投影发生折叠");
    }

    /** 求多项式在 (0, max] 内的正实根；以导数零点划分单调区间后逐段二分。 */
    public static ArrayList<Double> realRoots(double max, double[] c) {
        int degree = c.length - 1;
        while (degree > 0 && c[degree] == 0) --degree;
        ArrayList<Double> roots = new ArrayList<>();
        if (degree == 0) return roots;
        double[] co = Arrays.copyOf(c, degree + 1), derivative = new double[degree];
        for (int i = 1; i <= degree; i++) derivative[i - 1] = i * co[i];
        // Roots of the derivative, plus max itself, cut (0, max] into monotonic pieces, so each
        // piece holds at most one sign change.
        ArrayList<Double> critical = realRoots(max, derivative); critical.add(max);
        double lo = 0, value = value(co, lo);
        for (double hi : critical) {
            double y = value(co, hi);
            if ((value < 0 && y > 0) || (value > 0 && y < 0)) {
                double a = lo, b = hi;
                for (int i = 0; i < ITERATIONS; i++) {
                    double mid = .5 * (a + b), m = value(co, mid);
                    // Keeps the half whose left end has the same sign as the start of the piece.
                    if ((value > 0 && m > 0) || (value < 0 && m < 0)) a = mid; else b = mid;
                }
                roots.add(.5 * (a + b));
            }
            double magnitude = 0;
            // The Horner sum of |c_i|·|hi|^i scales the tolerance, so a piece end whose value is
            // near zero relative to its terms counts as a root even without a sign change.
            for (int i = degree; i >= 0; i--) magnitude = magnitude * Math.abs(hi) + Math.abs(co[i]);
            if (hi > 0 && Math.abs(y) <= Math.max(1, magnitude) * 1e-12) roots.add(hi);
            lo = hi; value = y;
        }
        return roots;
    }

    private static double value(double[] c, double x) {
        double y = 0;
        // Horner's rule, with c[0] as the constant term.
        for (int i = c.length - 1; i >= 0; i--) y = y * x + c[i];
        return y;
    }

    public static double centerCoord(LensModel m, int lens, boolean horizontal) {
        // Type 2 stores the principal point in params 2 and 3; other types shift the frame center
        // by params 5 and 6 in units of height / 1024 on both axes.
        if (m.lensType(lens) == 2) return m.param(lens, horizontal ? 2 : 3);
        double center = horizontal ? m.width(lens) * .5 : m.height(lens) * .5;
        int slot = horizontal ? 5 : 6;
        return center + m.param(lens, slot) * m.height(lens) / 1024.0;
    }

    public static double[] solveCoeffs(LensModel m, int lens, double span, double theta) {
        // A zero theta fits the five odd powers t to t⁹ of the normalised angle; otherwise theta
        // is the type-1 angle in radians and three cubic-model terms are fitted.
        boolean fisheye = theta == 0;
        int n = fisheye ? 5 : 3;
        final double[][] q = new double[n][SAMPLES], r = new double[n][n];
        final double[] y = new double[SAMPLES], c = new double[n];
        for (int s = 0; s < SAMPLES; s++) {
            double t = (s + .5) / SAMPLES, angle = t * span;
            y[s] = radiusAt(m, lens, angle);
            if (fisheye) {
                for (int i = 0; i < n; i++) q[i][s] = Math.pow(t, 1 + 2 * i);
            } else {
                double b = m.width(lens) / theta * angle;
                double nd2 = m.width(lens) * 2 / m.height(lens) * angle / theta;
                // The type-1 projection equals base plus c2, c3 and c4 times base·(nd2^k − 1) for
                // k = 3, 2, 1, so the linear part is removed and the solution comes back ordered
                // c2, c3, c4.
                y[s] -= b;
                for (int i = 0; i < n; i++) q[i][s] = b * (Math.pow(nd2, 3 - i) - 1);
            }
        }
        // 两遍 Gram-Schmidt 的 QR 分解求最小二乘解。
        for (int j = 0; j < n; j++) {
            // Each column is orthogonalised twice against the earlier ones, and both passes add
            // into R, which keeps Q near orthonormal when sample columns are almost parallel.
            for (int pass = 0; pass < 2; pass++) for (int i = 0; i < j; i++) {
                double d = 0; for (int s = 0; s < SAMPLES; s++) d += q[i][s] * q[j][s];
                r[i][j] += d;
                for (int s = 0; s < SAMPLES; s++) q[j][s] -= d * q[i][s];
            }
            double norm = 0; for (double v : q[j]) norm += v * v; r[j][j] = Math.sqrt(norm);
            if (r[j][j] < 1e-12) throw new IllegalArgumentException("镜头拟合退化");
            // While the column is normalised, c accumulates Qᵀy for the back substitution below.
            for (int s = 0; s < SAMPLES; s++) { q[j][s] /= r[j][j]; c[j] += q[j][s] * y[s]; }
        }
        double[] solution = new double[n];
        for (int i = n - 1; i >= 0; i--) {
            double sum = c[i];
            for (int j = i + 1; j < n; j++) sum -= r[i][j] * solution[j];
            solution[i] = sum / r[i][i];
        }
        return solution;
    }

    public static double radiusAt(LensModel m, int lens, double angle) {
        // Averages the horizontal and vertical projected radii, giving one radius per angle.
        return 0.5 * (projectCoord(m, lens, angle, true) + projectCoord(m, lens, angle, false));
    }

    public static double maxAngle(LensModel m, int lens) {
        boolean fisheye = m.lensType(lens) == 2;
        double[] c;
        if (fisheye) {
            // Derivative of the type-2 radius divided by its focal value, as a polynomial in θ².
            c = new double[]{1, m.param(lens, 4) * 3, m.param(lens, 5) * 5,
                    m.param(lens, 6) * 7, m.param(lens, 7) * 9};
        } else {
            // For type 1 this is the derivative of the cubic model over width / angle param, in
            // the angle itself; the constant 1 − c2 − c3 − c4 is its slope at zero.
            double scale = m.width(lens) * 2 / m.height(lens) / Math.toRadians(m.param(lens, 1));
            double c2 = m.param(lens, 2), c3 = m.param(lens, 3), c4 = m.param(lens, 4);
            c = new double[]{1 - c2 - c3 - c4, c4 * 2 * scale, c3 * 3 * scale * scale, c2 * 4 * scale * scale * scale};
        }
        if (c[0] <= 0) return 0; // 起点处导数非正时不存在单调有效区。
        // Type 2 searches θ² up to π², which is θ up to π.
        double max = fisheye ? 9.869604401089358 : Math.PI;
        ArrayList<Double> roots = realRoots(max, c);
        if (roots.isEmpty()) return Math.PI; // 区间内导数无零点时取 π。
        double invertedLimit = roots.get(0);
        // 鱼眼公式的导数以 θ 的平方作多项式自变量。
        return fisheye ? Math.sqrt(invertedLimit) : invertedLimit;
    }

    public static double projectCoord(LensModel m, int lens, double angle, boolean horizontal) {
        if (m.lensType(lens) == 2) {
            // Type 2 computes focal · θ · (1 + k1θ² + k2θ⁴ + k3θ⁶ + k4θ⁸) in Horner form, with k
            // taken from params 4 to 7.
            double theta2 = angle * angle, base = m.param(lens, horizontal ? 0 : 1) * angle;
            return base * (1 + theta2 * (m.param(lens, 4) + theta2 * (m.param(lens, 5)
                    + theta2 * (m.param(lens, 6) + m.param(lens, 7) * theta2))));
        }
        // Param 1 is the type-1 angle in degrees; base grows linearly to the frame width at that
        // angle, and nd2 is the same ratio scaled by twice the aspect.
        double t = Math.toRadians(m.param(lens, 1));
        double base = m.width(lens) / t * angle;
        double nd2 = m.width(lens) * 2 / m.height(lens) * angle / t;
        double c2 = m.param(lens, 2), c3 = m.param(lens, 3), c4 = m.param(lens, 4);
        return (((c2 * nd2 + c3) * nd2 + c4) * nd2 + (1 - c2 - c3 - c4)) * base;
    }

}
