package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.media3.common.Format;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.service.ChangeSettingItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Locale;

import app.tordedex.ParkingSnapshot;

import common.AppState;

/**
 * What this head unit can do (feature answers), and the byte, BCD and time codecs of the JT808 /
 * JT1078 and local protocols (all big-endian), the DiP stream reader, the theme link to the
 * instrument and a few log helpers.
 */
public final class DeviceFeatures {

    /** Design space of the instrument cluster the theme and map regions are given in. */
    public static final int CLUSTER_WIDTH = 1920;
    public static final int CLUSTER_HEIGHT = 720;

    /** 0 while the app runs without shell access (the ADB mode switch is offered). */
    public static int adbMode;
    /** 0 while the app lacks WRITE_SECURE_SETTINGS (the ADB permission entry is offered). */
    public static int accessMode;

    /** File that recording failures are written to (outside the rotating app log). */
    public static File logDir = new File(AppUtils.vandiplusRoot, "logs/record.log");
    /** File that stream conversion notes are written to. */
    public static File logFile = new File(AppUtils.vandiplusRoot, "logs/convert.log");

    private static volatile Context appContext;

    private DeviceFeatures() {
    }

    // =====================================================================================
    // Feature answers
    // =====================================================================================

    /** Runs on the car's head unit platform (the vehicle's maker builds it). */
    public static boolean isSupported() {
        return AppUtils.isDiVehicle;
    }

    /** A vehicle status item id is backed by a signal (negative ids are placeholders). */
    public static boolean isSupported(int id) {
        return id >= 0;
    }

    public static boolean isSupported(Integer id) {
        return isSupported(id.intValue());
    }

    /** A signal channel the vehicle SDK can subscribe to (ids above 0). */
    public static boolean isSignalSupported(int channelId) {
        return channelId > 0;
    }

    public static boolean isAvailable() {
        return isSupported();
    }

    /** The app may change secure settings (granted over ADB). */
    public static boolean canWriteSecureSettings() {
        Context context = appContext;
        if (context == null) return AppUtils.isPrivileged();
        return context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                || AppUtils.isPrivileged();
    }

    /** The extended (ADB-granted) features are open. */
    public static boolean isExtendedMode() {
        return canWriteSecureSettings();
    }

    public static boolean hasAdvancedAccess() {
        return isExtendedMode();
    }

    public static boolean isFullFeatureEnabled() {
        return isSupported() && isExtendedMode();
    }

    /** Recording while the car is off needs the platform and the extended access that keeps it awake. */
    public static boolean hasSentryFeatures() {
        return isSupported() && isExtendedMode();
    }

    public static boolean hasAccOffVideo() {
        return hasSentryFeatures();
    }

    public static boolean isStallAvailable() {
        return hasSentryFeatures();
    }

    public static boolean hasStallSentry() {
        return hasSentryFeatures();
    }

    /** The device has an ADB daemon the app can talk to. */
    public static boolean isAdbSupported() {
        return new File("/system/bin/adbd").exists() || new File("/apex/com.android.adbd").exists()
                || new File("/sbin/adbd").exists();
    }

    /** Wireless debugging exists from Android 11. */
    public static boolean supportsWirelessAdb() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /** The setup assistant offers the ADB step while the permission is still missing. */
    public static boolean isAdbSetupEnabled() {
        return isAdbSupported() && !canWriteSecureSettings();
    }

    /** The auto-enable choice NaviActivity.saveAutoEnabled stores (the test page's switch shows it). */
    public static boolean isAutoAdbEnabled() {
        Context context = appContext;
        return context != null && context.getSharedPreferences("adb_bootstrap", 4).getBoolean("auto_enabled_v2", false);
    }

    /** Activities may be started from the background (before Android 10, or with the overlay permission). */
    public static boolean allowsDirectLaunch() {
        if (Build.VERSION.SDK_INT < 29) return true;
        Context context = appContext;
        return context != null && Settings.canDrawOverlays(context);
    }

