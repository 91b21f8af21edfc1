/*
 * Maps the numbers 0 to 3 to sample-rate constants, each value equal to its ordinal.
 */
package com.elreto.jt1078;

public enum JTRTAudioSampleRate {
    SampleRate1(0),
    SampleRate2(1),
    SampleRate3(2),
    SampleRate4(3);
    private final int value;

    private JTRTAudioSampleRate(int value) {
        this.value = value;
    }

    public static JTRTAudioSampleRate int2VideoC(int value) {
        switch (value) {
            case 0:
                return SampleRate1;
            case 1:
                return SampleRate2;
            case 2:
                return SampleRate3;
            case 3:
                return SampleRate4;
            // Any number outside 0 to 3, such as -1 or 4, falls back to SampleRate1 (value 0)
            // without signalling an error.
            default:
                return SampleRate1;
        }
    }

    public int getValue() {
        return value;
    }
}
