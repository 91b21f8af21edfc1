package codec;

import android.os.Parcel;
import android.util.Base64;

/**
 * Decodes an action's payload: Base64 of a marshalled Parcel holding one value written with
 * writeValue (a Rect, a Rect array, a CameraLayout, a DipWindow ...).
 */
public final class ParcelCodec {
    private ParcelCodec() {
    }

    /** The value the payload holds, or null for an empty or unreadable payload. */
    public static Object decode(String payload) {
        if (payload == null || payload.isEmpty()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(payload, Base64.DEFAULT);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readValue(ParcelCodec.class.getClassLoader());
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
