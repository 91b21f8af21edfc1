/*
 * Serves two roles for a CameraEncoder, chosen by action. As a VoidTask it tears the stream down,
 * and as an EncodedSink it routes encoded buffers. Actions 1, 4, 5 and 6 send buffers to
 * handleVideoBuffer, and every other action, including 2 and 7, sends them to handleLowFpsBuffer.
 */
package app.camera.encoder;

import com.elreto.diplus.safe.SafeRunner;

import app.media.MediaTrack;
import app.media.SinkALike;
import app.stream.EncodedSink;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * action 决定行为：run() 中 0 为停止预览并关闭摄像头，其余为释放资源；
 * 编码数据按 action 分发给主路或低帧率路处理。
 */
public final class StreamCallbacks implements SafeRunner.VoidTask, EncodedSink {
    public final CameraEncoder owner;

    public final int action;

    public StreamCallbacks(CameraEncoder owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                // Teardown for action 0 runs in this order: detach the muxer, stop preview, stop
                // and clear the muxer and its sink, close the camera, then release resources.
                MediaTrack muxer = owner.muxer;
                if (muxer != null) {
                    muxer.detach();
                }
                owner.camera.stopPreview();
                MediaTrack activeMuxer = owner.muxer;
                if (activeMuxer != null) {
                    activeMuxer.stop();
                    owner.muxer = null;
                    SinkALike sink = owner.sink;
                    // The sink is stopped and cleared only when a muxer was present; with no muxer
                    // it stays set.
                    if (sink != null) {
                        sink.stop();
                        owner.sink = null;
                    }
                }
                owner.camera.close();
                // The encoders the camera drew into are freed once it is closed.
                owner.releaseResources();
                break;
            }
            default:
                // Every action other than 0, including the buffer-routing ones, only releases
                // resources when run.
                owner.releaseResources();
                break;
        }
    }

    @Override
    public void writeEncodedBuffer(int strmType, MediaCodec.BufferInfo bi, ByteBuffer data) {
        switch (action) {
            case 1:
                CameraEncoder.handleVideoBuffer(owner, strmType, data, bi);
                break;
            case 2:
                CameraEncoder.handleLowFpsBuffer(owner, strmType, data, bi);
                break;
            case 4:
                CameraEncoder.handleVideoBuffer(owner, strmType, data, bi);
                break;
            case 5:
                CameraEncoder.handleVideoBuffer(owner, strmType, data, bi);
                break;
            case 6:
                CameraEncoder.handleVideoBuffer(owner, strmType, data, bi);
                break;
            default:
                CameraEncoder.handleLowFpsBuffer(owner, strmType, data, bi);
                break;
        }
    }
}
