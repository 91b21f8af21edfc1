/*
 * Holds a view orientation and field of view in degrees, normalised on construction. Yaw and roll
 * wrap into -180 to 180, pitch is clamped to -89 to 89 and fov to 30 to 179. Non-finite inputs
 * become 0, or 110 for fov. These limits match the ranges FisheyeCommand.buildDewarpParams checks.
 * fromRotation and reprojectView compute new angles with trigonometry and pass them back through
 * the constructor, so their results are normalised as well.
 */
package app.tordedex;

public final class ViewAngles {
    public final double yaw;
    public final double pitch;
    public final double fov;
    public final double roll;

    public ViewAngles(double yaw, double pitch, double fov, double roll) {
        // Java's % keeps the sign of the dividend, so 370 becomes 10, and -190 stays -190 until
        // the next lines add 360 to give 170.
        yaw = (Double.isFinite(yaw) ? yaw : 0) % 360;
        if (yaw > 180) yaw -= 360;
        if (yaw < -180) yaw += 360;
        this.yaw = yaw;
        this.pitch = Math.max(-89, Math.min(89, Double.isFinite(pitch) ? pitch : 0));
        this.fov = Math.max(30, Math.min(179, Double.isFinite(fov) ? fov : 110));
        roll = (Double.isFinite(roll) ? roll : 0) % 360;
        if (roll > 180) roll -= 360;
        if (roll < -180) roll += 360;
        this.roll = roll;
    }

    /**
     * Combines the three angles through their sines and cosines into a new yaw, pitch and roll and
     * keeps fov; with roll 0 the pitch becomes asin(sin pitch · cos yaw), so yaw 0 and pitch 30
     * come back as 0, 30, 0.
     */
    public static ViewAngles fromRotation(double yaw, double pitch, double fov, double roll) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double rollRad = Math.toRadians(roll);
        double cosYaw = Math.cos(yawRad), sinYaw = Math.sin(yawRad);
        double cosPitch = Math.cos(pitchRad), sinPitch = Math.sin(pitchRad);
        double cosRoll = Math.cos(rollRad), sinRoll = Math.sin(rollRad);
        double sinPitchCosRoll = sinPitch * cosRoll;
        double newYaw = Math.toDegrees(Math.atan2(cosRoll * sinYaw - sinRoll * sinPitch * cosYaw, cosPitch * cosYaw));
        // The sine is clamped so that rounding just past ±1 cannot make asin return NaN.
        double newPitch = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1,
                sinPitchCosRoll * cosYaw + sinRoll * sinYaw))));
        double newRoll = Math.toDegrees(Math.atan2(sinRoll * cosYaw - sinPitchCosRoll * sinYaw, cosRoll * cosPitch));
        return new ViewAngles(newYaw, newPitch, fov, newRoll);
    }

    /**
     * Turns a screen drag into a new orientation: a non-positive size or a non-finite or
     * non-positive factor returns this unchanged. Otherwise the offset becomes a fraction of the
     * view, is mapped into the fisheye image's axes and is applied as a yaw step, then a pitch
     * step, relative to the current orientation.
     */
    public ViewAngles reprojectView(double dx, double dy, int width, int height, double sourceFov,
                                    int fisheyeRotation, boolean fisheyeMirror, double rotationRange, double edgeLimit) {
        if (width <= 0 || height <= 0
                || !Double.isFinite(dx) || !Double.isFinite(dy)
                || !Double.isFinite(sourceFov) || sourceFov <= 0
                || !Double.isFinite(rotationRange) || rotationRange <= 0
                || !Double.isFinite(edgeLimit) || edgeLimit <= 0) {
            return this;
        }
        // dx becomes its fraction of the width times rotationRange, and dy its fraction of the
        // height times edgeLimit; a 100-pixel drag across a 1000-wide view with rotationRange 1
        // gives 0.1.
        dx = dx / width * rotationRange;
        dy = dy / height * edgeLimit;
        if (fisheyeMirror) dx = -dx;
        // Map the screen offset into the orientation of the fisheye image.
        switch (Math.floorMod(fisheyeRotation, 360)) {
            // At 0 degrees the axes swap, so the 0.1 horizontal offset above becomes dy 0.1 and dx
            // 0.
            case 0: {
                double nextX = dy;
                dy = dx;
                dx = nextX;
                break;
            }
            case 90:
                dy = -dy;
                break;
            case 180: {
                double nextX = -dy;
                dy = -dx;
                dx = nextX;
                break;
            }
            case 270:
                dx = -dx;
                break;
            // Angles that are not multiples of 90 use a general rotation by the raw angle;
            // floorMod only chooses the case.
            default: {
                double rad = Math.toRadians(fisheyeRotation);
                double cos = Math.cos(rad), sin = Math.sin(rad);
                double nextY = cos * dx - sin * dy;
                dx = cos * dy + sin * dx;
                dy = nextY;
                break;
            }
        }
        // Angular size of the current fov after dividing its half-angle tangent by sourceFov; fov
        // 90 with sourceFov 1 gives 90, and a larger sourceFov shrinks it.
        double sourceHalf = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(fov) * 0.5) / sourceFov) * 2);
        // Continuing the example with fov 110, dy 0.1 gives a yaw step of -11 degrees and no pitch
        // step.
        double yawStep = -dy * fov;
        double pitchStep = dx * sourceHalf;
        double sy0 = Math.sin(Math.toRadians(yaw)), cy0 = Math.cos(Math.toRadians(yaw));
        double sp0 = Math.sin(Math.toRadians(pitch)), cp0 = Math.cos(Math.toRadians(pitch));
        double sr0 = Math.sin(Math.toRadians(roll)), cr0 = Math.cos(Math.toRadians(roll));
        // Products of the current angles' sines and cosines, shared by the formulas below.
        double sys = sy0 * sp0, cps = cp0 * sr0, cpc = cp0 * cr0, cyc = cy0 * sp0;
        double theta = Math.toRadians(yawStep), cy = Math.cos(theta), sy = Math.sin(theta);
        double up = sp0 * cy + cps * sy;
        double phi = Math.toRadians(pitchStep), cp = Math.cos(phi), sp = Math.sin(phi);
        // Starting from yaw, pitch and roll all at 0, the -11 step gives atan2(sin(-11°),
        // cos(-11°)), so yaw becomes -11 while pitch and roll stay 0.
        double newYaw = Math.toDegrees(Math.atan2(
                (sy0 * cp0 * cy + (cy0 * cr0 - sys * sr0) * sy) * cp + (-cy0 * sr0 - sys * cr0) * sp,
                (cy0 * cp0 * cy + (-sy0 * cr0 - cyc * sr0) * sy) * cp + (sy0 * sr0 - cyc * cr0) * sp));
        double newPitch = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, up * cp + cpc * sp))));
        double newRoll = Math.toDegrees(Math.atan2(cps * cy - sp0 * sy, cpc * cp - up * sp));
        // fov is kept, and the constructor wraps and clamps the new angles.
        return new ViewAngles(newYaw, newPitch, fov, newRoll);
    }
}