    /** The system restricts this app's background work. */
    public static boolean isRestricted() {
        Context context = appContext;
        if (context == null) return false;
        ActivityManager am = context.getSystemService(ActivityManager.class);
        return am != null && am.isBackgroundRestricted();
    }

    public static boolean isSameUser(int requestedUserId, int activeUserId) {
        return requestedUserId >= 0 && requestedUserId == activeUserId;
    }

    /** The configured address names this Bluetooth device (case and separators ignored). */
    public static boolean matchesAddress(String configured, String address) {
        if (configured == null || address == null) return false;
        String a = configured.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        String b = address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        return b.length() == 12 && a.contains(b);
    }

    /** The signing certificate is the one the app trusts (see AppState). */
    public static boolean isTrustedCertificate(Certificate certificate) {
        return AppState.isTrustedCertificate(certificate);
    }

    /** Enables or disables the app's main service component. */
    public static void setServiceEnabled(Context context, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, "com.elreto.diplus.service.MainService"),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /** Before an activity's onCreate: remembers the context, the access modes and the chosen language. */
    public static void initActivity(Activity activity) {
        appContext = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        accessMode = canWriteSecureSettings() ? 1 : 0;
        helper.Env.checkAdbMode();
        logDir = new File(AppUtils.vandiplusRoot, "logs/record.log");
        logFile = new File(AppUtils.vandiplusRoot, "logs/convert.log");
        applyLocale(activity.getResources().getConfiguration(), activity);
    }

    /** Applies the "base_language" preference (auto: the system's language) to the activity and recreates it. */
    public static void applyLanguage(Activity activity) {
        if (activity == null) return;
        if (applyLocale(activity.getResources().getConfiguration(), activity)) {
            activity.recreate();
        }
    }

    /** The authorisation setting changed: the screen shows the new state after a restart. */
    public static void applyAuthChange(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }

    private static boolean applyLocale(Configuration configuration, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String tag = prefs.getString("base_language", "");
        boolean system = tag == null || tag.isEmpty() || "auto".equals(tag);
        Locale locale = system ? android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(tag.replace('_', '-'));
        if (locale.equals(configuration.getLocales().get(0))) return false;
        Configuration updated = new Configuration(configuration);
        updated.setLocale(locale);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(updated, metrics);
        return true;
    }

    /** Items for this side (local: the data service's settings, types 2, 9 and 11; the others are MainService's) stay in place, the others become null. */
    public static ChangeSettingItem[] filterItems(ChangeSettingItem[] items, boolean local) {
        ChangeSettingItem[] out = new ChangeSettingItem[items.length];
        for (int i = 0; i < items.length; i++) {
            ChangeSettingItem item = items[i];
            if (item != null && (item.type == 2 || item.type == 9 || item.type == 11) == local) out[i] = item;
        }
        return out;
    }

    // =====================================================================================
    // Displays and regions
    // =====================================================================================

    /** The key the settings use for a display: its id, as the instrument dialog's target picker stores it. */
    public static String getDisplayKey(Display display) {
        return String.valueOf(display.getDisplayId());
    }

    /** The density that keeps the host display's size of things on a width x height surface. */
    public static int computeDensity(Display host, int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        host.getRealMetrics(metrics);
        int hostShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        int density = metrics.densityDpi;
        if (hostShort <= 0 || density <= 0) return DisplayMetrics.DENSITY_DEFAULT;
        int dpi = Math.round(density * (float) Math.min(width, height) / hostShort);
        return Math.max(DisplayMetrics.DENSITY_LOW, dpi);
    }

