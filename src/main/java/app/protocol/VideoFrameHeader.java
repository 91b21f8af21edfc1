/*
 * Keeps a 30-byte header template in step with typed fields. Each setter compares the new value
 * with its cached field and changes only the affected header bytes. The channel value sets the
 * header length and where the 16-bit size goes, so setChannel comes before setMaxSize.
 */
package app.protocol;

import app.util.DeviceFeatures;

import com.elreto.jt1078.JTRTAVCodeType;

public final class VideoFrameHeader {
    public final byte[] header = {48, 49, 99, 100, -127, 98, 0, 0, 17, 17, 17, 17, 17, 17, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, -74};
    public boolean enabled = false;
    public JTRTAVCodeType codecType = JTRTAVCodeType.H264;
    public int sequence = 0;
    public String phoneNumber = "111111111111";
    public int totalFrames = 1;
    public int channel = 0;
    public int version = 1;
    public long timestamp = 0;
    public int frameIndex = 0;
    public int packetIndex = 0;
    public int maxSize = 950;

    public final void setCodecType(JTRTAVCodeType videoCodeType) {
        if (this.codecType != videoCodeType) {
            // The G726 bit-rate variants share one payload type in the header
            JTRTAVCodeType headerType = videoCodeType;
            if (videoCodeType == JTRTAVCodeType.G726_40K || videoCodeType == JTRTAVCodeType.G726_24K || videoCodeType == JTRTAVCodeType.G726_16K) {
                headerType = JTRTAVCodeType.G726;
            }
            // The type value replaces the low 7 bits of byte 5, and the top bit is kept.
            this.header[5] = (byte) ((headerType.getValue() & Byte.MAX_VALUE) | (this.header[5] & 128));
            this.codecType = videoCodeType;
        }
    }

    public final int getPayloadSize() {
        int i = this.channel;
        // Channel values 0 to 2 give a 30-byte header, 3 gives 26, and higher values give 18.
        return i < 3 ? 30 : i == 3 ? 26 : 18;
    }

    public final void setMaxSize(int maxSize) {
        if (this.maxSize != maxSize) {
            // The size goes in the last two header bytes. For example, channel 3 gives a 26-byte
            // header with the size at offset 24.
            int startIndex = this.channel < 3 ? 28 : 16;
            if (this.channel == 3) {
                startIndex = 24;
            }
            DeviceFeatures.writeUInt16(maxSize, this.header, startIndex);
            this.maxSize = maxSize;
        }
    }

    public final void setChannel(int channel) {
        // Only four bits are kept, so 18 becomes 2.
        int newChannel = channel & 15;
        if (this.channel != newChannel) {
            byte[] headerBytes = this.header;
            // The channel goes in the high nibble of byte 15, and the low nibble is kept.
            headerBytes[15] = (byte) ((headerBytes[15] & 15) | (newChannel << 4));
            // the body length sits elsewhere for another data type (28, 24, 16): written again
            this.maxSize = 0;
            this.channel = newChannel;
        }
    }
}
