/*
 * Plays 16-bit mono PCM at 8000 Hz through a streaming AudioTrack, optionally boosted by a
 * LoudnessEnhancer bound to the track's audio session. configure derives attributes and a gain
 * from a legacy stream type and hands them to startTrack. startTrack can also be called directly
 * with ready-made attributes. release tears down the track first, then the enhancer, and then
 * posts the router action. The track field is volatile, so other threads see it cleared as soon as
 * release begins.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;

import app.routing.AudioRouter;
import app.util.AppUtils;
import app.util.SystemConstants;

import com.elreto.diplus.safe.SafeRunner;

/**
 * 8kHz 单声道 PCM 播放器。
 */
public final class PcmPlayer {
    public volatile AudioTrack track;
    public final AudioRouter engine;
    public LoudnessEnhancer loudness;
    /**
     * Holds the stream type set by configure; release posts the action only when it equals
     * SystemConstants.powerFlag.
     */
    public int streamType;

    public final void postAction() {
        SafeRunner.runQuietly(new androidx.camera.camera2.internal.compat.workaround.a(this, 25));
    }

    public PcmPlayer(AudioRouter engine) {
        // A null router falls back to AudioRouter.DEFAULT, so engine is never null.
        this.engine = engine == null ? AudioRouter.DEFAULT : engine;
    }

    public final void configure(int streamType, boolean amplifyAudio) {
        this.streamType = streamType;
        AudioAttributes.Builder builder = new AudioAttributes.Builder()
                .setLegacyStreamType(streamType);

        // The default target gain is 1500 mB. Only the powerFlag stream also takes a positive
        // AppUtils.errorCount, and amplifyAudio false passes 0, so no enhancer is created.
        int gain = 1500;
        if (streamType == SystemConstants.powerFlag) {
            this.engine.setActive(true);
            builder.setFlags(SystemConstants.flagNavi);
            int configuredGain = AppUtils.errorCount;
            if (configuredGain > 0) {
                gain = configuredGain;
            }
        } else {
            this.postAction();
        }

        this.startTrack(builder.build(), amplifyAudio ? gain : 0);
    }

    public final void startTrack(AudioAttributes attrs, int gain) {
        int sizePerSec = 8000;
        int channelMask = AudioFormat.CHANNEL_OUT_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        // getMinBufferSize returns a negative error code for unsupported parameters, hence the
        // positive check. The track is created with exactly that minimum buffer.
        int minBufferSize = AudioTrack.getMinBufferSize(sizePerSec, channelMask, encoding);
        if (minBufferSize > 0) {
            this.track = new AudioTrack(
                    attrs,
                    new AudioFormat.Builder()
                            .setChannelMask(channelMask)
                            .setEncoding(encoding)
                            .setSampleRate(sizePerSec)
                            .build(),
                    minBufferSize,
                    AudioTrack.MODE_STREAM,
                    AudioManager.AUDIO_SESSION_ID_GENERATE
            );
            // The track field is already assigned when this throws, so release still stops nothing
            // but releases it.
            if (this.track.getState() != AudioTrack.STATE_INITIALIZED) {
                throw new IllegalStateException("");
            } else {
                int sessionId = this.track.getAudioSessionId();
                this.loudness =
                        gain > 0 ? new LoudnessEnhancer(sessionId) : null;
                if (this.loudness != null) {
                    this.loudness.setEnabled(true);
                    this.loudness.setTargetGain(gain);
                }

                this.track.play();
            }
        } else {
            throw new IllegalStateException("无效 PCM 输出缓冲区=" + minBufferSize);
        }
    }

    public final void release() {
        // The field is cleared before stopping, so readers of the volatile field no longer get
        // this track.
        AudioTrack current = this.track;
        this.track = null;

        try {
            if (current != null) {
                try {
                    // stop is skipped on an uninitialised track because AudioTrack.stop throws
                    // IllegalStateException there; release still runs through the finally block.
                    if (current.getState() == AudioTrack.STATE_INITIALIZED) {
                        current.stop();
                    }
                } finally {
                    current.release();
                }
            }
        } finally {
            // The nested finally blocks make sure the enhancer is released and the powerFlag
            // action is posted even if stopping or releasing the track throws.
            try {
                if (this.loudness != null) {
                    this.loudness.release();
                    this.loudness = null;
                }
            } finally {
                if (this.streamType == SystemConstants.powerFlag) {
                    this.postAction();
                }
            }
        }
    }
}
