/*
 * Holds audio/video stream attributes for message id 4099. parse reads them from a fixed 10-byte
 * layout, and toBytes writes them back at the same offsets with a length-prefixed name appended.
 * The shared offsets are codec at 0, channel at 1, sample rate at 2, sample digit at 3, a 16-bit
 * bit rate at 4–5, gain at 6, stream type at 7, options at 8 and extra at 9. parse never reads a
 * name, so toBytes only carries a name set by the caller.
 */
package app.protocol;

import app.jt808.message.MessageBase;
import app.util.DeviceFeatures;

import com.elreto.jt1078.JTRTAVCodeType;
import com.elreto.jt1078.JTRTAudioSampleDigit;
import com.elreto.jt1078.JTRTAudioSampleRate;

import java.io.UnsupportedEncodingException;

public final class AvStreamAttributes extends MessageBase {
    public JTRTAVCodeType codecType;
    public byte channel;
    public JTRTAVCodeType streamType;
    public JTRTAudioSampleRate sampleRate;
    public JTRTAudioSampleDigit sampleDigit;
    public String name;
    public int bitRate;
    public byte gain;
    public byte options;
    public byte extra;

    public AvStreamAttributes() {
        super(4099);
    }

    @Override
    public final void parse(int startIndex, int dataLength, byte[] dataBuf) {
        this.codecType = JTRTAVCodeType.int2VideoC(dataBuf[startIndex]);
        this.channel = dataBuf[startIndex + 1];
        this.sampleRate = JTRTAudioSampleRate.int2VideoC(dataBuf[startIndex + 2]);
        this.sampleDigit = JTRTAudioSampleDigit.int2VideoC(dataBuf[startIndex + 3]);
        this.bitRate = DeviceFeatures.readUInt16(startIndex + 4, dataBuf).intValue();
        this.gain = dataBuf[startIndex + 6];
        this.streamType = JTRTAVCodeType.int2VideoC(dataBuf[startIndex + 7]);
        this.options = dataBuf[startIndex + 8];
        this.extra = dataBuf[startIndex + 9];
    }

    public final byte[] toBytes() throws UnsupportedEncodingException {
        byte[] nameBytes = DeviceFeatures.encodeString(this.name);
        // The result is 11 header bytes (the ten fixed fields plus the name length at index 10)
        // followed by the name; for example, a 5-byte encoded name gives a 16-byte result.
        byte[] result = new byte[nameBytes.length + 7 + 3 + 1];
        result[0] = (byte) this.codecType.getValue();
        result[1] = this.channel;
        result[2] = (byte) this.sampleRate.getValue();
        result[3] = (byte) this.sampleDigit.getValue();
        DeviceFeatures.writeUInt16(this.bitRate, result, 4);
        result[6] = this.gain;
        result[7] = (byte) this.streamType.getValue();
        result[8] = this.options;
        result[9] = this.extra;
        // The length is stored in a single byte, so only its low 8 bits are recorded.
        result[10] = (byte) nameBytes.length;
        System.arraycopy(nameBytes, 0, result, 11, nameBytes.length);
        return result;
    }
}
