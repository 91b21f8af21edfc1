package android.hardware;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * one change of one value of a device.
 */
public class IBYDAutoEvent {
    private final int eventType;
    private final int value;
    private final double doubleValue;
    private final byte[] bufferData;

    public IBYDAutoEvent(int eventType, int value, double doubleValue, byte[] bufferData) {
        this.eventType = eventType;
        this.value = value;
        this.doubleValue = doubleValue;
        this.bufferData = bufferData;
    }

    public int getEventType() {
        return eventType;
    }

    public int getValue() {
        return value;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public byte[] getBufferData() {
        return bufferData;
    }
}
