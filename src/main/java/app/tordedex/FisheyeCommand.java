/*
 * Converts between window-control command strings and their parts, in both directions.
 * parseCommand matches text against COMMAND_PATTERN and fills a ParsedCommand. It turns any
 * bracketed dewarp block into option values and rebuilds that block with buildDewarpParams. It
 * then passes every part to buildOpenCommand, so parsed input and commands built from code meet
 * the same limits. buildOpenCommand writes its sections in the order the pattern reads them, and
 * each failure surfaces as an IllegalArgumentException whose message names the field.
 */
package app.tordedex;

import android.graphics.Rect;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Builds and parses fisheye window commands and their dewarp parameter blocks. */
public final class FisheyeCommand {
    /**
     * Indexed by the direction number used throughout. The order must match the character string
     * searched in parseCommand and the rotation defaults in buildOpenCommand, which treat indices
     * 2 and 3 specially.
     */
    public static final String[] DIRECTIONS = {"前", "后", "左", "右"};
    /**
     * The seven required coefficient keys of model 1 (d:pi), in their coefficients-array order;
     * the optional vr goes in slot 7 after them.
     */
    public static final String[] PI_KEYS = {"t", "v", "a", "b", "c", "d", "e"};
    /**
     * Keys of model 2 (d:cv) in coefficients-array order; defaultLensParams returns its nine
     * values in this same order.
     */
    public static final String[] CV_KEYS = {"fx", "fy", "cx", "cy", "k1", "k2", "k3", "k4", "vr"};
    /**
     * Groups in order: 1 mode, 2 direction, 3 window number, 4-7 crop as left-right-top-bottom, 8
     * rotation, 9 mirror mark (accepted only right after a rotation), 10-13 window bounds, 14-21
     * four quadrilateral corners, 22 dewarp block without brackets, 23 radius after -c. Every
     * integer is unsigned, so negative values cannot be parsed.
     */
    public static final Pattern COMMAND_PATTERN = Pattern.compile(
            "迪加(打开|仪表)([前后左右])鱼眼(\\d+)"
                    + "(?:\\((\\d+)-(\\d+)-(\\d+)-(\\d+)\\))?"
                    + "(?:r(\\d+)(m)?)?"
                    + "(?:\\((\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)\\))?"
                    + "(?:\\((\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)-(\\d+)\\.(\\d+)\\))?"
                    + "(?:\\[([^\\[\\]]+)\\])?(?:-c(\\d*\\.?\\d+))?");

    /**
     * Holds everything parsed from one command; untouched fields keep the defaults shown, and
     * rectangle fields stay null when their section is absent.
     */
    public static final class ParsedCommand {
        public boolean meterMode;
        public int direction;
        public int window;
        public Rect cropRect;
        /**
         * -1 means no rotation was given.
         */
        public int rotation = -1;
        public boolean mirrored;
        public Rect windowBounds;
        public Rect quadFrom;
        public Rect quadTo;
        public double radius;

        public int model;
        /**
         * The default of 155 applies when the block says fov=auto or omits fov; buildDewarpParams
         * still range-checks it, and 155 lies inside 30 to 179.
         */
        public boolean fovAuto = true;
        public double fov = 155;
        public int width;
        public int height;
        /**
         * Eight slots for model 1 (seven keys plus vr) and nine for model 2; stays null for model
         * 0 or when there is no dewarp block.
         */
        public double[] coefficients;
        /**
         * Stored in radians, while the command text carries degrees.
         */
        public double maxAngle;
        public double yaw;
        public double pitch;
        public double roll;
        public boolean edgeFull;
        public boolean axesView;
        public boolean rimExtended;
        public String dewarpCommand;
    }

