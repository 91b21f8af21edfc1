package helper;

import android.os.Looper;

/**
 * The main service's process-wide switches: the UI4 switch (setting type 5, key 1 turns it on; the
 * host reads it as signal 1002), whether the service watches the log for the car's voice-command
 * lines, and the looper of the service's background thread.
 */
public final class AppHelper {
    public static volatile boolean voiceFeedback;
    public static volatile boolean voiceCommandEnabled;
    public static volatile Looper backgroundLooper;

    private AppHelper() {
    }
}
