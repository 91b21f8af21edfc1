package jt808.session;

import android.util.Log;

import app.jt808.message.MessageHeader;
import app.jt808.message.ReplyMessage;
import app.dvr.config.DvrSettings;
import app.util.DeviceFeatures;

import com.elreto.jt808.JTAnswer;
import com.elreto.jt808.JTEncryptType;
import com.elreto.jt808.JTRegInfoAnswer;
import com.elreto.jt808.MyBytesList;

import connection.ConnectionCallback;
import net.NettyClient;
import session.BinaryReader;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The terminal side of a JT808 link to the platform: connects through {@link NettyClient}, registers
 * (0x0100), authenticates with the code the platform gives (0x0102), answers the platform's commands
 * with a general reply (0x0001) and sends heartbeats (0x0002). Frames are 0x7E-delimited, escaped
 * (0x7E -> 0x7D 0x02, 0x7D -> 0x7D 0x01) and end with an XOR check byte.
 */
public final class Jt808Session implements BinaryReader, ConnectionCallback, Runnable {
    public static final int MSG_GENERAL_REPLY = 0x0001;
    public static final int MSG_HEARTBEAT = 0x0002;
    public static final int MSG_REGISTER = 0x0100;
    public static final int MSG_AUTH = 0x0102;
    public static final int MSG_PLATFORM_REPLY = 0x8001;
    public static final int MSG_REGISTER_REPLY = 0x8100;

    public final NettyClient client;
    public final String terminalPhone;
    public final String terminalId;
    public final String plate;
    /** The recording route whose flags the platform's time-range commands set. */
    public Object routeSession;
    public SessionListener listener;
    /** The settings it was built from: the auth code and registered state are kept there. */
    public DvrSettings settings;
    public String authCode;
    public boolean registered;
    public boolean authenticated;
    public int provinceId;
    public int cityId;
    public int plateColor = 1;
    /** Maker id (5 bytes) and terminal model (20 bytes) of the registration. */
    public String makerId = "";
    public String model = "";
    /** Heartbeat period (HeartSec), in ms. */
    public long heartbeatMs = 35000L;
    public volatile boolean closed;
    private int serialNo;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public Jt808Session(String host, int port, String terminalPhone, String terminalId, String plate) {
        this.terminalPhone = terminalPhone;
        this.terminalId = terminalId;
        this.plate = plate;
        this.client = new NettyClient(this, host, port, terminalPhone, this);
    }

    /**
     * The session for the platform that the device settings name (Server, Port, Sim, CDeviceID,
     * PlateName, ProvinceID, CityID, PlateColor, MakerID, CDeviceType, AuthorityID), bound to the host's route session.
     */
    public static Jt808Session fromSettings(DvrSettings settings, Object routeSession) {
        Jt808Session session = new Jt808Session(settings.server, settings.port, settings.sim, settings.cDeviceId, settings.plateName);
        session.provinceId = settings.provinceId;
        session.cityId = settings.cityId;
        session.plateColor = settings.plateColor;
        session.makerId = settings.makerId;
        session.model = settings.cDeviceType;
        session.heartbeatMs = Math.max(1, settings.heartSec) * 1000L;
        session.routeSession = routeSession;
        session.settings = settings;
        session.authCode = settings.authorityId;
        return session;
    }

    /**
     * Keeps the link up until closed: every second the connection is started or retried (the client
     * spaces its attempts), and once authenticated a heartbeat goes out every heartbeatMs; then the
     * link is closed.
     */
    @Override
    public void run() {
        long lastHeartbeat = 0L;
        while (!closed) {
            connect();
            long now = System.nanoTime() / 1000000L;
            if (authenticated && now - lastHeartbeat >= heartbeatMs) {
                lastHeartbeat = now;
                sendHeartbeat();
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                break;
            }
        }
        client.close();
    }

    /** Ends the link: run() closes it within a second. */
    public void close() {
        closed = true;
    }