    /**
     * Trims the input, requires a whole-string match, then fills the result section by section. A
     * block such as d:oem;fov=auto;yaw=10 gives model 0, fovAuto true and yaw 10, and
     * dewarpCommand then holds the text buildDewarpParams generates, not the input text. Bad
     * numbers raise NumberFormatException, a subclass of IllegalArgumentException, so every
     * failure shares that type.
     */
    public static ParsedCommand parseCommand(String command) {
        // The cap is checked before trimming, so surrounding whitespace counts toward the 8192
        // limit.
        if (command == null || command.length() > 8192) {
            throw new IllegalArgumentException("command");
        }
        Matcher match = COMMAND_PATTERN.matcher(command.trim());
        if (!match.matches()) {
            throw new IllegalArgumentException("command");
        }
        ParsedCommand parsed = new ParsedCommand();
        parsed.meterMode = "仪表".equals(match.group(1));
        // The matched character's position in this four-character string equals its index in
        // DIRECTIONS.
        parsed.direction = "前后左右".indexOf(match.group(2));
        parsed.window = Integer.parseInt(match.group(3));
        if (match.group(4) != null) {
            // The text gives left-right-top-bottom, while Rect takes left, top, right, bottom,
            // hence groups 4, 6, 5, 7.
            parsed.cropRect = new Rect(Integer.parseInt(match.group(4)), Integer.parseInt(match.group(6)),
                    Integer.parseInt(match.group(5)), Integer.parseInt(match.group(7)));
        }
        if (match.group(8) != null) {
            parsed.rotation = Integer.parseInt(match.group(8));
        }
        parsed.mirrored = match.group(9) != null;
        parsed.windowBounds = groupRect(match, 10);
        parsed.quadFrom = groupRect(match, 14);
        parsed.quadTo = groupRect(match, 18);
        // The radius may be fractional, such as 2.5 or .5; without a -c section it stays 0, which
        // buildOpenCommand treats as absent.
        if (match.group(23) != null) {
            parsed.radius = Double.parseDouble(match.group(23));
        }
        if (match.group(22) != null) {
            // The full-width semicolon is accepted as a separator as well.
            String[] segments = match.group(22).replace('；', ';').split(";", -1);
            // The first segment names the model; every later segment must be a name=value pair.
            if ("d:oem".equals(segments[0])) {
                parsed.model = 0;
            } else if ("d:pi".equals(segments[0])) {
                parsed.model = 1;
            } else if ("d:cv".equals(segments[0])) {
                parsed.model = 2;
            } else {
                throw new IllegalArgumentException("model");
            }
            HashMap<String, String> options = new HashMap<>();
            for (int index = 1; index < segments.length; index++) {
                String[] pair = segments[index].split("=", -1);
                // Rejects a segment without exactly one '=', an empty value, or a repeated name.
                // Because split keeps trailing empty strings, a trailing semicolon gives an empty
                // segment and fails here.
                if (pair.length != 2 || pair[1].isEmpty() || options.put(pair[0], pair[1]) != null) {
                    throw new IllegalArgumentException("option");
                }
            }
            // Each recognized option is removed from the map, so whatever remains at the end
            // counts as unknown.
            String value = options.remove("fov");
            parsed.fovAuto = value == null || "auto".equals(value);
            if (!parsed.fovAuto) {
                parsed.fov = Double.parseDouble(value);
            }
            value = options.remove("edge");
            // edge=crop is accepted but matches the default, so the rebuilt block drops it.
            if (value != null && !"crop".equals(value) && !"full".equals(value)) {
                throw new IllegalArgumentException("edge");
            }
            parsed.edgeFull = "full".equals(value);
            value = options.remove("axes");
            if (value != null && !"view".equals(value)) {
                throw new IllegalArgumentException("axes");
            }
            parsed.axesView = value != null;
            value = options.remove("rim");
            if (value != null && !"extended".equals(value)) {
                throw new IllegalArgumentException("rim");
            }
            parsed.rimExtended = value != null;
            parsed.yaw = takeDoubleOption(options, "yaw", false);
            parsed.pitch = takeDoubleOption(options, "pitch", false);
            parsed.roll = takeDoubleOption(options, "roll", false);
            // The OEM model reads no size, coefficient or ma options, so any of these in a d:oem
            // block stay in the map and fail the unknown-option check below.
            if (parsed.model != 0) {
                double widthValue = takeDoubleOption(options, "w", true);
                double heightValue = takeDoubleOption(options, "h", true);
                // Width and height are read as doubles, so 1920.0 passes as 1920 while 1920.5 is
                // refused.
                if (widthValue != Math.rint(widthValue) || heightValue != Math.rint(heightValue)) {
                    throw new IllegalArgumentException("size");
                }
                parsed.width = (int) widthValue;
                parsed.height = (int) heightValue;
                String[] coefficientKeys = parsed.model == 1 ? PI_KEYS : CV_KEYS;
                // Every listed key is required except vr, which for model 2 is the ninth key and
                // defaults to 0 when missing.
                parsed.coefficients = new double[parsed.model == 1 ? 8 : 9];
                for (int index = 0; index < coefficientKeys.length; index++) {
                    parsed.coefficients[index] = takeDoubleOption(options, coefficientKeys[index],
                            !"vr".equals(coefficientKeys[index]));
                }
                if (parsed.model == 1) {
                    // Model 1 lists only seven keys, so its optional vr is read separately into
                    // the eighth slot.
                    parsed.coefficients[7] = takeDoubleOption(options, "vr", false);
                }
                // ma arrives in degrees and is stored in radians; 90 becomes about 1.5708, which
                // buildDewarpParams checks against 0..π and writes back as 90.
                parsed.maxAngle = Math.toRadians(takeDoubleOption(options, "ma", false));
            }
            // Any name not removed above is unknown.
            if (!options.isEmpty()) {
                throw new IllegalArgumentException("option");
            }
            parsed.dewarpCommand = buildDewarpParams(parsed.model, parsed.width, parsed.height, parsed.coefficients,
                    parsed.fovAuto, parsed.edgeFull, parsed.fov, parsed.yaw, parsed.pitch, parsed.roll, parsed.maxAngle,
                    parsed.axesView, parsed.rimExtended);
        }
        // Rebuilding the command runs all of its validations.
        buildOpenCommand(parsed.direction, parsed.window, parsed.meterMode, parsed.cropRect, parsed.rotation,
                parsed.mirrored, parsed.windowBounds, parsed.quadFrom, parsed.quadTo, parsed.dewarpCommand, parsed.radius);
        // On top of buildOpenCommand's limits, parsed commands are held to a radius of at most
        // 1000 and window bounds of at most 4096 for position and size.
        checkRange(parsed.radius, 0, 1000, "radius");
        if (parsed.windowBounds != null) {
            checkRange(parsed.windowBounds.left, 0, 4096, "window_x");
            checkRange(parsed.windowBounds.top, 0, 4096, "window_y");
            checkRange(parsed.windowBounds.width(), 50, 4096, "window_width");
            checkRange(parsed.windowBounds.height(), 50, 4096, "window_height");
        }
        return parsed;
    }

