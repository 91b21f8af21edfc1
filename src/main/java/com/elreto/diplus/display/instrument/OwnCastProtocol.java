/*
 * Speaks a framed request/reply protocol to an instrument display over a pair of data streams.
 * Every message starts with a 24-byte header of six ints: a fixed magic value, a type, a payload
 * length and three type-specific values. Each send writes a header and payload, then blocks in ok
 * for the matching reply and its status. readHello must run first, because it fills the session id
 * that heartbeats send back and may set hasDeviceInfo, which ok needs before it will accept a
 * device-info update.
 */
package com.elreto.diplus.display.instrument;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.util.DeviceFeatures;

public final class OwnCastProtocol {
    public static final class Unauthorized extends IOException {
        public Unauthorized() { super("仪表投屏未授权"); }
    }

    public static final class Incompatible extends IOException {}

    public final DataInputStream input;
    public final DataOutputStream output;
    public final byte[] sessionId = new byte[16];
    public String serverFingerprint;
    public String deviceName = "";
    public int heartbeatSequence, frameSequence, capabilities;
    public boolean hasDeviceInfo;
    public int[] region = {0, 0, 1920, 720, 0};

    public OwnCastProtocol(DataInputStream inputStream, DataOutputStream outputStream) { input = inputStream; output = outputStream; }

    public final String readHello() throws IOException {
        // The result is cached, so calling it again reads nothing from the stream.
        if (serverFingerprint != null) return serverFingerprint;
        // The hello body is 133 bytes: four ints, a 16-byte session id, 64 fingerprint characters
        // and one byte more. Version 144 adds a 64-byte device-info block after it.
        if (input.readInt() != 0x44494331 || input.readInt() != 133) throw new Incompatible();
        int version = input.readInt();
        if (version != 80 && version != 144 || input.readInt() != 0 || input.readInt() != 0 || input.readInt() != 0) throw new Incompatible();
        input.readFully(sessionId);
        byte[] sample = new byte[64];
        input.readFully(sample);
        String fingerprint = new String(sample, StandardCharsets.US_ASCII);
        if (!fingerprint.matches("[0-9a-f]{64}")) throw new Incompatible();
        if (version == 144) readDeviceInfo();
        return serverFingerprint = fingerprint;
    }

    public final void sendHeartbeat() throws IOException {
        // The counter is pre-incremented, so this refuses to go on once it has wrapped through the
        // negative range to -1, before it could return to 0.
        if (heartbeatSequence == -1) throw new IOException("心跳序号耗尽，请重新连接");
        // The payload length 20 is the 16-byte session id plus the 4-byte sequence. The reply
        // echoes 0 and 0 rather than the sequence.
        ack(8, 20, 0, 0, 0);
        output.write(sessionId);
        output.writeInt(++heartbeatSequence);
        output.flush();
        ok(8, 0, 0);
    }

    public final void sendFrame(byte[] frame, long pts, boolean key) throws IOException {
        if (frame.length == 0 || frame.length > 2 * 1024 * 1024) throw new IOException("仪表视频帧长度无效");
        int sequence = ++frameSequence;
        // The presentation time is narrowed to int, keeping its low 32 bits. ok expects the reply
        // to echo exactly this truncated value and the sequence.
        int timestamp = (int) pts;
        ack(2, frame.length, sequence, timestamp, key ? 1 : 0);
        output.write(frame);
        output.flush();
        ok(2, sequence, timestamp);
    }

