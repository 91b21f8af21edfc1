/*
 * Decodes and encodes a list of 32-bit ids that follows a five-byte header: a serial number, one
 * flag byte and the declared id count. Parse reads ids only while both the count and the buffer
 * last. Encode writes the header fields as stored, then every id in the list, through MyBytesList.
 */
package app.jt808.message;

import app.util.DeviceFeatures;
import com.elreto.jt808.MyBytesList;

import java.util.ArrayList;

public final class IdListMessage extends MessageBase {
    public int serialNo;
    public byte flag;
    public ArrayList<Long> ids;
    public int count;

    public IdListMessage() {
        super(2053);
    }


    @Override
    public final void parse(int offset, int packageSize, byte[] value) {
        int i = offset;
        serialNo = DeviceFeatures.toUnsignedShort(value[i++], value[i++]);
        flag = value[i++];
        count = DeviceFeatures.toUnsignedShort(value[i++], value[i++]);
        // Capacity is capped by the number of whole ids that fit. For example, count 3 with 9
        // bytes left allows only 2.
        int available = Math.max(0, (value.length - i) / 4);
        ArrayList<Long> list = ids = new ArrayList<>(Math.min(count, available));
        int n = 0;
        // Stops after count ids or when fewer than four bytes remain, so a short buffer yields a
        // shorter list without error; count itself keeps the declared value.
        while (n < count && i + 4 <= value.length) {
            Long id = DeviceFeatures.readUnsignedInt(i, value);
            list.add(id);
            i += 4;
            n++;
        }
    }




    public final byte[] encode() {
        MyBytesList list = new MyBytesList();
        int dataSize = 4 + 1;

        byte[] data = new byte[dataSize];
        int offset= 0;
        DeviceFeatures.writeUnsignedShort(serialNo, data, offset);offset += 2;
        data[offset++] = flag;
        // count is written from the field, not from ids.size(), so the caller must keep the two in
        // step.
        DeviceFeatures.writeUnsignedShort(count, data, offset);offset += 2;
        list.addRange(data);

        // ids must be non-null here; each element is written as four bytes after the five header
        // bytes.
        for (Long i : ids) {
            byte[] id = DeviceFeatures.unsignedIntToBytes(i);
            list.addRange(id);
        }

        return list.toBytes();
    }

}
