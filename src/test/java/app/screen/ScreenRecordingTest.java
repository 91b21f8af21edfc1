package app.screen;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.dispatch2.DispatchTask;
import app.storage.FreeSpaceKeeper;
import app.storage.Mp4Muxer;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.P2000Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * The sentry's screen recording: the encoder's frames, drained by the recorder's video thread, are
 * written to an MP4 segment in the S folder. The virtual display start() makes cannot be made here,
 * so the test sets up what start() sets and runs the video thread as start() runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordingTest {

    /** The data service's screen recorder with what start() sets: a started AVC encoder, its folder and quota. */
    private static ScreenRecorder withVideoEncoder(P2000Service data) throws Exception {
        ScreenRecorder recorder = data.screenRecorder;
        MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 100000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        recorder.dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "AlarmVideo").getPath() + File.separator;
        recorder.maxBytes = 1 << 20;
        recorder.quota = new FreeSpaceKeeper(recorder.dir, 0L, data.workerThread.handler);
        recorder.encoder = codec;
        return recorder;
    }

    /** Three 100-byte key frames (frame i at pts.applyAsLong(i) µs) handed to the video thread, which drains them. */
    private static void drainKeyFrames(ScreenRecorder recorder, java.util.function.IntToLongFunction pts) {
        MediaCodec codec = recorder.encoder;
        recorder.noAudio = true;
        recorder.recording = true;
        for (int i = 0; i < 3; i++) {
            int index = codec.dequeueInputBuffer(1000L);
            codec.getInputBuffer(index).put(new byte[100]);
            codec.queueInputBuffer(index, 0, 100, pts.applyAsLong(i), MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
        Thread video = new Thread(new DispatchTask(recorder, 8));
        recorder.worker = video;
        video.start();
    }

    /** Three key frames drained by the video thread; the S folder's day folders. */
    private static File[] segmentOf(ScreenRecorder recorder, java.util.function.IntToLongFunction pts) throws Exception {
        drainKeyFrames(recorder, pts);
        waitFor(() -> recorder.segment != null && recorder.segment.muxerStarted);
        recorder.stop();
        return new File(recorder.dir, "S").listFiles();
    }

    @Test(timeout = 120000)
    public void drainedFramesAreWrittenToASegment() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            File[] days = segmentOf(withVideoEncoder(data), i -> i * 40_000L);
            assertTrue("no segment written", days != null && days.length == 1);
            assertEquals(1, days[0].listFiles().length);
        } finally {
            data.close();
        }
    }

    /** A segment that reaches its size is closed at the next key frame, and the recording goes on in a new one. */
    @Test(timeout = 120000)
    public void segmentAtItsSizeIsClosedAndTheRecordingGoesOn() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            ScreenRecorder recorder = withVideoEncoder(data);
            // The first two 100-byte key frames pass the size; the third begins the next segment.
            recorder.maxBytes = 150;
            drainKeyFrames(recorder, i -> i * 40_000L);
            waitFor(() -> recorder.segment != null && recorder.segment.lastPtsUs == 80_000L);
            recorder.stop();
            File[] days = new File(recorder.dir, "S").listFiles();
            assertEquals(2, days[0].listFiles().length);
        } finally {
            data.close();
        }
    }

    /**
     * A segment is named by the wall time its frames were taken. The screen's frames carry the
     * monotonic clock (System.nanoTime), as the recorder's own sound (AudioSource) does; start()
     * makes the offset to wall time, then the frames go through the video thread.
     */
    @Test(timeout = 120000)
    public void segmentIsNamedByTheWallTimeOfItsFrames() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            // The virtual display start() makes cannot feed frames here; its clock offset stays.
            data.screenRecorder.start();
            data.screenRecorder.stop();
            long taken = System.currentTimeMillis();
            File[] days = segmentOf(withVideoEncoder(data), i -> System.nanoTime() / 1000);
            String name = days[0].listFiles()[0].getName();
            long start = Long.parseLong(name.substring(0, name.indexOf('_')));
            assertTrue(name + " taken at " + taken, Math.abs(start - taken) < 60_000);
        } finally {
            data.close();
        }
    }

    /**
     * Stopping keeps the frames the encoder still holds: stop() ends the encoder's stream and waits
     * for the video thread, which drains it to its end. Here the last frame comes out with the end
     * of stream, as a surface encoder's does after stop() signals it, while stop() is under way.
     */
    @Test(timeout = 120000)
    public void stopWritesTheFramesStillInTheEncoder() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            ScreenRecorder recorder = withVideoEncoder(data);
            MediaCodec codec = recorder.encoder;
            recorder.noAudio = true;
            recorder.recording = true;
            int first = codec.dequeueInputBuffer(1000L);
            codec.getInputBuffer(first).put(new byte[100]);
            codec.queueInputBuffer(first, 0, 100, 0L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            Thread video = new Thread(new DispatchTask(recorder, 8));
            recorder.worker = video;
            video.start();
            waitFor(() -> recorder.segment != null && recorder.segment.muxerStarted);
            Thread stopping;
            synchronized (recorder.lock) {
                for (int i = 1; i < 3; i++) {
                    int index = codec.dequeueInputBuffer(1000L);
                    codec.getInputBuffer(index).put(new byte[100]);
                    codec.queueInputBuffer(index, 0, 100, i * 40_000L, i < 2 ? MediaCodec.BUFFER_FLAG_KEY_FRAME
                            : MediaCodec.BUFFER_FLAG_KEY_FRAME | MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                // The video thread waits to write the second frame while stop() begins.
                waitFor(() -> video.getState() == Thread.State.BLOCKED);
                stopping = new Thread(recorder::stop);
                stopping.start();
                waitFor(() -> !recorder.recording);
            }
            stopping.join();
            File[] days = new File(recorder.dir, "S").listFiles();
            assertEquals("0_80.mp4", days[0].listFiles()[0].getName());
        } finally {
            data.close();
        }
    }

    /** With sound on (the data service not muted), the segment gets the AAC track of the cabin microphone beside the video. */
    @Test(timeout = 120000)
    public void soundIsRecordedAsTheSegmentsSecondTrack() throws Exception {
        // The platform's AAC encoder: it passes the PCM through and, as a real one does, its output
        // format carries the AudioSpecificConfig (AAC LC, 8 kHz, mono) as csd-0.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16384, 16384,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
                    @Override public void onConfigured(MediaFormat format, android.view.Surface surface,
                            android.media.MediaCrypto crypto, int flags) {
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0x15, (byte) 0x88}));
                    }
                }));
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            ScreenRecorder recorder = withVideoEncoder(data);
            MediaCodec codec = recorder.encoder;
            recorder.recording = true;
            recorder.startAudio();
            Thread video = new Thread(new DispatchTask(recorder, 8));
            recorder.worker = video;
            video.start();
            // The screen keeps sending key frames (every 40 ms) until the segment holds sound.
            long[] pts = {0};
            waitFor(() -> {
                int index = codec.dequeueInputBuffer(1000L);
                if (index >= 0) {
                    codec.getInputBuffer(index).put(new byte[100]);
                    codec.queueInputBuffer(index, 0, 100, pts[0] += 40_000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                }
                Mp4Muxer segment = recorder.segment;
                return segment != null && segment.muxerStarted && segment.bytesWritten > pts[0] / 400 + 1000;
            });
            assertEquals(2, recorder.segment.trackFormats.length);
            assertEquals("audio/mp4a-latm", recorder.segment.trackFormats[1].getString(MediaFormat.KEY_MIME));
            // More than the video frames (100 bytes each) came in: the sound's samples.
            assertTrue("bytes " + recorder.segment.bytesWritten + ", video " + pts[0] / 400,
                    recorder.segment.bytesWritten > pts[0] / 400 + 1000);
        } finally {
            data.screenRecorder.stop();
            data.close();
        }
    }
}
