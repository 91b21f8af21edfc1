package app.audio;

import android.media.AudioTrack;

import app.events.SharedStream;

/**
 * The talk session's PCM thread: reads the microphone into the session buffer and writes each
 * chunk to the session's player until the session stops. A failure while running is handed to
 * the session's error handler on the main thread.
 */
public final class DecoderTask implements Runnable {
    public final TalkController controller;
    public final TalkController.Session session;
    public final int kind;

    public DecoderTask(TalkController controller, TalkController.Session session, int kind) {
        this.controller = controller;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TalkController.Session s = this.session;
        try {
            while (s.running) {
                s.buffer.clear();
                SharedStream.Chunk chunk = s.audioEngine.read(s.buffer, s.buffer.capacity());
                if (chunk == null || chunk.length <= 0) {
                    continue;
                }
                // stopTalk takes this lock after releasing the player, so no write can follow
                // the release.
                synchronized (s) {
                    AudioTrack track = s.player.track;
                    if (s.stopped || track == null) {
                        break;
                    }
                    s.buffer.position(0).limit(chunk.length);
                    track.write(s.buffer, chunk.length, AudioTrack.WRITE_BLOCKING);
                }
            }
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            if (s.running) {
                controller.mainHandler.post(() -> s.errorHandler.accept(t));
            }
        }
    }
}