    public final void sendRegion(int type, int[] windows, int x, int y, int width, int height, int fps) throws IOException {
        if (width < 64 || width > 1920 || height < 64 || height > 720 || ((width | height) & 1) != 0
                || x < 0 || y < 0 || x > 1920 - width || y > 720 - height || fps < 1 || fps > 60) {
            throw new IOException("仪表投屏区域无效");
        }
        // windows is a flat list of 5 ints per window, so at most 16 windows.
        if (windows != null && (windows.length == 0 || windows.length % 5 != 0 || windows.length > 80)) {
            throw new IOException("仪表窗口布局无效");
        }
        boolean full = width == 1920 && height == 720 && windows == null;
        if (full) throw new IOException("全屏需要主题合成布局");
        // The fixed payload is six ints (24 bytes). With windows it adds a 4-byte window count and
        // 4 bytes per int. For example, two windows gives 28 + 10*4 = 68.
        ack(type, windows == null ? 24 : 28 + windows.length * 4, 0, 0, 0);
        for (int value : new int[]{x, y, width, height, fps, 0}) output.writeInt(value);
        if (windows != null) {
            output.writeInt(windows.length / 5);
            for (int value : windows) output.writeInt(value);
        }
        output.flush();
        ok(type, 0, 0);
    }

    /**
     * Reads a 64-byte block: a 32-byte NUL-terminated name, capabilities, five region ints, a
     * value that must be 1 and a reserved zero. The fields are assigned only after every check
     * passes, so a rejected block leaves the previous device info in place.
     */
    public final void readDeviceInfo() throws IOException {
        byte[] nameBytes = new byte[32];
        input.readFully(nameBytes);
        int nameLength = 0;
        while (nameLength < 32 && nameBytes[nameLength] != 0) nameLength++;
        String name = new String(nameBytes, 0, nameLength, StandardCharsets.US_ASCII);
        if (!name.matches("[A-Za-z0-9._+\\-]{1,31}")) throw new Incompatible();
        int caps = input.readInt();
        int[] ints = new int[5];
        for (int i = 0; i < ints.length; i++) ints[i] = input.readInt();
        int fingerprint = input.readInt();
        int reserved = input.readInt();
        // Any failure from the region check is turned into Incompatible, so callers see one error
        // type for a bad handshake.
        try { DeviceFeatures.validateRegion(ints[0], ints[1], ints[2], ints[3]); }
        catch (RuntimeException e) { throw new Incompatible(); }
        if (ints[4] < 0 || ints[4] > 1 || fingerprint != 1 || reserved != 0 || caps == 0) throw new Incompatible();
        deviceName = name;
        region = ints;
        capabilities = caps;
        hasDeviceInfo = true;
    }

    public final void ack(int type, int length, int first, int second, int third) throws IOException {
        output.writeInt(0x44494331);
        output.writeInt(type);
        output.writeInt(length);
        output.writeInt(first);
        output.writeInt(second);
        output.writeInt(third);
    }

    /**
     * The reply type must be the request type with bit 0x80 set, for example 8 gives 136. The
     * reply must carry a 4-byte status and echo first and second. Status 2 means unauthorized; any
     * other non-zero status means the request was refused.
     */
    public final void ok(int request, int first, int second) throws IOException {
        boolean interaction = false;
        int response, length, oldFirst, oldSecond, third;
        // A single device info update (type 138) may precede the actual reply.
        do {
            if (input.readInt() != 0x44494331) throw new IOException("仪表响应不匹配");
            response = input.readInt();
            length = input.readInt();
            oldFirst = input.readInt();
            oldSecond = input.readInt();
            third = input.readInt();
            if (response == 138) {
                // The update is refused for request type 7, for a second update in the same reply,
                // or before any device info has been received.
                if (request == 7 || interaction || !hasDeviceInfo || length != 64 || oldFirst != 0 || oldSecond != 0 || third != 0) throw new Incompatible();
                readDeviceInfo();
                interaction = true;
            }
        } while (response == 138);
        if (response != (request | 0x80) || length != 4 || oldFirst != first
                || oldSecond != second || third != 0) throw new IOException("仪表响应不匹配");
        int status = input.readInt();
        if (status == 2) throw new Unauthorized();
        if (status != 0) throw new IOException("仪表拒绝投屏请求");
    }
}