    /**
     * Builds a dewarp block with axes=view off; rimExtended decides whether ;rim=extended is
     * appended.
     */
    public static String dewarpWithRim(int model, int width, int height, double[] coefficients, boolean fovAuto,
                                       boolean edgeFull, double fov, double yaw, double pitch, double roll,
                                       double maxAngle, boolean rimExtended) {
        return buildDewarpParams(model, width, height, coefficients, fovAuto, edgeFull, fov, yaw, pitch, roll, maxAngle,
                false, rimExtended);
    }

    /**
     * Same as dewarpWithRim but with axes=view set.
     */
    public static String dewarpWithViewAxes(int model, int width, int height, double[] coefficients, boolean fovAuto,
                                        boolean edgeFull, double fov, double yaw, double pitch, double roll,
                                        double maxAngle, boolean rimExtended) {
        return buildDewarpParams(model, width, height, coefficients, fovAuto, edgeFull, fov, yaw, pitch, roll, maxAngle,
                true, rimExtended);
    }

    /**
     * fov is still range-checked even though the output reads fov=auto; edge, the three angles,
     * axes and rim all stay at their defaults.
     */
    public static String dewarpAutoFov(int model, int width, int height, double[] coefficients, double fov,
                                       double maxAngle) {
        return buildDewarpParams(model, width, height, coefficients, true, false, fov, 0, 0, 0, maxAngle, false, false);
    }

