/*
 * Holds the instrument-cluster projection settings as public fields that Gson reads and writes as
 * JSON, with parse as the way in and toJson as the way out. Both run validate, which normalizes
 * the display name, recomputes physicalDisplayId from target and throws on any field out of range.
 * parse also derives desayEnabled when the JSON lacks that key. authorizationExpiresAtSeconds
 * pulls an expiry out of the Base64 authorization blob, and usesDesay picks the link from target
 * first and the flags second.
 */
package com.elreto.diplus.display;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.util.DeviceFeatures;

@Keep
public final class InstrumentProjectionConfig {
    public static final String DISPLAY_PREFIX = "dip_Display_instrument_";
    public static final String PUBLIC_DISPLAY_NAME = "fission_bg_xdjaVirtualSurface";
    public static final String TARGET_DESAY = "desay";
    public static final int NATIVE = 0, AUTO = 1, DESAY_USB = 2;
    /** Link roles on the USB page: this unit sends to the cluster, or the cluster is the host. */
    public static final int MODE_SENDER = 0, MODE_RECEIVER = 1;

    private static final Gson JSON = new Gson();

    public int type = AUTO, width = 1920, height = 720, dpi = 160, fps = 20, bitrate = 2_000_000;
    public int x, y;
    public int mapX, mapY, mapWidth = 1920, mapHeight = 720;
    public boolean desayEnabled;
    public boolean ownEnabled;
    public String token = "", target = "", authorization = "", displayName = PUBLIC_DISPLAY_NAME;
    public int mode = MODE_SENDER;
    /** The id of a physical display picked as target, or -1 for none. */
    public int physicalDisplayId = -1;
    /** Test projection: on/off, speed thresholds (0..3400), interval (1..30 s), frames (2..64). */
    public boolean testEnabled;
    public int testStoppedSpeed = 0, testStartedSpeed = 5, testIntervalSeconds = 5, testFrameCount = 8;

    /**
     * Control characters are checked before trimming, so a trailing newline is rejected rather
     * than stripped. The 80-character cap applies after trimming, and a blank name falls back to
     * PUBLIC_DISPLAY_NAME.
     */
    public static String normalizeDisplayName(String value) {
        if (value == null) throw new IllegalArgumentException("屏幕名称不能为空值");
        for (int i = 0; i < value.length(); i++)
            if (Character.isISOControl(value.charAt(i)))
                throw new IllegalArgumentException("屏幕名称不能包含控制字符");
        String name = value.trim();
        if (name.length() > 80) throw new IllegalArgumentException("屏幕名称不能超过80个字符");
        return name.isEmpty() ? PUBLIC_DISPLAY_NAME : name;
    }

    public static InstrumentProjectionConfig parse(String json) {
        // Null or empty input gives the defaults. Because the class has a no-arg constructor, Gson
        // keeps field initializers for keys the JSON omits. Gson returns null for the literal
        // "null", which is rejected next.
        var config = json == null || json.isEmpty()
                ? new InstrumentProjectionConfig()
                : JSON.fromJson(json, InstrumentProjectionConfig.class);
        if (config == null) throw new IllegalArgumentException("仪表配置不能为空");
        // Without a desayEnabled key the flag is derived. For example, {"type":2} gives true,
        // {"type":0,"target":"desay"} gives true, and {} gives false because type was not given.
        if (json != null && !json.isEmpty() && !JsonParser.parseString(json).getAsJsonObject().has("desayEnabled")) {
            config.desayEnabled = (JsonParser.parseString(json).getAsJsonObject().has("type")
                    && config.type != NATIVE) || TARGET_DESAY.equals(config.target);
        }
        // A DESAY_USB config with no target gets "desay", so usesDesay returns true for it.
        if (config.type == DESAY_USB && "".equals(config.target)) config.target = TARGET_DESAY;
        config.validate();
        return config;
    }

