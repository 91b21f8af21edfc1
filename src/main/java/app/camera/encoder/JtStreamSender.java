package app.camera.encoder;

import android.media.MediaCodec;

import com.elreto.jt1078.JTRTAVCodeType;
import jt808.session.Packetizer;

import java.nio.ByteBuffer;

/**
 * JT 流发送器
 * 将编码后的音视频数据交给 JT 打包器
 */
public final class JtStreamSender implements EncodedFrameSink {

    public final Packetizer packetizer;
    public final JTRTAVCodeType codeType;

    /**
     * Working buffers only grow, never shrink. They are reused on every call, so calls must not
     * overlap.
     */
    public byte[] videoBuffer = new byte[1024 * 10];
    public byte[] audioBuffer = new byte[1024];

    public byte[] configData;

    public JtStreamSender(Packetizer packetizer, JTRTAVCodeType codeType) {
        this.packetizer = packetizer;
        this.codeType = codeType;
    }

    @Override
    public void writeVideoFrame(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean isKeyFrame) {
        // Key frames are sent with the stored config in front. For example, a 30-byte config and a
        // 5000-byte frame give one 5030-byte packet.
        if (isKeyFrame && configData != null && configData.length > 0) {
            int dataLength = info.size + configData.length;
            if (videoBuffer.length < dataLength) {
                videoBuffer = new byte[dataLength];
            }
            System.arraycopy(configData, 0, videoBuffer, 0, configData.length);
            // Reads from the buffer's current position, not info.offset, and advances that
            // position.
            buffer.get(videoBuffer, configData.length, info.size);
            packetizer.packetize(info, codeType, videoBuffer, 0, dataLength, 0);
            return;
        }
        if (videoBuffer.length < info.size) {
            videoBuffer = new byte[info.size];
        }
        buffer.get(videoBuffer, 0, info.size);
        packetizer.packetize(info, codeType, videoBuffer, 0, info.size, 0);
    }

    @Override
    public void onConfigBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Each config buffer replaces the previous one.
        configData = new byte[info.size];
        buffer.get(configData, 0, info.size);
    }

    @Override
    public void writeAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        writeAacFrame(buffer, info);
    }

    @Override
    public void onAudioBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        writeAacFrame(buffer, info);
    }

    public void writeAacFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (audioBuffer.length < info.size) {
            audioBuffer = new byte[info.size];
        }
        buffer.get(audioBuffer, 0, info.size);
        // The last argument is 1 for audio, where video calls pass 0.
        packetizer.packetize(info, JTRTAVCodeType.AAC, audioBuffer, 0, info.size, 1);
    }

}
