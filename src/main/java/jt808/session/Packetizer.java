package jt808.session;

import android.media.MediaCodec;

import com.elreto.jt1078.JTRTAVCodeType;

/**
 * Cuts one encoded frame into JT1078 packets and sends them. dataType is 0 for video, 1 for audio.
 */
public interface Packetizer {
    void packetize(MediaCodec.BufferInfo info, JTRTAVCodeType codeType, byte[] data, int offset, int length, int dataType);
}
