/*
 * Represents one 28-byte location record: a type byte, two 6-byte BCD times, an 8-byte alarm code,
 * speed, direction and state bytes, and a 32-bit mileage. parse reads the fields in that order
 * from startIndex, and toBytes writes them at offsets 0, 1, 7, 13, 21, 22, 23 and 24.
 */
package app.protocol;

import app.jt808.message.MessageBase;
import app.util.DeviceFeatures;

import java.io.UnsupportedEncodingException;

public final class LocationItem extends MessageBase {
    public long alarmCode;
    public long beginTime;
    public byte direction;
    public long endTime;
    public long mileage;
    public byte speed;
    public byte state;
    public byte type;

    public LocationItem() {
        super(4613);
    }

    /**
     * LocationBatchMessage passes its shared buffer and running cursor here for each list entry.
     */
    public LocationItem(byte[] data, int startIndex) throws UnsupportedEncodingException {
        super(data, startIndex);
    }

    @Override
    public final void parse(int startIndex, int dataLength, byte[] dataBuf) {
        int cursor = startIndex;
        this.type = dataBuf[cursor];
        cursor++;
        // Unlike the other records, this one has no all-zero check, so both times always go
        // through readBcdTime.
        this.beginTime = DeviceFeatures.readBcdTime(cursor, dataBuf).toMillis(true);
        cursor += 6;
        this.endTime = DeviceFeatures.readBcdTime(cursor, dataBuf).toMillis(true);
        cursor += 6;
        this.alarmCode = DeviceFeatures.readInt64(cursor, dataBuf);
        cursor += 8;
        this.speed = dataBuf[cursor];
        cursor++;
        this.direction = dataBuf[cursor];
        cursor++;
        this.state = dataBuf[cursor];
        // The mileage follows the state byte at startIndex+24 and fills the record's last 4 bytes.
        this.mileage = DeviceFeatures.readUInt32(cursor + 1, dataBuf);
    }

    public final byte[] toBytes() {
        // The array is a fixed 28 bytes: 1 + 6 + 6 + 8 + 1 + 1 + 1 + 4.
        byte[] result = new byte[28];
        result[0] = this.type;
        byte[] beginBytes = DeviceFeatures.timeToBcd(this.beginTime);
        System.arraycopy(beginBytes, 0, result, 1, 6);
        byte[] endBytes = DeviceFeatures.timeToBcd(this.endTime);
        System.arraycopy(endBytes, 0, result, 7, 6);
        // The alarm code is written into a temporary 8-byte array and then copied to offset 13.
        byte[] alarmBytes = new byte[8];
        DeviceFeatures.writeInt64(this.alarmCode, alarmBytes, 0);
        System.arraycopy(alarmBytes, 0, result, 13, 8);
        result[21] = this.speed;
        result[22] = this.direction;
        result[23] = this.state;
        DeviceFeatures.writeUInt32(this.mileage, result, 24);
        return result;
    }
}
