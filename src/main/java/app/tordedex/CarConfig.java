/*
 * Reads one car model's column from a CSV whose first row holds model keys and whose first column
 * holds parameter names, then derives ground geometry and panorama scale factors from it. load
 * gathers the needed rows into a map, and the constructor computes every field from that map
 * through req. Any missing, non-finite or out-of-range value ends in an IllegalArgumentException.
 */
package app.tordedex;

import java.util.HashMap;

/** Parses the vehicle geometry of one car model from the stock config.csv. */
public final class CarConfig {
    public final double panoSize, wheelbase, wheelspan, steerMax, frontInnerMax, vehicleLength, carModelLength;
    public final float frontOffset, rearRatio, frontScale, rearScale, vPanoScale, hPanoScale;

    public static CarConfig load(String csv, String key) {
        String[] rows = csv.split("\\r?\\n");
        String[] header = rows[0].replace("\ufeff", "").split(",", -1);
        int selected = -1, fallback = -1;
        // Column 0 holds parameter names, so the search starts at 1; a key that appears in several
        // columns resolves to the last one.
        for (int i = 1; i < header.length; i++) {
            if (header[i].trim().equals(key)) selected = i;
            if (header[i].trim().equals("def")) fallback = i;
        }
        if (selected < 0) throw new IllegalArgumentException("原车 config.csv 缺少车型: " + key);
        HashMap<String, Double> v = new HashMap<>();
        for (int r = 1; r < rows.length; r++) {
            String[] c = rows[r].split(",", -1);
            String name = c[0].trim();
            boolean needed = name.equals("PanoSize") || name.equals("Wheelbase") || name.equals("Wheelspan")
                    || name.equals("SteeringWheelMax") || name.equals("FrontInnerWheelMax") || name.equals("VehicleLength")
                    || name.equals("WheelspanOffset")
                    || name.equals("CarModelLenght") || name.equals("UI_V_PANO_WIDTH")
                    || name.equals("UI_V_PANO_HEIGHT") || name.equals("UI_H_PANO_WIDTH")
                    || name.equals("UI_H_PANO_HEIGHT");
            if (!needed) continue;
            String text = selected < c.length ? c[selected].trim() : "";
            // A blank or short cell falls back to the def column; a row blank in both is left out
            // of the map, so req later reports it as missing.
            if (text.isEmpty() && fallback > 0 && fallback < c.length) text = c[fallback].trim();
            if (!text.isEmpty()) v.put(name, Double.parseDouble(text));
        }
        return new CarConfig(v, key);
    }

    public CarConfig(HashMap<String, Double> v, String key) {
        panoSize = req(v, "PanoSize"); wheelbase = req(v, "Wheelbase"); wheelspan = req(v, "Wheelspan");
        steerMax = req(v, "SteeringWheelMax"); frontInnerMax = req(v, "FrontInnerWheelMax"); vehicleLength = req(v, "VehicleLength");
        double maxAngle = frontInnerMax; carModelLength = req(v, "CarModelLenght");
        // Example: wheelspan 1600, offset 0 and PanoSize 8000 give 1600 / 8000 * 0.5 = 0.1; the
        // final check requires a value inside (0, 0.5).
        frontOffset = (float) ((wheelspan + req(v, "WheelspanOffset")) / panoSize * .5);
        // Example: length 4800 and CarModelLenght 200 over PanoSize 8000 give (4800 + 400) / 8000
        // * 0.25 = 0.1625.
        rearRatio = (float) ((vehicleLength + 2 * req(v, "CarModelLenght")) / panoSize * .25);
        // Only stha and hchq get a 0.015 margin: stha adds it to both scales, and hchq adds it
        // only to the rear.
        float extra = "stha".equals(key) ? .015f : 0;
        frontScale = frontOffset + extra;
        rearScale = rearRatio + ("hchq".equals(key) ? .015f : extra);
        // Either row alone makes both rows required, so a half-filled viewport fails instead of
        // defaulting; 1080 by 1920 gives 1080 * 2 / 1920 = 1.125.
        if (v.containsKey("UI_V_PANO_WIDTH") || v.containsKey("UI_V_PANO_HEIGHT")) {
            double w = req(v, "UI_V_PANO_WIDTH"), h = req(v, "UI_V_PANO_HEIGHT");
            if (w <= 0 || h <= 0) throw new IllegalArgumentException("原车全景视口无效");
            vPanoScale = (float) (w * 2 / h);
            if (!Float.isFinite(vPanoScale) || vPanoScale <= 0)
                throw new IllegalArgumentException("原车全景显示比例无效");
        } else {
            // 未配置竖屏全景视口时比例为 1。
            vPanoScale = 1f;
        }
        // The horizontal ratio is derived only for stha; every other key keeps 0 even when these
        // rows are present.
        if ("stha".equals(key) && (v.containsKey("UI_H_PANO_WIDTH") || v.containsKey("UI_H_PANO_HEIGHT"))) {
            double w = req(v, "UI_H_PANO_WIDTH"), h = req(v, "UI_H_PANO_HEIGHT");
            if (w <= 0 || h <= 0) throw new IllegalArgumentException("原车横屏鸟瞰视口无效");
            hPanoScale = (float) (w * 2 / h);
            if (!Float.isFinite(hPanoScale) || hPanoScale <= 0)
                throw new IllegalArgumentException("原车横屏鸟瞰比例无效");
        } else {
            // 无横屏鸟瞰视口配置时为 0。
            hPanoScale = 0f;
        }
        // Checks run after every field is set: FrontInnerWheelMax must lie strictly between 0 and
        // 90, and the vehicle must be longer than its wheelbase.
        if (panoSize <= 0 || wheelbase <= 0 || wheelspan <= 0 || steerMax <= 0
                || maxAngle <= 0 || maxAngle >= 90 || vehicleLength <= wheelbase
                || frontOffset <= 0 || frontOffset >= .5 || rearRatio <= 0 || rearRatio >= .5)
            throw new IllegalArgumentException("原车地面几何参数无效");
    }

    public static double req(HashMap<String, Double> v, String name) {
        Double b = v.get(name);
        if (b == null || !Double.isFinite(b)) throw new IllegalArgumentException("缺少有效参数: " + name);
        return b;
    }
}
