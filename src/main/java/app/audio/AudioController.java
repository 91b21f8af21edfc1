package app.audio;

import android.content.Context;
import android.media.AudioManager;

import java.lang.reflect.Method;

/**
 * The car's audio manager, shared by the service: volumes of the music and navigation streams.
 * volumeSetter is the vendor getter (no arguments, returning a stream type) of the stream music
 * plays on, where the platform has one; callers fall back to STREAM_MUSIC without it.
 */
public final class AudioController {
    public static AudioController instance;

    public final AudioManager audioManager;
    public final Method volumeSetter;

    public AudioController(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeSetter = findMusicStreamGetter();
    }

    private static Method findMusicStreamGetter() {
        for (Method method : AudioManager.class.getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() == 0 && method.getReturnType() == int.class
                    && name.startsWith("get") && name.contains("Music") && name.contains("Stream")) {
                return method;
            }
        }
        return null;
    }
}
