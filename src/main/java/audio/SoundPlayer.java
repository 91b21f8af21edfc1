package audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;
import android.util.LongSparseArray;

import app.externalaudio.ExternalAudioPlayer;

import com.elreto.diplus.safe.DiplusDataService;

import java.io.IOException;

/**
 * Plays the short sounds the data service asks the main service for (by id), each on its own
 * prepared MediaPlayer, and holds the one external-audio session (capture) at a time.
 */
public final class SoundPlayer {
    public final Context context;
    public final Object lock = new Object();
    /** The sounds playing now, by the id the data service gave them. */
    public final LongSparseArray<Playback> playbacks = new LongSparseArray<>();
    public ExternalAudioPlayer capture;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public static AudioAttributes attributes(int usage, int contentType) {
        return new AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build();
    }

    public static void closeQuietly(ParcelFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Starts a prepared player under id, replacing a sound still playing under the same id; the
     * sound leaves the table when it completes. False when the player could not start.
     */
    public final boolean play(MediaPlayer player, long id, int usage, int flags, AudioAttributes attributes,
            DiplusDataService callback) {
        Playback playback = new Playback(this, player, id, usage, flags, attributes, callback);
        Playback previous;
        synchronized (lock) {
            previous = playbacks.get(id);
            playbacks.put(id, playback);
        }
        if (previous != null) {
            Playback.stop(previous);
        }
        player.setOnCompletionListener(playback);
        try {
            player.start();
        } catch (IllegalStateException e) {
            synchronized (lock) {
                if (playbacks.get(id) == playback) {
                    playbacks.remove(id);
                }
            }
            player.release();
            return false;
        }
        return true;
    }

    /**
     * Called under lock once the last sound is gone. Each sound's MediaPlayer is released on its
     * own (completion, stop), so no shared resource is left to free here.
     */
    public final void release() {
    }

    /** Stops every sound and the external session (the main service stopping). */
    public final void close() {
        Playback[] all;
        synchronized (lock) {
            all = new Playback[playbacks.size()];
            for (int i = 0; i < all.length; i++) {
                all[i] = playbacks.valueAt(i);
            }
            playbacks.clear();
        }
        ExternalAudioPlayer session = capture;
        capture = null;
        if (session != null) {
            session.stop();
        }
        for (Playback playback : all) {
            Playback.stop(playback);
            playback.player.release();
        }
    }

    public static final class Playback implements MediaPlayer.OnCompletionListener {
        public final SoundPlayer owner;
        public final MediaPlayer player;
        public final long id;
        public final int usage;
        public final int flags;
        public final AudioAttributes attributes;
        public final DiplusDataService callback;

        public Playback(SoundPlayer owner, MediaPlayer player, long id, int usage, int flags,
                AudioAttributes attributes, DiplusDataService callback) {
            this.owner = owner;
            this.player = player;
            this.id = id;
            this.usage = usage;
            this.flags = flags;
            this.attributes = attributes;
            this.callback = callback;
        }

        public static void stop(Playback playback) {
            try {
                playback.player.stop();
            } catch (IllegalStateException ignored) {
                // never started or already stopped
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            SoundPlayer player = owner;
            synchronized (player.lock) {
                if (player.playbacks.get(id) == this) {
                    player.playbacks.remove(id);
                    if (player.playbacks.size() == 0) {
                        player.release();
                    }
                }
            }
            mp.release();
        }
    }
}
