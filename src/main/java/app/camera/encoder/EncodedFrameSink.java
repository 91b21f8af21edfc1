package app.camera.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 编码帧输出接口
 */
public interface EncodedFrameSink {

    /**
     * 视频格式信息回调
     */
    default void onVideoFormat(MediaFormat format) {}

    /**
     * 视频配置帧回调
     * @param buffer 配置帧数据
     */
    default void onConfigBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {}

    /**
     * 音频格式信息回调
     */
    default void onAudioFormat(MediaFormat format) {}

    /**
     * 视频帧输出
     * @param buffer 数据
     * @param info 缓冲区信息
     * @param isKeyFrame 是否 IDR 帧
     */
    void writeVideoFrame(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean isKeyFrame);

    /**
     * 音频帧输出
     * @param buffer 数据
     * @param info 缓冲区信息
     */
    void writeAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);

    /**
     * 音频数据输出
     */
    default void onAudioBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {}

    /**
     * 关闭资源
     */
    default void close() {}
}