    /** A map region must lie inside the 1920 x 720 cluster with a positive size. */
    public static void validateRegion(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0 || x < 0 || y < 0
                || x > CLUSTER_WIDTH - width || y > CLUSTER_HEIGHT - height) {
            throw new IllegalArgumentException("region " + x + "," + y + " " + width + "x" + height);
        }
    }

    /** {x, y, w, h} of a region given on a designWidth x designHeight space, as given. */
    public static int[] rectOf(int designWidth, int designHeight, int x, int y, int width, int height) {
        int left = Math.max(0, Math.min(x, designWidth));
        int top = Math.max(0, Math.min(y, designHeight));
        return new int[]{left, top, Math.min(width, designWidth - left), Math.min(height, designHeight - top)};
    }

    /** A region on the 1920 x 720 cluster scaled to a screenWidth x screenHeight display, {x, y, w, h}. */
    public static int[] scaleRegion(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        float sx = screenWidth / (float) CLUSTER_WIDTH;
        float sy = screenHeight / (float) CLUSTER_HEIGHT;
        return new int[]{Math.round(x * sx), Math.round(y * sy), Math.max(1, Math.round(width * sx)), Math.max(1, Math.round(height * sy))};
    }

    /** A "lat,lon" point as {x, y} in degrees (x the longitude), the order of the car's position. */
    public static double[] convertCoordinates(double lat, double lon) {
        return new double[]{lon, lat};
    }

    /** "德赛仪表N" gives N (0 or more), else -1. */
    public static int parseDesayDashboard(String content) {
        if (content == null || !content.startsWith("德赛仪表")) return -1;
        String rest = content.substring("德赛仪表".length()).trim();
        try {
            int id = Integer.parseInt(rest);
            return id >= 0 ? id : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Parking sensors 1-4 are the front row, 5-9 the rear (9 the rear centre). */
    public static boolean isRearSensor(int sensor) {
        return sensor >= 5;
    }

    /** Column of a sensor from left: 0..3, and 4 for the rear centre sensor. */
    public static int sensorColumn(int sensor) {
        if (sensor == 9) return 4;
        return (sensor - 1) % 4;
    }

    /**
     * Obstacle points of one side for the parking view: x, y pairs in metres from the car's centre
     * (x right, y forward), one per sensor of that side that reads 1..149 cm, left to right.
     */
    public static float[] obstacleContour(ParkingSnapshot snapshot, boolean rear) {
        float[] points = new float[18];
        int n = 0;
        // Column 4 (rear centre) lies between columns 1 and 2.
        for (int column : new int[]{0, 1, 4, 2, 3}) {
            for (int sensor = 1; sensor <= 9; sensor++) {
                if (isRearSensor(sensor) != rear || sensorColumn(sensor) != column) continue;
                int distance = snapshot.distanceAt(sensor - 1);
                if (distance <= 0 || distance >= 150) continue;
                float start = column == 4 ? -0.23f : column * 0.46f - 0.92f;
                float end = column == 4 ? 0.23f : start + 0.42f;
                points[n++] = (start + end) * 0.5f * 0.64f * 1.9f;
                points[n++] = (rear ? -1f : 1f) * (2.4f + distance / 100f);
            }
        }
        return java.util.Arrays.copyOf(points, n);
    }

    // ---- theme node kinds ----

    /**
     * Kind of a theme node: 0 none (outside the root page or the gear indicator), 1 element,
     * 2 value text, 3 layout root, 4 the ADAS prefab of WT_Layout2, 5 the small ADAS prefab of
     * UI_Layout3.
     */
    public static int classifyNode(String path) {
        if (path == null || !(path.equals("Screen/RootPage") || path.startsWith("Screen/RootPage/"))) return 0;
        if (path.startsWith("Screen/RootPage/Background/Gear/Prefab_Indicator")) return 0;
        if (path.endsWith("/Prefab_ADAS") || path.contains("/Prefab_ADAS/")) return 4;
        if (path.endsWith("/Prefab_ADAS_2D_ACCSys_Small") || path.contains("/Prefab_ADAS_2D_ACCSys_Small/")) return 5;
        if (path.equals("Screen/RootPage") || path.endsWith("/WT_Layout2") || path.endsWith("/UI_Layout3")
                || path.endsWith("/UI_Layout1")) return 3;
        if (path.endsWith("Text") || path.endsWith("/Km_Per_Hour") || path.endsWith("/Power_Unit")
                || path.endsWith("/Stack_Time") || path.endsWith("/ExternalTemperature")
                || path.endsWith("/Mileage_Information") || path.endsWith("/Navi_Compass")) return 2;
        return 1;
    }

    public static int componentKind(String path) {
        return classifyNode(path);
    }

    public static int regionType(String path) {
        return classifyNode(path);
    }

    public static int slotIndex(String path) {
        return classifyNode(path);
    }

    /** The slot {x, y, w, h} a node of that kind may be placed in, on the 1920 x 720 cluster. */
    public static float[] slotRect(int kind) {
        switch (kind) {
            case 4:
                return new float[]{640f, 120f, 640f, 480f};
            case 5:
                return new float[]{760f, 240f, 400f, 300f};
            case 0:
                return new float[]{0f, 0f, 0f, 0f};
            default:
                return new float[]{0f, 0f, CLUSTER_WIDTH, CLUSTER_HEIGHT};
        }
    }

    // =====================================================================================
    // Identity
    // =====================================================================================

    /** SHA-256 of the text as lower-case hex. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(64);
            for (byte b : digest) sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeIdentity(String text) {
        return hash(text);
    }

    // =====================================================================================
    // Byte codecs (big-endian)
    // =====================================================================================

    public static Integer toUnsignedShort(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    public static int bytesToUInt16(byte high, byte low) {
        return toUnsignedShort(high, low);
    }

    public static int combineBytes(byte high, byte low) {
        return toUnsignedShort(high, low);
    }

    public static long toUnsignedInt(byte b0, byte b1, byte b2, byte b3) {
        return ((long) (b0 & 0xff) << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
    }

    public static int readUnsignedShort(int offset, byte[] data) {
        return toUnsignedShort(data[offset], data[offset + 1]);
    }

    public static Integer readUInt16(int offset, byte[] data) {
        return toUnsignedShort(data[offset], data[offset + 1]);
    }

    public static Integer readWord(int offset, byte[] data) {
        return readUInt16(offset, data);
    }

    public static Long readUnsignedInt(int offset, byte[] data) {
        return toUnsignedInt(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
    }

    public static long readUInt32(int offset, byte[] data) {
        return readUnsignedInt(offset, data);
    }

    public static long readInt64(int offset, byte[] data) {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | (data[offset + i] & 0xff);
        return v;
    }

    public static void writeUnsignedShort(int value, byte[] out, int offset) {
        out[offset] = (byte) (value >>> 8);
        out[offset + 1] = (byte) value;
    }

    public static void writeUInt16(int value, byte[] out, int offset) {
        writeUnsignedShort(value, out, offset);
    }

    public static void writeShort(int value, byte[] out, int offset) {
        writeUnsignedShort(value, out, offset);
    }

    public static void writeUnsignedInt(long value, byte[] out, int offset) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    public static void writeUInt32(long value, byte[] out, int offset) {
        writeUnsignedInt(value, out, offset);
    }

    public static void writeInt64(long value, byte[] out, int offset) {
        for (int i = 7; i >= 0; i--) {
            out[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static void writeLong(long value, byte[] out, int offset) {
        writeInt64(value, out, offset);
    }

    public static byte[] unsignedShortToBytes(int value) {
        byte[] out = new byte[2];
        writeUnsignedShort(value, out, 0);
        return out;
    }

    public static byte[] unsignedIntToBytes(long value) {
        byte[] out = new byte[4];
        writeUnsignedInt(value, out, 0);
        return out;
    }

    /** Text of the protocols is GBK. */
    public static String readString(int offset, int length, byte[] data) throws UnsupportedEncodingException {
        int len = Math.max(0, Math.min(length, data.length - offset));
        return new String(data, offset, len, "GBK");
    }

    public static byte[] encodeString(String text) throws UnsupportedEncodingException {
        return text == null ? new byte[0] : text.getBytes("GBK");
    }

    // ---- BCD ----

    /** digits BCD digits from offset (two a byte, high nibble first). */
    public static String readBcd(int offset, int digits, byte[] data) {
        StringBuilder sb = new StringBuilder(digits);
        for (int i = 0; i < (digits + 1) / 2; i++) {
            int b = data[offset + i] & 0xff;
            sb.append((char) ('0' + (b >> 4)));
            if (sb.length() < digits) sb.append((char) ('0' + (b & 15)));
        }
        return sb.toString();
    }

    public static String readBcdString(int offset, int digits, byte[] data) {
        return readBcd(offset, digits, data);
    }

    /** text as digits BCD digits, left-padded with '0' (longer text keeps its last digits). */
    public static byte[] toBcd(int digits, String text) {
        String s = text == null ? "" : text;
        if (s.length() > digits) s = s.substring(s.length() - digits);
        StringBuilder padded = new StringBuilder(digits);
        for (int i = s.length(); i < digits; i++) padded.append('0');
        padded.append(s);
        if (padded.length() % 2 != 0) padded.insert(0, '0');
        byte[] out = new byte[padded.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(padded.charAt(2 * i), 10);
            int lo = Character.digit(padded.charAt(2 * i + 1), 10);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not a digit: " + text);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    // ---- time (YYMMDDhhmmss BCD, local time, years 2000-2099) ----

    public static Time newTime() {
        Time time = new Time();
        time.setToNow();
        return time;
    }

    /** Milliseconds from earlier to later. */
    public static long millisBetween(Time later, Time earlier) {
        return later.toMillis(true) - earlier.toMillis(true);
    }

    public static Time readTime(int offset, byte[] data) {
        return readBcdTime(offset, data);
    }

    public static Time readBcdTime(int offset, byte[] data) {
        String s = readBcd(offset, 12, data);
        Time time = new Time();
        int year = 2000 + Integer.parseInt(s.substring(0, 2));
        int month = Integer.parseInt(s.substring(2, 4));
        int day = Integer.parseInt(s.substring(4, 6));
        int hour = Integer.parseInt(s.substring(6, 8));
        int minute = Integer.parseInt(s.substring(8, 10));
        int second = Integer.parseInt(s.substring(10, 12));
        time.set(second, minute, hour, day, month - 1, year);
        time.normalize(true);
        return time;
    }

    public static byte[] timeToBytes(Time time) {
        String s = String.format(Locale.ROOT, "%02d%02d%02d%02d%02d%02d",
                time.year % 100, time.month + 1, time.monthDay, time.hour, time.minute, time.second);
        return toBcd(12, s);
    }

    public static byte[] timeToBcd(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        String s = String.format(Locale.ROOT, "%02d%02d%02d%02d%02d%02d",
                c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        return toBcd(12, s);
    }

    // =====================================================================================
    // Channels: the DiP stream (header written by DipStream2Mp4.writeHeader) and plain reads
    // =====================================================================================

    /** Fills the buffer from the channel and flips it; false when the channel ends first. */
    public static boolean readFully(ReadableByteChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) return false;
        }
        buffer.flip();
        return true;
    }

    public static boolean readHeader(ReadableByteChannel channel, ByteBuffer buffer) throws IOException {
        return readFully(channel, buffer);
    }

    /** Fills the buffer up to its limit (left unflipped); false when the channel ends first. */
    public static boolean readPayload(ReadableByteChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) return false;
        }
        return true;
    }

    static final int DIP_MAGIC = 0xCAFEBABE;

    /**
     * Reads the stream header from the start of the channel and returns its track formats, or null
     * when the header is not a DiP stream; the channel is left at the first sample.
     */
    public static Format[] extractFormat(FileChannel channel) throws IOException {
        channel.position(0);
        ByteBuffer fixed = ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
        if (!readFully(channel, fixed)) return null;
        if (fixed.getInt() != DIP_MAGIC) return null;
        fixed.getShort();       // version
        fixed.getInt();         // time factor
        fixed.getLong();        // base timestamp
        fixed.getLong();        // last modified
        fixed.getShort();       // stream type
        fixed.getLong();        // create time
        int formatsLen = fixed.getInt();
        if (formatsLen < 0 || formatsLen > channel.size() - channel.position()) return null;
        ByteBuffer body = ByteBuffer.allocate(formatsLen).order(ByteOrder.BIG_ENDIAN);
        if (formatsLen > 0 && !readFully(channel, body)) return null;
        java.util.ArrayList<Format> formats = new java.util.ArrayList<>();
        while (body.remaining() >= 4) {
            int len = body.getInt();
            if (len < 0 || len > body.remaining()) return null;
            byte[] bytes = new byte[len];
            body.get(bytes);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(bytes, 0, len);
                parcel.setDataPosition(0);
                Bundle bundle = parcel.readBundle(Format.class.getClassLoader());
                if (bundle == null) return null;
                formats.add(Format.fromBundle(bundle));
            } finally {
                parcel.recycle();
            }
        }
        return formats.toArray(new Format[0]);
    }

    // =====================================================================================
    // Theme link to the instrument (the receiver's framing: magic, command, length, payload;
    // replies carry the command with the high bit set, a length that counts a status word, the
    // status (0 = ok) and the body)
    // =====================================================================================

    static final int LINK_MAGIC = 1145656369;
    static final int THEME_READ_COMMAND = 1;
    static final int THEME_PREPARE_COMMAND = 2;
    static final int THEME_CHECK_COMMAND = 3;
    static final int THEME_APPLY_COMMAND = 4;
    static final int MAX_REPLY = 64 * 1024 * 1024;

    static byte[] request(Socket socket, int command, byte[] payload) throws IOException {
        socket.setSoTimeout(60000);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(LINK_MAGIC);
        out.writeInt(command);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
        DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(socket.getInputStream(), 65536));
        if (in.readInt() != LINK_MAGIC || in.readInt() != (0x80000000 | command)) {
            throw new IOException("主题响应无效");
        }
        int length = in.readInt();
        int status = in.readInt();
        if (length < 4 || length > MAX_REPLY) throw new IOException("主题响应长度无效");
        if (status != 0) throw new IOException("仪表拒绝主题: " + status);
        byte[] body = new byte[length - 4];
        in.readFully(body);
        return body;
    }

    /** Reads the theme the instrument holds now. */
    public static byte[] readHeader(Socket socket) throws IOException {
        return request(socket, THEME_READ_COMMAND, new byte[0]);
    }

    /** Sends the theme; the instrument answers with the session (the prepared theme). */
    public static byte[] exchangeFirst(Socket socket, byte[] source) throws IOException {
        return request(socket, THEME_PREPARE_COMMAND, source);
    }

    /** Asks the instrument to check the prepared session; answers its report. */
    public static byte[] exchangeSecond(Socket socket, byte[] session) throws IOException {
        return request(socket, THEME_CHECK_COMMAND, session);
    }

    /** Applies the prepared session. */
    public static void sendFinal(Socket socket, byte[] session) throws IOException {
        request(socket, THEME_APPLY_COMMAND, session);
    }

    // =====================================================================================
    // Log helpers
    // =====================================================================================

    public static void logInfo(String message) {
        AppUtils.logMessage(message);
    }

    public static void logError(String message, Throwable t) {
        Log.e("diplus", message, t);
        AppUtils.log.write(message + "\n" + AppUtils.stackTrace(t));
    }

    public static void logWithException(String message, Throwable t) {
        logError(message, t);
        File file = logFile;
        if (file != null) AppUtils.writeLog(file.getPath(), message + " " + t);
    }

    public static void logErrorWithDetail(String message, Throwable t) {
        logError(message, t);
        File file = logDir;
        if (file != null) AppUtils.writeLog(file.getPath(), message + "\n" + AppUtils.stackTrace(t));
    }

    /** A model or data file that exists, is a file and is not empty. */
    public static boolean isUsableFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean isReadableFile(File file) {
        return isUsableFile(file) && file.canRead();
    }

    static void setContext(Context context) {
        appContext = context;
    }
}
