/*
 * Holds the fisheye automation rules, one Item per direction index 0 to 3, and moves them to and
 * from JSON with Gson. defaults() builds a rule set from built-in open commands. parse() reads
 * JSON, upgrades version 1 to version 2 and then runs validate(), which rejects bad fields and
 * requires each item's command to parse back to its own index as direction. withLens() and
 * command() rebuild an open-command string after its parsed fields are changed.
 */
package com.elreto.logic.automation;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import app.tordedex.FisheyeCommand;

@Keep
public final class FisheyeAutomationConfig {
    /**
     * The allowed values of Item.lensSource; validate() accepts only 0 through LENS_CUSTOM.
     */
    public static final int LENS_PENDING = 0, LENS_DEFAULT = 1, LENS_OEM = 2, LENS_CUSTOM = 3;

    /**
     * Trigger bit flags for Item.triggers; together they fill the seven low bits, 0x7f, which is
     * the mask validate() checks against.
     */
    public static final int LEFT_TURN = 1, RIGHT_TURN = 1 << 1, REVERSE = 1 << 2, LEFT_RADAR = 1 << 3, RIGHT_RADAR = 1 << 4, LEFT_STEERING = 1 << 5, RIGHT_STEERING = 1 << 6;
    public static final int RULE_KIND = 3;
    private static final Gson JSON = new Gson();
    public int version = 2;
    public long revision;
    /**
     * Indexed by direction, so items[p] must hold a command whose parsed direction is p.
     */
    public Item[] items = new Item[RULE_KIND + 1];

    public static String defaultCommand(int p) {
        if (p == 2) return "迪加打开左鱼眼73r0m(30.0-100.0-30.100-100.100)[d:pi;w=1280;h=720;t=159.618744;v=200.4037;a=-0.1094;b=0.2304;c=0;d=-6.9019;e=-3.0207;edge=full;fov=113.00692;yaw=-33.010376;pitch=29.871977;roll=43.806225]-c41.522491";
        if (p == 3) return "迪加打开右鱼眼74r0m(0.37-100.18-0.100-100.100)[d:pi;w=1280;h=720;t=159.618744;v=197.7066;a=-0.1094;b=0.2304;c=0;d=-20.5689;e=-0.2882;edge=full;fov=116.959633;yaw=17.647068;pitch=36.64706;roll=-23.460209]-c20";
        double r0 = 155;
        double r1 = 0;
        // Used for indices 0 and 1: direction p with window p + 71, so index 1 gets window 72.
        return FisheyeCommand.buildOpenCommand(p, p + 71, false, null, -1, false, null, null, null, FisheyeCommand.dewarpAutoFov(2, 1280, 720, FisheyeCommand.defaultLensParams(1280, 720), r0, r1), 20);
    }

    /**
     * Turns parsed fields back into a command string, passing them in the order buildOpenCommand
     * expects.
     */
    public static String command(FisheyeCommand.ParsedCommand command) {
        return FisheyeCommand.buildOpenCommand(command.direction, command.window, command.meterMode, command.cropRect, command.rotation, command.mirrored, command.windowBounds, command.quadFrom, command.quadTo, command.dewarpCommand, command.radius);
    }

    public static FisheyeAutomationConfig defaults() {
        var config = new FisheyeAutomationConfig();
        for (int p = 0, size = config.items.length; p < size; ++p) {
            var item = new Item();
            // 1: 倒车; 2: 左侧转向/雷达/方向盘; 3: 右侧转向/雷达/方向盘
            item.triggers = p == 1 ? REVERSE : p == 2 ? LEFT_STEERING | LEFT_RADAR | LEFT_TURN : p == 3 ? RIGHT_STEERING | RIGHT_RADAR | RIGHT_TURN : 0;
            item.openCommand = defaultCommand(p);
            // Only the two side items, 2 and 3, start with their position marked pending.
            item.defaultPositionPending = p >= 2;
            config.items[p] = item;
        }
        return config;
    }

    public static FisheyeAutomationConfig parse(String config) {
        // An empty string also fails here, because allMatch on an empty stream is true.
        if (config != null && !config.chars().allMatch(Character::isWhitespace) && config.length() <= 65536) {
            var c = JSON.fromJson(config, FisheyeAutomationConfig.class);
            // Gson can still return null, for example when the JSON is the literal null.
            if (c == null) throw new IllegalArgumentException("config");
            if (c.version == 1 && c.items != null) {
                c.version = 2;
                // Version-1 items carry no lens source, so each one is marked LENS_CUSTOM before
                // validation.
                for (var item : c.items) if (item != null) item.lensSource = LENS_CUSTOM;
            }
            c.validate();
            return c;
        }
        throw new IllegalArgumentException("config");
    }

    public static String withLens(String command, int width, int height, int lensMode, double[] params) {
        var p = FisheyeCommand.parseCommand(command);
        var axes = p.axesView;
        boolean isFov = p.fovAuto;
        var edge = p.edgeFull;
        double fov = p.fov, yaw = p.yaw, pitch = p.pitch, roll = p.roll;
        // Keeps the view angles, edge and rim settings, and rebuilds only the dewarp part for the
        // new size and lens. The command's axesView flag chooses which builder is used.
        p.dewarpCommand = axes ? FisheyeCommand.dewarpWithViewAxes(width, height, lensMode, params, isFov, edge, fov, yaw, pitch, roll, 0, p.rimExtended) : FisheyeCommand.dewarpWithRim(width, height, lensMode, params, isFov, edge, fov, yaw, pitch, roll, 0, p.rimExtended);
        return FisheyeAutomationConfig.command(p);
    }

    public String toJson() {
        return JSON.toJson(this);
    }

    public void validate() {
        if (version != 2 || revision < 0 || items == null || items.length != RULE_KIND + 1)
            throw new IllegalArgumentException("version");
        for (var p = 0; p < RULE_KIND + 1; ++p) {
            var item = items[p];
            // The term enabled && triggers == 0 groups on its own, so an enabled rule with no
            // trigger is rejected while a disabled one is allowed.
            if (item == null || item.triggers < 0 || (item.triggers & ~0x7f) != 0 || item.enabled && item.triggers == 0 || item.lensSource < 0 || item.lensSource > LENS_CUSTOM || item.closeDelaySeconds < 0 || item.closeDelaySeconds > 60)
                throw new IllegalArgumentException("settings");
            if (FisheyeCommand.parseCommand(item.openCommand).direction != p)
                throw new IllegalArgumentException("direction");
        }
    }

    @Keep
    public static final class Item {
        public boolean enabled;
        public int triggers;
        public String openCommand;
        public boolean defaultPositionPending;
        /**
         * When a field is missing from the JSON, Gson leaves the field initialiser's value in
         * place.
         */
        public boolean hideDuringPanorama = true;
        public int closeDelaySeconds = 1;
        public int lensSource;
    }
}
