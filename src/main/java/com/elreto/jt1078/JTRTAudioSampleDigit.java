/*
 * Maps the numbers 0 to 2 to sample-digit constants whose values equal their ordinals.
 */
package com.elreto.jt1078;

public enum JTRTAudioSampleDigit {
    SampleDigit(0),
    SampleDigit1(1),
    SampleDigit2(2);
    private final int value;

    private JTRTAudioSampleDigit(int value) {
        this.value = value;
    }

    public static JTRTAudioSampleDigit int2VideoC(int value) {
        switch (value) {
            case 0:
                return SampleDigit;
            case 1:
                return SampleDigit1;
            case 2:
                return SampleDigit2;
            // Any other number, such as -1 or 3, reads as SampleDigit (value 0) without an error.
            default:
                return SampleDigit;
        }
    }

    public int getValue() {
        return value;
    }
}
