package codec;

import app.command.ObjectEnvelope;
import app.tordedex.DewarpConfig;

import cameraparams.CameraLayout;

/**
 * Decodes an action's payload as the host's command port writes it (ObjectEnvelope: a Rect, a Rect
 * array, a fisheye DewarpConfig, a DipWindow ...); a fisheye config comes back as the CameraLayout
 * the camera window reads.
 */
public final class ParcelCodec {
    private ParcelCodec() {
    }

    /** The value the payload holds, or null for an empty or unreadable payload. */
    public static Object decode(String payload) {
        Object value;
        try {
            value = ObjectEnvelope.decode(payload);
        } catch (RuntimeException e) {
            return null;
        }
        if (value instanceof DewarpConfig config) {
            CameraLayout layout = new CameraLayout();
            layout.cropRect = config.cropRect;
            layout.pointRect = config.pointRect;
            layout.upLine = config.upLine;
            layout.downLine = config.downLine;
            layout.grid = config.grid;
            return layout;
        }
        return value;
    }
}
