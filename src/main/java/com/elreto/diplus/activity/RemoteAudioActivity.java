package com.elreto.diplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.ICarExternalAudioCallback;

import app.externalaudio.ExternalAudioPlayer;
import app.externalaudio.PrepareRunnable;

/**
 * Plays one audio clip that the host hands over (action PLAY_REMOTE_AUDIO) for the car's outside
 * speaker. With the host's callback binder in the intent, an ExternalAudioPlayer runs the session
 * (focus, gain, confirmation, timeout) and this screen closes when it reports the end; without
 * one, the clip in "source" is played here with transient audio focus. Either way the screen
 * closes when playback ends or fails.
 */
public class RemoteAudioActivity extends Activity {
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    public MediaPlayer mediaPlayer;
    public ExternalAudioPlayer externalPlayer;
    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusHandler(0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ParcelFileDescriptor source = intent.getParcelableExtra("source");
        AudioAttributes attributes = intent.getParcelableExtra("carExternalAttributes");
        int targetGain = intent.getIntExtra("targetGain", 0);
        Bundle callbackBundle = intent.getBundleExtra("carExternalCallback");
        IBinder binder = callbackBundle == null ? null : callbackBundle.getBinder("carExternalCallback");
        if (binder != null) {
            IInterface local = binder.queryLocalInterface("com.elreto.diplus.service.ICarExternalAudioCallback");
            ICarExternalAudioCallback callback = local instanceof ICarExternalAudioCallback
                    ? (ICarExternalAudioCallback) local : new ICarExternalAudioCallback.Stub.Proxy2(binder);
            ExternalAudioPlayer player = new ExternalAudioPlayer(getApplicationContext(), source, R.raw.alert,
                    attributes, targetGain, callback, new NaviConsumer(this, 2));
            externalPlayer = player;
            player.handler.post(new PrepareRunnable(player, 1));
            return;
        }
        if (source == null) {
            finish();
            return;
        }
        if (attributes == null) {
            attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        }
        try {
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            player.setAudioAttributes(attributes);
            player.setDataSource(source.getFileDescriptor());
            player.setOnCompletionListener(new PlaybackCompletionListener(this));
            player.setOnErrorListener(new RemoteAudioErrorListener(this));
            player.prepare();
            audioManager = getSystemService(AudioManager.class);
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attributes)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
            if (audioManager.requestAudioFocus(focusRequest) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                throw new IllegalStateException("audio focus refused");
            }
            player.start();
        } catch (Throwable t) {
            Log.w("diplus", "remote audio", t);
            releasePlayer(false);
            finish();
        } finally {
            SafeRunner.runQuietly(new DeferredTask(source, 4));
        }
    }

    /** Stops and releases this screen's own player and gives its audio focus back. */
    public final void releasePlayer(boolean completed) {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            if (!completed) {
                SafeRunner.runQuietly(new RemoteAudioTask(this, 0));
            }
            SafeRunner.runQuietly(new DeferredTask(player, 3));
            mediaPlayer = null;
        }
        if (audioManager != null) {
            if (focusRequest != null) {
                SafeRunner.runQuietly(new RemoteAudioTask(this, 1));
                focusRequest = null;
            } else {
                SafeRunner.runQuietly(new RemoteAudioTask(this, 2));
            }
        }
    }

    @Override
    public final void onDestroy() {
        releasePlayer(false);
        ExternalAudioPlayer player = externalPlayer;
        if (player != null) {
            externalPlayer = null;
            player.stopAndRelease("activity closed", false);
        }
        super.onDestroy();
    }
}
