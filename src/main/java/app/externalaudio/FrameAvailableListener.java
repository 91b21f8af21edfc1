/*
 * Plays a queue of file paths in order, one MediaPlayer per Track, under this object's lock.
 * playNext prepares and starts the head of the queue, and the completion and error listeners
 * report back through onTrackFinished. That method either chains to the next track or ends the
 * whole run. finish marks the player closed and tells onDone the outcome at most once; close stops
 * early and reports false.
 */
package app.externalaudio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.elreto.diplus.safe.SafeRunner;

import java.io.Closeable;
import java.util.ArrayDeque;
import java.util.List;
import java.util.function.Consumer;

/**
 * Plays a list of audio files for another app, one track after the other, with the given audio
 * attributes. The done callback hears true when the last track completed and false when a track
 * failed or the player was closed first.
 */
public final class FrameAvailableListener implements Closeable {
    public static final class Track {
        public final String path;
        public final MediaPlayer mediaPlayer = new MediaPlayer();
        public boolean prepared;

        public Track(String path) {
            this.path = path;
        }
    }

    public final ArrayDeque<String> queue;
    public final AudioAttributes attributes;
    public final Consumer<Boolean> onDone;
    public Track current;
    public boolean closed;

    public FrameAvailableListener(List<String> paths, AudioAttributes attributes, Consumer<Boolean> onDone) {
        this.queue = new ArrayDeque<>(paths);
        this.attributes = attributes;
        this.onDone = onDone;
    }

    /** Starts the next track; with none left the playback has completed. */
    public final synchronized void playNext() {
        // Once closed, late completion callbacks cannot start further tracks.
        if (closed) {
            return;
        }
        String path = queue.poll();
        // An empty list reaches this on the first call, so onDone hears true without anything
        // playing.
        if (path == null) {
            finish(true);
            return;
        }
        Track track = new Track(path);
        // Set before prepare, so that onTrackFinished accepts the failure callback of this very
        // track.
        current = track;
        try {
            MediaPlayer player = track.mediaPlayer;
            player.setAudioAttributes(attributes);
            player.setDataSource(path);
            player.setOnCompletionListener(new MusicCompletionListener(this, track));
            player.setOnErrorListener(new MusicErrorListener(this, track));
            player.prepare();
            track.prepared = true;
            player.start();
        } catch (Throwable t) {
            // Any setup failure ends the whole run with false; later tracks in the queue are not
            // tried.
            onTrackFinished(track, false);
        }
    }

    public final synchronized void onTrackFinished(Track track, boolean completed) {
        // Stale callbacks from a track that was already finished or closed are ignored.
        if (track != current) {
            return;
        }
        current = null;
        // Released before chaining, so at most one MediaPlayer is held at a time.
        track.mediaPlayer.release();
        if (completed) {
            playNext();
        } else {
            finish(false);
        }
    }

    private void finish(boolean completed) {
        // Keeps onDone to a single call, whichever of completion, failure or close comes first.
        if (closed) {
            return;
        }
        closed = true;
        if (onDone != null) {
            onDone.accept(completed);
        }
    }

    @Override
    public final synchronized void close() {
        Track track = current;
        current = null;
        queue.clear();
        if (track != null) {
            SafeRunner.runQuietly(new TaskDispatcher(track, 1));
            track.mediaPlayer.release();
        }
        // Reports false unless the run had already finished.
        finish(false);
    }
}
