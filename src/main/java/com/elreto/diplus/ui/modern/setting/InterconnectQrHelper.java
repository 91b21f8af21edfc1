/*
 * Decides whether the interconnect binding QR code can be shown and, if so, builds it. It returns
 * either a bitmap or a string resource telling the user what to wait for.
 */
package com.elreto.diplus.ui.modern.setting;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elreto.diplus.activity.NaviActivity;
import app.dvr.config.DeviceSettings;
import app.qrcode.QrCodeEncoder;
import app.util.DeviceFeatures;

public final class InterconnectQrHelper {
    public static final class QrResult {
        public final Bitmap bitmap;
        /**
         * String resource to show when bitmap is null; 0 when a bitmap was produced.
         */
        public final int messageId;

        public QrResult(Bitmap bitmap, int i) {
            this.bitmap = bitmap;
            this.messageId = i;
        }
    }

    public static QrResult buildQrState(NaviActivity naviActivity) {
        boolean o;
        // Any failure while asking the client for its connection state counts as offline.
        try {
            o = naviActivity.client.isConnected();
        } catch (Throwable th) {
            o = false;
        }
        DeviceSettings deviceSettings = naviActivity.state;
        // Needs both powerBoot and a live connection; otherwise the user is told to wait for the
        // device to come online.
        if (!deviceSettings.powerBoot || !o) {
            return new QrResult(null, com.elreto.diplus.R.string.modern_interconnect_qly_wait_online);
        } else if (TextUtils.isEmpty(deviceSettings.sim) || TextUtils.isEmpty(deviceSettings.authorityId) || TextUtils.isEmpty(deviceSettings.cDeviceId)) {
            return new QrResult(null, com.elreto.diplus.R.string.modern_interconnect_qly_wait_identity);
        } else {
            try {
                // Payload is the fixed prefix followed by DeviceFeatures.encodeIdentity applied to
                // sim, authorityId and cDeviceId concatenated in that order.
                Bitmap b = QrCodeEncoder.encode("diplus:" + DeviceFeatures.encodeIdentity(deviceSettings.sim + "" + deviceSettings.authorityId + "" + deviceSettings.cDeviceId), 320, -16777216);
                // A null bitmap and a thrown error both fall back to the identity message, so
                // callers only need to check bitmap.
                if (b == null) {
                    return new QrResult(null, com.elreto.diplus.R.string.modern_interconnect_qly_wait_identity);
                }
                return new QrResult(b, 0);
            } catch (Throwable th2) {
                return new QrResult(null, com.elreto.diplus.R.string.modern_interconnect_qly_wait_identity);
            }
        }
    }
}