    /**
     * Returns nine values in CV_KEYS order, scaled from the image size. For example, 1920 by 1080
     * gives fx 433, fy about 359.74, cx 960 and cy 540, then four fixed distortion terms and a vr
     * of 0.
     */
    public static double[] defaultLensParams(int width, int height) {
        checkRange(width, 320, 8192, "w");
        checkRange(height, 240, 8192, "h");
        return new double[]{433.0 * width / 1920, 433.0 * height / 1300, width / 2.0, height / 2.0,
                0.252969, -0.096487, 0.023289, -0.002927, 0};
    }

    /**
     * Validates every part, then appends sections in the order COMMAND_PATTERN reads them. Null
     * rectangles or a null dewarpCommand leave their section out, and a radius of 0 omits the -c
     * suffix.
     */
    public static String buildOpenCommand(int direction, int window, boolean meterMode, Rect cropRect, int rotation,
                                          boolean mirrorFlag, Rect windowBounds, Rect quadFrom, Rect quadTo,
                                          String dewarpCommand, double radius) {
        if (direction < 0 || direction >= DIRECTIONS.length) {
            throw new IllegalArgumentException("direction");
        }
        checkRange(window, 1, 99, "window");
        // Only the d: prefix and a length cap are checked here; the block's contents are not
        // parsed.
        if (dewarpCommand != null && (!dewarpCommand.startsWith("d:") || dewarpCommand.length() > 4096)) {
            throw new IllegalArgumentException("request");
        }
        if (cropRect != null && (cropRect.left < 0 || cropRect.right > 100 || cropRect.left >= cropRect.right)) {
            throw new IllegalArgumentException("crop_horizontal");
        }
        if (cropRect != null && (cropRect.top < 0 || cropRect.bottom > 100 || cropRect.top >= cropRect.bottom)) {
            throw new IllegalArgumentException("crop_vertical");
        }
        // -1 is the only negative value allowed, and it means no rotation.
        if (rotation < -1 || rotation > 359) {
            throw new IllegalArgumentException("rotation");
        }
        if (windowBounds != null
                && (windowBounds.left < 0 || windowBounds.top < 0
                || windowBounds.width() < 50 || windowBounds.height() < 50)) {
            throw new IllegalArgumentException("window_bounds");
        }
        if (quadFrom != null || quadTo != null) {
            if (quadFrom == null || quadTo == null) {
                throw new IllegalArgumentException("quadrilateral");
            }
            // Packs the corners as flat x,y pairs in the text's order first, second, fourth,
            // third, so the edge loop below visits quadTo's two corners in reverse.
            int[] points = new int[]{quadFrom.left, quadFrom.top, quadFrom.right, quadFrom.bottom,
                    quadTo.right, quadTo.bottom, quadTo.left, quadTo.top};
            for (int point : points) {
                checkRange(point, 0, 100, "quadrilateral");
            }
            // Every corner must turn the same way, so the quadrilateral is convex and not degenerate.
            long cross = 0;
            for (int vertex = 0; vertex < 4; vertex++) {
                int nextVertex = (vertex + 1) % 4;
                int oppositeVertex = (vertex + 2) % 4;
                // Cross product of the edge from this corner to the next and the edge from the
                // next to the one after; its sign gives the turn direction. For a square written
                // (0.0-100.0-0.100-100.100), corners run (0,0),(100,0),(100,100),(0,100), and the
                // first value is 100*100-0*0 = 10000, with all four positive.
                long value = (long) (points[nextVertex * 2] - points[vertex * 2])
                        * (points[oppositeVertex * 2 + 1] - points[nextVertex * 2 + 1])
                        - (long) (points[nextVertex * 2 + 1] - points[vertex * 2 + 1])
                        * (points[oppositeVertex * 2] - points[nextVertex * 2]);
                // Zero means three consecutive corners are collinear; a sign change means the
                // shape folds or crosses itself.
                if (value == 0 || (cross != 0 && (value > 0) != (cross > 0))) {
                    throw new IllegalArgumentException("quadrilateral");
                }
                cross = value;
            }
        }
        // Crop and quadrilateral are alternative ways to select the source area and cannot both be
        // set.
        if (cropRect != null && quadFrom != null) {
            throw new IllegalArgumentException("selection_mode");
        }
        checkRange(radius, 0, 10000, "radius");
        StringBuilder builder = new StringBuilder(96 + (dewarpCommand == null ? 0 : dewarpCommand.length()));
        builder.append("迪加").append(meterMode ? "仪表" : "打开").append(DIRECTIONS[direction])
                .append("鱼眼").append(window);
        if (cropRect != null) {
            builder.append('(').append(cropRect.left).append('-').append(cropRect.right)
                    .append('-').append(cropRect.top).append('-').append(cropRect.bottom).append(')');
        }
        // The pattern accepts m only after a rotation number, so a mirror flag without rotation
        // still needs an r section with a default value.
        if (rotation >= 0 || mirrorFlag) {
            if (rotation < 0) {
                // Direction index 2 defaults to 270 degrees and index 3 to 90; the others default
                // to 0.
                rotation = direction == 2 ? 270 : direction == 3 ? 90 : 0;
            }
            builder.append('r').append(rotation);
            if (mirrorFlag) {
                builder.append('m');
            }
        }
        if (windowBounds != null) {
            builder.append('(').append(windowBounds.left).append('.').append(windowBounds.top)
                    .append('-').append(windowBounds.right).append('.').append(windowBounds.bottom)
                    .append(')');
        }
        if (quadFrom != null) {
            builder.append('(').append(quadFrom.left).append('.').append(quadFrom.top).append('-')
                    .append(quadFrom.right).append('.').append(quadFrom.bottom).append('-')
                    .append(quadTo.left).append('.').append(quadTo.top).append('-')
                    .append(quadTo.right).append('.').append(quadTo.bottom).append(')');
        }
        if (dewarpCommand != null) {
            builder.append('[').append(dewarpCommand).append(']');
        }
        // formatNumber keeps the suffix short; 12.0 is written as -c12.
        if (radius > 0) {
            builder.append("-c").append(formatNumber(radius));
        }
        return builder.toString();
    }

