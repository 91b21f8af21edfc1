/*
 * Sends diagnostic request frames to the vehicle over one of two platform devices, OTA or MQTT,
 * and repacks MQTT replies into the frame layout the caller expects. The constructor gets
 * whichever devices exist, and register attaches a listener to each. send picks a route and
 * records the request's frame id and session key, and decodeFrame checks an MQTT reply against
 * those recorded values. MQTT reply buffers reach sink from the MQTT listener. The static
 * otaFallback flag is shared by every instance and feeds each route choice.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.mqtt.AbsBYDAutoMqttListener;
import android.hardware.bydauto.mqtt.BYDAutoMqttDevice;
import android.hardware.bydauto.ota.BYDAutoOtaDevice;

import app.audio.CallbackDispatcher;
import com.elreto.diplus.service.ControlContext;

import java.util.function.Consumer;

public final class DiagnosticChannel {
    /**
     * Shared by all instances. decodeFrame sets it when an MQTT reply matches, and
     * DiagnosticSession clears it when a reply arrives through the OTA path.
     */
    public static volatile boolean otaFallback;
    public final OtaCallback otaListener = new OtaCallback();
    public final AbsBYDAutoMqttListener mqttListener = new AbsBYDAutoMqttListener() {
        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onDataEventChanged(int eventType, BYDAutoEventValue data) {
            // Only the reply event id registered in register is forwarded, and a null event value
            // is skipped.
            if (eventType == -1728052982 && data != null) {
                sink.accept(data.bufferDataValue);
            }
        }
    };
    public final Consumer<byte[]> sink;
    public final BYDAutoOtaDevice ota;
    public final BYDAutoMqttDevice mqtt;
    public boolean useMqttRoute;
    public boolean routeFlag;
    public boolean otaRegistered;
    public boolean mqttRegistered;
    public boolean routeAUsed;
    public boolean routeBUsed;
    public int frameId;
    public int sessionKey;

    /**
     * A failed lookup of either device is swallowed, so one missing device still leaves the other
     * usable. Construction fails only when both are null.
     */
    public DiagnosticChannel(ControlContext context, CallbackDispatcher sink) {
        this.sink = sink;
        BYDAutoOtaDevice localOta = null;
        BYDAutoMqttDevice localMqtt = null;
        try {
            localOta = BYDAutoOtaDevice.getInstance(context);
        } catch (Throwable ignored) {
        }
        try {
            localMqtt = BYDAutoMqttDevice.getInstance(context);
        } catch (Throwable ignored) {
        }
        ota = localOta;
        mqtt = localMqtt;
        if (ota == null && mqtt == null) throw new IllegalStateException("车辆诊断能力不可用");
    }

    public void register() {
        if (ota != null) {
            try {
                ota.registerListener(otaListener, new int[]{-1728052928});
                otaRegistered = true;
            } catch (Throwable ignored) {
            }
        }
        if (mqtt != null) {
            try {
                mqtt.registerListener(mqttListener, new int[]{-1728052982});
                mqttRegistered = true;
            } catch (Throwable ignored) {
            }
        }
        // Succeeds if at least one listener registered. The two flags record which ones did, and
        // send reads them to choose a route.
        if (!otaRegistered && !mqttRegistered) throw new IllegalStateException("车辆诊断通道不可用");
    }

    public boolean send(byte[] payload, boolean useFallback) {
        // Only 18-byte frames whose byte 15 equals 34 are accepted. Anything else returns false
        // and leaves every field unchanged.
        if (payload.length != 18 || payload[15] != 34) return false;

        // Both values are big-endian 16-bit numbers: bytes 16 and 17 give the session key, and
        // bytes 13 and 14 give the frame id. For example, 0x01 and 0x02 give 258. decodeFrame
        // compares replies against both.
        sessionKey = (payload[16] & 0xff) << 8 | payload[17] & 0xff;
        frameId = (payload[13] & 0xff) << 8 | payload[14] & 0xff;
        // MQTT is chosen when OTA never registered, or when MQTT registered and the caller's
        // useFallback differs from otaFallback. Example: with both registered and otaFallback
        // false, useFallback true picks MQTT and useFallback false picks OTA.
        useMqttRoute = otaFallback != useFallback && mqttRegistered || !otaRegistered;
        // routeFlag is true only on the first send over the chosen route, because that route's
        // used flag is set right after. DiagnosticSession reads it to choose a longer timeout.
        routeFlag = useMqttRoute ? !routeBUsed : !routeAUsed;
        if (useMqttRoute) routeBUsed = true;
        else routeAUsed = true;

        BYDAutoEventValue value = new BYDAutoEventValue();
        try {
            if (useMqttRoute) {
                // If neither device registered, this route is still taken and the send fails here.
                if (!mqttRegistered) return false;
                // The MQTT request is a 7-byte repack that carries bytes 10, 11, 15, 16 and 17 of
                // the frame, while the OTA route sends all 18 bytes.
                value.bufferDataValue = new byte[]{5, payload[10], payload[11], 3, payload[15], payload[16], payload[17]};
                // A platform return of 0 counts as success; any thrown error is reported as false.
                return mqtt.set(new int[]{-1442840310}, value) == 0;
            }
            value.bufferDataValue = payload;
            return ota.set(new int[]{-1442840256}, value) == 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns null unless the last send used MQTT and the reply matches. A match needs a leading
     * byte of 5, bytes 1 and 2 equal to frameId, byte 3 a length from 3 to 7 with that many bytes
     * after index 6, and a message type at byte 6. Type 1 also needs byte 7 equal to 98, a length
     * of at least 5, and bytes 8 and 9 equal to sessionKey. Type 2 needs a length of exactly 3
     * with bytes 7 and 8 equal to 127 and 34.
     */
    public byte[] decodeFrame(byte[] raw) {
        if (!useMqttRoute || raw == null || raw.length < 10 || raw[0] != 5) return null;
        if (((raw[1] & 255) << 8 | raw[2] & 255) != frameId) return null;

        int componentLength = raw[3] & 255;
        if (componentLength < 3 || componentLength > 7 || raw.length < componentLength + 7) return null;
        int messageType = raw[6] & 255;
        if (messageType == 1) {
            if (raw[7] != 98 || componentLength < 5 || ((raw[8] & 255) << 8 | raw[9] & 255) != sessionKey) return null;
        } else if (messageType != 2 || componentLength != 3 || raw[7] != 127 || raw[8] != 34) return null;

        // The reply is repacked into 14 bytes: the frame id at indexes 2 and 3, the value 2 at
        // index 5, the length at index 6, and the component bytes from index 7 on, with everything
        // else left zero. With the largest length of 7, the copy ends exactly at the last index.
        byte[] repacked = new byte[14];
        repacked[2] = raw[1];
        repacked[3] = raw[2];
        repacked[5] = 2;
        repacked[6] = (byte) componentLength;
        System.arraycopy(raw, 7, repacked, 7, componentLength);
        // Recording a matched MQTT reply changes how the next send compares useFallback.
        otaFallback = true;
        return repacked;
    }
}
