package app.audio;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.elreto.diplus.R;
import com.elreto.diplus.service.MainService;

import app.util.SystemConstants;

public final class AlertSound {

    public static void loadAlert(MainService service) {

        if (instance == null) {

            AlertSound sound = new AlertSound();
            sound.soundPool = (new SoundPool.Builder())
                    .setMaxStreams(5)
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setLegacyStreamType(SystemConstants.streamNavi)
                                    .build()
                    )
                    .build();
            sound.soundId = sound.soundPool.load(service, R.raw.alert, 1);

            instance = sound;
            return;
        }
    }

    public static AlertSound instance;

    private SoundPool soundPool;
    private int soundId;
}
