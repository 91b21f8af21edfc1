/*
 * Configures a MediaCodecStream whose encoded output goes to a JtStreamSender built from the
 * session handle and codec type. Mode 0 fixes a 1280x720 preset, rotation holds the negated mode,
 * and a positive frame rate overrides the inherited one. connect does nothing and getName returns
 * null.
 */
package app.camera.encoder;

import android.os.Handler;

import com.elreto.diplus.avc.PathChangeType;
import com.elreto.jt1078.JTRTAVCodeType;
import jt808.session.SessionHandle;

/**
 * JT 推流：编码输出写入 {@link JtStreamSender}。
 */
public final class JtRecordStream extends MediaCodecStream {
    public final JtStreamSender sender;

    public JtRecordStream(int cameraId, int mode, int videoFrameRate, JTRTAVCodeType codeType, SessionHandle handle) {
        tag = "JT";
        if (0 == mode) {
            presetWidth = 1280;
            presetHeight = 720;
        }
        this.cameraId = cameraId;
        rotation = (-mode);
        useThread = true;
        if (videoFrameRate > 0) frameRate = videoFrameRate;
        sender = new JtStreamSender(handle, codeType);
    }

    @Override
    public final EncodedFrameSink sink() {
        return sender;
    }

    @Override
    public final void connect(String previewPath, double aspectRatio, double deviation,
                              Handler handler, PathChangeType type) {
    }

    @Override
    public final String getName() {
        return null;
    }
}
