package android.hardware.bydauto;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the value carried by one change event; a field that the change does not carry stays -999999999
 * (the buffer stays null).
 */
public class BYDAutoEventValue {
    public static final int NO_VALUE = -999999999;

    public int intValue = NO_VALUE;
    public double doubleValue = NO_VALUE;
    public float floatValue = NO_VALUE;
    public byte[] bufferDataValue;

    public BYDAutoEventValue() {
    }
}
