/*
 * Converts a few known object types to JSON and back with Gson. It wraps the object's own JSON, as
 * a string, beside an integer type code. encode chooses the code with instanceof checks and
 * rejects any other class. decode reads the envelope, then parses objectJson as the class that the
 * code names.
 */
package app.command;

import android.graphics.Rect;

import app.tordedex.DewarpConfig;
import com.google.gson.Gson;
import com.elreto.diplus.cmd.ParkedScreenCommand;
import com.elreto.diplus.floating.DipWindow;

public final class ObjectEnvelope {
    private static final int OBJECT_FISHEYE = 3;
    private static final int OBJECT_NONE = 0;
    private static final int OBJECT_PARKED_SCREEN = 5;
    private static final int OBJECT_RECT = 1;
    private static final int OBJECT_RECTS = 2;
    private static final int OBJECT_WINDOW = 4;

    /**
     * One shared Gson instance handles both the inner object and the envelope.
     */
    private static final Gson GSON = new Gson();

    /**
     * Gson writes these fields under their own names, so renaming them changes the JSON format.
     */
    private String objectJson;
    private int objectType;

    /**
     * Returns null for empty or null text, a JSON null envelope, a missing objectJson, and type 0
     * or any unknown code. Malformed JSON is not caught here.
     */
    public static Object decode(String text) {
        Object result = null;
        if (text == null || text.isEmpty()) {
            return null;
        }
        ObjectEnvelope envelope = GSON.fromJson(text, ObjectEnvelope.class);
        if (envelope == null) {
            return null;
        }
        String objectJson = envelope.objectJson;
        if (objectJson == null) {
            return null;
        }
        // For example, an envelope with objectType 2 is parsed as Rect[], while objectType 6 falls
        // through and returns null.
        switch (envelope.objectType) {
            case OBJECT_RECT:
                result = GSON.fromJson(objectJson, Rect.class);
                break;
            case OBJECT_RECTS:
                result = GSON.fromJson(objectJson, Rect[].class);
                break;
            case OBJECT_FISHEYE:
                result = GSON.fromJson(objectJson, DewarpConfig.class);
                break;
            case OBJECT_WINDOW:
                result = GSON.fromJson(objectJson, DipWindow.class);
                break;
            case OBJECT_PARKED_SCREEN:
                result = GSON.fromJson(objectJson, ParkedScreenCommand.class);
                break;
            case OBJECT_NONE:
            default:
                break;
        }
        return result;
    }

    public static String encode(Object object) {
        // A null object encodes to null, not to an envelope.
        if (object == null) {
            return null;
        }
        ObjectEnvelope envelope = new ObjectEnvelope();
        if (object instanceof Rect) {
            envelope.objectType = OBJECT_RECT;
        } else if (object instanceof Rect[]) {
            envelope.objectType = OBJECT_RECTS;
        } else if (object instanceof DewarpConfig) {
            envelope.objectType = OBJECT_FISHEYE;
        } else if (object instanceof DipWindow) {
            envelope.objectType = OBJECT_WINDOW;
        } else if (object instanceof ParkedScreenCommand) {
            envelope.objectType = OBJECT_PARKED_SCREEN;
        } else {
            // Any other class fails at once with an IllegalArgumentException that names the class.
            throw new IllegalArgumentException("不支持的应用能力参数: " + object.getClass());
        }
        // The inner JSON is stored as a string field, so it appears escaped in the outer JSON, and
        // decode parses twice.
        envelope.objectJson = GSON.toJson(object);
        return GSON.toJson(envelope);
    }
}