    /** Starts (or retries) the connection; true once connected. */
    public boolean connect() {
        return client.connect();
    }

    // ---- framing ----

    /** Header + body + check byte, escaped and wrapped in 0x7E. */
    public static byte[] frame(MessageHeader header, byte[] body) {
        header.bodyLength = body.length;
        if (header.encryptType == null) {
            header.encryptType = JTEncryptType.None;
        }
        MyBytesList raw = new MyBytesList();
        raw.addRange(header.encode());
        raw.addRange(body);
        byte check = 0;
        for (Byte b : raw) {
            check ^= b;
        }
        raw.add(check);
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.size() + 8);
        out.write(0x7E);
        for (Byte b : raw) {
            if (b == 0x7E) {
                out.write(0x7D);
                out.write(0x02);
            } else if (b == 0x7D) {
                out.write(0x7D);
                out.write(0x01);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    /**
     * The content between two 0x7E (delimiters excluded), unescaped; header + body without the check
     * byte, or null when the check byte does not match or the escape is broken.
     */
    public static byte[] unframe(byte[] escaped) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(escaped.length);
        for (int i = 0; i < escaped.length; i++) {
            int b = escaped[i] & 0xFF;
            if (b == 0x7D) {
                if (++i >= escaped.length) {
                    return null;
                }
                int next = escaped[i] & 0xFF;
                if (next == 0x02) {
                    out.write(0x7E);
                } else if (next == 0x01) {
                    out.write(0x7D);
                } else {
                    return null;
                }
            } else {
                out.write(b);
            }
        }
        byte[] raw = out.toByteArray();
        if (raw.length < 13) {
            return null;
        }
        byte check = 0;
        for (int i = 0; i < raw.length - 1; i++) {
            check ^= raw[i];
        }
        if (check != raw[raw.length - 1]) {
            return null;
        }
        byte[] message = new byte[raw.length - 1];
        System.arraycopy(raw, 0, message, 0, message.length);
        return message;
    }

    /** Splits a stream of bytes into whole frames; what is left waits for the next read. */
    public synchronized List<byte[]> takeFrames(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] all = pending.toByteArray();
        List<byte[]> frames = new ArrayList<>();
        int start = -1;
        int consumed = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i] != 0x7E) {
                continue;
            }
            if (start >= 0 && i > start + 1) {
                byte[] frame = new byte[i - start - 1];
                System.arraycopy(all, start + 1, frame, 0, frame.length);
                frames.add(frame);
                start = -1;
                consumed = i + 1;
            } else {
                // an opening flag (or two flags in a row: the second opens)
                start = i;
                consumed = i;
            }
        }
        if (start < 0) {
            consumed = all.length;
        }
        pending.reset();
        pending.write(all, consumed, all.length - consumed);
        return frames;
    }

    // ---- messages the terminal sends ----

    public synchronized MessageHeader newHeader(int messageId) {
        MessageHeader header = new MessageHeader();
        header.messageId = messageId;
        header.encryptType = JTEncryptType.None;
        header.terminalPhone = terminalPhone;
        header.serialNo = serialNo;
        serialNo = (serialNo + 1) & 0xFFFF;
        return header;
    }

    /** Registration body: province, city, maker id[5], model[20], terminal id[7], plate colour, plate. */
    public byte[] registerBody() throws UnsupportedEncodingException {
        MyBytesList body = new MyBytesList();
        body.addRange(DeviceFeatures.unsignedShortToBytes(provinceId));
        body.addRange(DeviceFeatures.unsignedShortToBytes(cityId));
        body.addRange(fixed(makerId, 5));
        body.addRange(fixed(model, 20));
        body.addRange(fixed(terminalId, 7));
        body.add((byte) plateColor);
        body.addRange(DeviceFeatures.encodeString(plate));
        return body.toBytes();
    }

    private static byte[] fixed(String text, int length) throws UnsupportedEncodingException {
        byte[] out = new byte[length];
        byte[] bytes = DeviceFeatures.encodeString(text);
        System.arraycopy(bytes, 0, out, 0, Math.min(length, bytes.length));
        return out;
    }

    public void send(int messageId, byte[] body) {
        client.send(frame(newHeader(messageId), body));
    }

    public void sendRegister() {
        try {
            send(MSG_REGISTER, registerBody());
        } catch (UnsupportedEncodingException e) {
            onError(e);
        }
    }

    public void sendAuth() {
        try {
            send(MSG_AUTH, DeviceFeatures.encodeString(authCode));
        } catch (UnsupportedEncodingException e) {
            onError(e);
        }
    }

    public void sendHeartbeat() {
        send(MSG_HEARTBEAT, new byte[0]);
    }

    public void sendGeneralReply(MessageHeader request, JTAnswer answer) {
        byte[] body = new byte[5];
        DeviceFeatures.writeUnsignedShort(request.serialNo, body, 0);
        DeviceFeatures.writeUnsignedShort(request.messageId, body, 2);
        body[4] = (byte) answer.getValue();
        send(MSG_GENERAL_REPLY, body);
    }

    // ---- what the platform sends ----

    public void handle(byte[] message) throws UnsupportedEncodingException {
        MessageHeader header = new MessageHeader(message);
        int bodyOffset = header.isSubPackage ? 16 : 12;
        int bodyLength = Math.max(0, Math.min(header.bodyLength, message.length - bodyOffset));
        byte[] body = new byte[bodyLength];
        System.arraycopy(message, bodyOffset, body, 0, bodyLength);
        switch (header.messageId) {
            case MSG_REGISTER_REPLY: {
                JTRegInfoAnswer answer = new JTRegInfoAnswer(body);
                if (answer.result == JTRegInfoAnswer.JTRegResults.Success) {
                    registered = true;
                    authCode = answer.authCode;
                    if (settings != null) {
                        settings.setAuthorityId(authCode);
                        settings.setRegistered(true);
                        settings.persistIfOwner();
                    }
                    sendAuth();
                } else {
                    Log.w("diplus", "JT808 register refused: " + answer.result);
                }
                break;
            }
            case MSG_PLATFORM_REPLY: {
                ReplyMessage reply = new ReplyMessage(body);
                int repliedId = DeviceFeatures.readUnsignedShort(2, body);
                if (repliedId == MSG_AUTH) {
                    authenticated = reply.result == JTAnswer.Success;
                    if (authenticated && listener != null) {
                        listener.onOpened();
                    } else if (!authenticated) {
                        // a refused code is stale: register again for a new one
                        sendRegister();
                    }
                }
                break;
            }
            default:
                if (listener != null) {
                    listener.onData(message);
                }
                sendGeneralReply(header, JTAnswer.Success);
                break;
        }
    }

    // ---- link events ----

    @Override
    public void onStateChanged() {
        Log.d("diplus", "JT808 link state " + client.state + " attempt " + client.connectAttempts);
    }

    @Override
    public void onStart() {
        onConnected();
    }

    @Override
    public void onConnecting() {
        registered = false;
        authenticated = false;
        synchronized (this) {
            pending.reset();
        }
    }

    @Override
    public void onConnected() {
        if (authCode == null || authCode.isEmpty()) {
            sendRegister();
        } else {
            sendAuth();
        }
    }

    @Override
    public void onData(byte[] data) {
        for (byte[] escaped : takeFrames(data)) {
            byte[] message = unframe(escaped);
            if (message == null) {
                continue;
            }
            try {
                handle(message);
            } catch (Throwable e) {
                onError(e);
            }
        }
    }

    @Override
    public void onEnd() {
        onDisconnected();
    }

    @Override
    public void onDisconnected() {
        authenticated = false;
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onError(Throwable error) {
        Log.e("diplus", "JT808", error);
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
