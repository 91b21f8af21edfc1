package helper;

import android.os.Looper;

/**
 * The main service's process-wide switches: spoken feedback for voice commands (setting type 5,
 * key 1 turns it on), whether the service watches the log for the car's voice-command lines, and
 * the looper of the service's background thread.
 */
public final class AppHelper {
    public static volatile boolean voiceFeedback;
    public static volatile boolean voiceCommandEnabled;
    public static volatile Looper backgroundLooper;

    private AppHelper() {
    }
}
