package app.dispatch2;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.camera.encoder.EncodedFrameSink;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.P2000Service;

import java.nio.ByteBuffer;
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
}