    public long authorizationExpiresAtSeconds() {
        try {
            // At most 672 Base64 characters decode to at most 504 bytes.
            if (authorization == null || authorization.length() > 672) return 0;
            var raw = Base64.getDecoder().decode(authorization);
            if (raw.length < 10 + 64 + 32 + 160) return 0;
            var buffer = ByteBuffer.wrap(raw);
            int payloadLength = buffer.getShort() & 0xFFFF;
            // The blob must be exactly 356 bytes: a 2-byte big-endian length of 98, an 8-byte
            // expiry at offset 2, a 90-character ASCII nonce at offset 10 (the 26-character prefix
            // plus 64 lowercase hex digits), and 256 trailing bytes this method does not read.
            if (payloadLength != 98 || raw.length != 2 + payloadLength + 256) return 0;
            long expiresAt = buffer.getLong();
            String nonce = new String(raw, 10, 90, StandardCharsets.US_ASCII);
            // The expiry must also lie within fixed bounds. Any failure, including a bad Base64
            // decode caught below, yields 0.
            if (!nonce.startsWith("DIPLUS-INSTRUMENT-CAST-V1:")
                    || !nonce.substring(26).matches("[0-9a-f]{64}")
                    || expiresAt <= 1_767_225_600L
                    || expiresAt > 4_102_444_800L) return 0;
            return expiresAt;
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    /**
     * Forgets what is bound to the previous target (its physical display id). Called when
     * another target is picked.
     */
    public void clearCapabilities() {
        // validate sets physicalDisplayId again from target, so this reset lasts only until the
        // next validate, parse or toJson unless target changes too.
        physicalDisplayId = -1;
    }

    public String toJson() {
        // Validating first keeps out-of-range values from being written.
        validate();
        return JSON.toJson(this);
    }

    public boolean usesDesay(boolean filmEnabled) {
        // A non-empty target decides alone. Only with no target do the flags count, and film mode
        // then turns Desay off.
        if (!target.isEmpty()) return TARGET_DESAY.equals(target);
        return desayEnabled && !filmEnabled;
    }

    public void validate() {
        DeviceFeatures.validateRegion(mapX, mapY, mapWidth, mapHeight);
        displayName = normalizeDisplayName(displayName);
        // A target of digits is a physical display picked by its id; any other target has none.
        physicalDisplayId = target != null && target.matches("[0-9]{1,9}") ? Integer.parseInt(target) : -1;
        // Width and height must be multiples of 4 and fit inside 1920x720 at offset x, y. A target
        // is empty, "desay", a display id or "display:" followed by at least one character. ownEnabled forbids
        // full-screen size and Desay.
        if (type < NATIVE || type > DESAY_USB || width < 64 || height < 64
                || width > 1920 || height > 720 || (width & 3) != 0 || (height & 3) != 0
                || x < 0 || y < 0 || x > 1920 - width || y > 720 - height
                || dpi < 72 || dpi > 640 || fps < 1 || fps > 60
                || bitrate < 128_000 || bitrate > 15_000_000
                || target == null || target.length() > 512
                || (!target.isEmpty() && !TARGET_DESAY.equals(target) && !target.matches("[0-9]{1,9}")
                    && (!target.startsWith("display:") || target.length() == 8))
                || token == null || (!token.isEmpty() && !token.matches("[0-9a-fA-F]{64}"))
                || authorization == null || authorization.length() > 672
                || (!authorization.isEmpty()
                    && !authorization.matches("[A-Za-z0-9+/]+={0,2}"))
                || ownEnabled && ((width == 1920 && height == 720) || desayEnabled)
                || (mode != MODE_SENDER && mode != MODE_RECEIVER)
                || testStoppedSpeed < 0 || testStoppedSpeed > 3400
                || testStartedSpeed < 0 || testStartedSpeed > 3400
                || testIntervalSeconds < 1 || testIntervalSeconds > 30
                || testFrameCount < 2 || testFrameCount > 64) {
            // For example, width 1000 at x 930 fails since 930 exceeds 1920 - 1000 = 920, and
            // width 1002 fails because 1002 & 3 is 2. A bare "display:" target fails the length-8
            // check.
            throw new IllegalArgumentException("仪表投屏参数超出范围");
        }
    }

}