    public static String buildCloseCommand(int direction, int window) {
        if (direction < 0 || direction >= DIRECTIONS.length) {
            throw new IllegalArgumentException("direction");
        }
        checkRange(window, 1, 99, "window");
        return "迪加关闭" + DIRECTIONS[direction] + "鱼眼" + window;
    }

    /**
     * Validates the angles and model fields, then writes d:model followed by ;name=value pairs.
     * The parser reads options by name, so the fixed order here only keeps output identical for
     * identical inputs. Model 0 with fov auto and zero angles gives
     * d:oem;fov=auto;yaw=0;pitch=0;roll=0.
     */
    public static String buildDewarpParams(int model, int width, int height, double[] coefficients, boolean fovAuto,
                                           boolean edgeFull, double fov, double yaw, double pitch, double roll,
                                           double maxAngle, boolean axesView, boolean rimExtended) {
        // maxAngle is in radians here; 0 means unset and is not written.
        checkRange(maxAngle, 0, Math.PI, "ma");
        checkRange(fov, 30, 179, "fov");
        checkRange(yaw, -180, 180, "yaw");
        checkRange(pitch, -89, 89, "pitch");
        checkRange(roll, -180, 180, "roll");
        StringBuilder builder = new StringBuilder(224);
        // The OEM model carries no size or coefficient fields.
        if (model == 0) {
            builder.append("d:oem");
        } else {
            checkRange(width, 320, 8192, "w");
            checkRange(height, 240, 8192, "h");
            if (model == 1) {
                builder.append("d:pi");
            } else if (model == 2) {
                builder.append("d:cv");
            } else {
                throw new IllegalArgumentException("model");
            }
            appendParam(builder, "w", width);
            appendParam(builder, "h", height);
            if (model == 1) {
                // Model 1 needs at least seven values; an eighth, when present, is vr and is
                // written only when it is above 0.
                if (coefficients == null || coefficients.length < 7) {
                    throw new IllegalArgumentException("values");
                }
                checkRange(coefficients[0], 30, 360, "t");
                checkRange(coefficients[1], 1, 360, "v");
                checkRange(coefficients[2], -10, 10, "a");
                checkRange(coefficients[3], -10, 10, "b");
                checkRange(coefficients[4], -10, 10, "c");
                checkRange(coefficients[5], -8192, 8192, "d");
                checkRange(coefficients[6], -8192, 8192, "e");
                for (int index = 0; index < PI_KEYS.length; index++) {
                    appendParam(builder, PI_KEYS[index], coefficients[index]);
                }
                if (coefficients.length > 7) {
                    checkRange(coefficients[7], 0, 1e9, "vr");
                    if (coefficients[7] > 0) {
                        appendParam(builder, "vr", coefficients[7]);
                    }
                }
            } else {
                if (coefficients == null || coefficients.length < 9) {
                    throw new IllegalArgumentException("values");
                }
                checkRange(coefficients[0], 50, 10000, "fx");
                checkRange(coefficients[1], 50, 10000, "fy");
                // The principal point must lie inside the image, within 0..width and 0..height.
                checkRange(coefficients[2], 0, width, "cx");
                checkRange(coefficients[3], 0, height, "cy");
                for (int index = 4; index < 8; index++) {
                    checkRange(coefficients[index], -5, 5, CV_KEYS[index]);
                }
                checkRange(coefficients[8], 0, 1e9, "vr");
                for (int index = 0; index < 9; index++) {
                    appendParam(builder, CV_KEYS[index], coefficients[index]);
                }
            }
        }
        if (model != 0 && maxAngle > 0) {
            appendParam(builder, "ma", Math.toDegrees(maxAngle));
        }
        if (edgeFull) {
            builder.append(";edge=full");
        }
        if (axesView) {
            builder.append(";axes=view");
        }
        if (rimExtended) {
            builder.append(";rim=extended");
        }
        // fov is always written, as auto or as a number, and yaw, pitch and roll always follow it,
        // even when they are 0.
        builder.append(";fov=").append(fovAuto ? "auto" : formatNumber(fov));
        appendParam(builder, "yaw", yaw);
        appendParam(builder, "pitch", pitch);
        appendParam(builder, "roll", roll);
        return builder.toString();
    }

