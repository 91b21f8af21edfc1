/*
 * Maps numeric codec codes to named audio and video codec constants and back. int2VideoC turns a
 * number into a constant, and getValue returns the number the constant was built with. getValue
 * never equals ordinal() (G721 is ordinal 0 with value 1; H264 is ordinal 28 with value 98), so
 * look numbers up through int2VideoC and not values()[n].
 */
package com.elreto.jt1078;

public enum JTRTAVCodeType {
    G721(1),
    G722(2),
    G723(3),
    G728(4),
    G729(5),
    G711A(6),
    G711U(7),
    G726(8),
    G729A(9),
    DVI4_3(10),
    DVI4_4(11),
    DVI4_8K(12),
    DVI4_16K(13),
    LPC(14),
    S16BE_STEREO(15),
    S16BE_MONO(16),
    MPEGAUDIO(17),
    LPCM(18),
    AAC(19),
    WMA9STD(20),
    HEAAC(21),
    PCM_VOICE(22),
    PCM_AUDIO(23),
    AACLC(24),
    MP3(25),
    ADPCMA(26),
    MP4AUDIO(27),
    AMR(28),
    H264(98),
    H265(99),
    AVS(100),
    SVAC(101),
    /**
     * The last three codes are 253 to 255; a signed Java byte must be masked with 0xFF first, or
     * these arrive as -3 to -1 and fall to the default.
     */
    G726_16K(0xFD),
    G726_24K(0xFE),
    G726_40K(0xFF);
    private final int value;

    private JTRTAVCodeType(int value) {
        this.value = value;
    }

    /**
     * Inverts the constructor values case by case, so a new constant also needs a case here; for
     * example 0xFE returns G726_24K, whose getValue() is 254.
     */
    public static JTRTAVCodeType int2VideoC(int value) {
        switch (value) {
            case 1:
                return G721;
            case 2:
                return G722;
            case 3:
                return G723;
            case 4:
                return G728;
            case 5:
                return G729;
            case 6:
                return G711A;
            case 7:
                return G711U;
            case 8:
                return G726;
            case 9:
                return G729A;
            case 10:
                return DVI4_3;
            case 11:
                return DVI4_4;
            case 12:
                return DVI4_8K;
            case 13:
                return DVI4_16K;
            case 14:
                return LPC;
            case 15:
                return S16BE_STEREO;
            case 16:
                return S16BE_MONO;
            case 17:
                return MPEGAUDIO;
            case 18:
                return LPCM;
            case 19:
                return AAC;
            case 20:
                return WMA9STD;
            case 21:
                return HEAAC;
            case 22:
                return PCM_VOICE;
            case 23:
                return PCM_AUDIO;
            case 24:
                return AACLC;
            case 25:
                return MP3;
            case 26:
                return ADPCMA;
            case 27:
                return MP4AUDIO;
            case 28:
                return AMR;
            case 98:
                return H264;
            case 99:
                return H265;
            case 100:
                return AVS;
            case 101:
                return SVAC;
            case 0xFD:
                return G726_16K;
            case 0xFE:
                return G726_24K;
            case 0xFF:
                return G726_40K;
            // Any unlisted number, such as 0 or 29, yields H264 rather than an error, so
            // int2VideoC(29).getValue() returns 98.
            default:
                return H264;
        }
    }

    public int getValue() {
        return value;
    }
}
