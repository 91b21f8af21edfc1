/*
 * Maps the short codes 0 to 4 to stream types, and gives each type a one-letter name that
 * SegmentWriter uses as a folder name.
 */
package com.elreto.media;

public enum DipStreamType {
    O(0),
    S(1),
    R(2),
    A(3),
    L(4);


    private final short val;
    DipStreamType(int val) {
        this.val = (short) val;
    }

    public short getVal() {
        return this.val;
    }

    public static DipStreamType fromVal(final short val) {
        return switch (val) {
            case 0 -> O;
            case 1 -> S;
            case 2 -> R;
            case 3 -> A;
            case 4 -> L;
            // Any other code, negative ones included, falls back to O, so fromVal never returns
            // null.
            default -> O;
        };
    }

    public static String cov2NameAdd(final DipStreamType source) {
        return switch (source) {
            case O -> "O";
            case S -> "S";
            case R -> "R";
            case A -> "A";
            case L -> "L";
        };
    }

}