    public static void appendParam(StringBuilder builder, String name, double value) {
        builder.append(';').append(name).append('=').append(formatNumber(value));
    }

    /**
     * Reads four consecutive integer groups starting at first as left, top, right, bottom; a null
     * first group means the optional section was absent.
     */
    public static Rect groupRect(Matcher match, int first) {
        if (match.group(first) == null) {
            return null;
        }
        return new Rect(Integer.parseInt(match.group(first)), Integer.parseInt(match.group(first + 1)),
                Integer.parseInt(match.group(first + 2)), Integer.parseInt(match.group(first + 3)));
    }

    /**
     * Removes the option so leftovers can be detected. A missing optional value gives 0, and text
     * that parses to NaN or infinity, such as Infinity, is refused.
     */
    public static double takeDoubleOption(HashMap<String, String> options, String name, boolean required) {
        String value = options.remove(name);
        if (value == null) {
            if (required) {
                throw new IllegalArgumentException(name);
            }
            return 0;
        }
        double number = Double.parseDouble(value);
        if (!Double.isFinite(number)) {
            throw new IllegalArgumentException(name);
        }
        return number;
    }

    /**
     * Bounds are inclusive. The isFinite test is needed because every comparison with NaN is
     * false, so NaN would otherwise pass both bounds.
     */
    public static void checkRange(double value, double minimum, double maximum, String name) {
        if (!Double.isFinite(value) || value < minimum || value > maximum) {
            throw new IllegalArgumentException(name);
        }
    }

    /**
     * Produces plain decimal text without exponent notation or trailing zeros.
     */
    public static String formatNumber(double value) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("number");
        }
        // -0.0 also compares equal to 0, so it prints as 0.
        if (value == 0) {
            return "0";
        }
        // valueOf goes through Double.toString, so 1920.0 becomes 1920.0, is stripped to 1.92E+3
        // and printed as 1920; 0.25 stays 0.25.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
