package app.dispatch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.camera.encoder.CameraEncoder;
import app.camera.encoder.EncodedFrameSink;
import app.http.server.HostApi;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.http.live.LiveStreamFormat;
import com.elreto.diplus.service.P2000Service;

import d1.LiveStream;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web server's live camera encoder, which feeds the FLV route. */
@RunWith(RobolectricTestRunner.class)
public class LiveSinkCodecTest {

    @Test(timeout = 120000)
    public void liveStreamIsH264WhenTheRecordersUseHevc() throws Exception {
        P2000Service service = ProgramJoin.startHost();
        try {
            ProgramJoin.waitFor(() -> service.persistentHost.webServer != null);
            LiveVideoSource host = (LiveVideoSource) service.persistentHost.webServer.host;
            host.config.store.cAvCodeType = 99;
            AtomicReference<String> mime = new AtomicReference<>();
            EncodedFrameSink sink = new EncodedFrameSink() {
                @Override
                public void onVideoFormat(MediaFormat format) {
                    mime.set(format.getString(MediaFormat.KEY_MIME));
                }

                @Override
                public void writeVideoFrame(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean isKeyFrame) {
                }

                @Override
                public void writeAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                }
            };
            AutoCloseable live = host.attachLiveSink("record", 25, 0f, 320, 240, false, sink);
            live.close();
            // The FLV body carries H.264 only (its AVC config record); HEVC stays the recorders'.
            assertEquals("video/avc", mime.get());
        } finally {
            service.close();
        }
    }

    /**
     * A head unit's AAC encoder gives its AudioSpecificConfig as its first output buffer, flagged
     * BUFFER_FLAG_CODEC_CONFIG (the format read when the encoder is attached has no csd-0 yet): the
     * FLV body must carry it as the AAC sequence header.
     */
    @Test(timeout = 120000)
    public void flvCarriesTheAacConfigBufferOfTheAudioEncoder() throws Exception {
        HostApi host = (HostApi) Proxy.newProxyInstance(HostApi.class.getClassLoader(),
                new Class<?>[] {HostApi.class}, (proxy, method, args) -> (AutoCloseable) () -> { });
        LiveStream[] live = {new LiveStream(host, LiveStreamFormat.FLV, "record", 0, 0f, 0, 0, true)};
        LiveVideoSource.LiveEncoder encoder = new LiveVideoSource.LiveEncoder(live[0]);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 2, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        // AAC-LC, 8 kHz, mono, as the app's audio encoder is configured; audio is track 1
        CameraEncoder.handleVideoBuffer(encoder, 1, ByteBuffer.wrap(new byte[] {0x15, (byte) 0x88}), info);
        ByteArrayOutputStream flv = new ByteArrayOutputStream() {
            @Override
            public void flush() {
                // the client goes away once a tag has followed the FLV header
                if (size() > 13) {
                    live[0].close();
                }
            }
        };
        live[0].writeTo(flv);
        byte[] body = flv.toByteArray();
        assertEquals("bytes after the FLV header", 11 + 4 + 4, body.length - 13);
        assertEquals(8, body[13]);
        assertArrayEquals(new byte[] {(byte) 0xAF, 0, 0x15, (byte) 0x88}, Arrays.copyOfRange(body, 24, 28));
    }
}
