/*
 * Carries a serial number plus location data in one of two layouts fixed at construction: a
 * counted list of 28-byte LocationItem records, or a single LocationReport. parse fills serial and
 * items from a body, and toBytes writes the same layout back, so both branch on the final mode
 * field. The matching constructor must be used before parsing, because mode cannot change
 * afterwards.
 */
package app.protocol;

import app.jt808.message.LocationReport;
import app.jt808.message.MessageBase;
import app.util.DeviceFeatures;

import com.elreto.jt808.MyBytesList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocationBatchMessage extends MessageBase {
    public int serial;
    // 0: items is a List of LocationItem; otherwise items is a single LocationReport
    public final int mode;
    public Object items;

    public LocationBatchMessage() {
        super(513);
        this.mode = 1;
    }

    // The argument only selects the item-list layout; its value is not used.
    public LocationBatchMessage(int selector) {
        super(4613);
        this.mode = 0;
        this.items = new ArrayList();
    }

    @Override
    public final void parse(int startIndex, int dataLength, byte[] dataBuf) throws UnsupportedEncodingException {
        switch (this.mode) {
            case 0: {
                this.items = new ArrayList();
                // Body layout: a 2-byte serial, a 4-byte record count, then that many 28-byte
                // records.
                this.serial = DeviceFeatures.readUInt16(startIndex, dataBuf);
                int cursor = startIndex + 2;
                long size = DeviceFeatures.readUInt32(cursor, dataBuf);
                cursor += 4;
                // The count is used only if the whole record block fits in dataBuf. For example, a
                // count of 3 with the cursor at 6 needs at least 90 bytes. A zero count or a short
                // buffer leaves the list empty.
                if (size > 0 && dataBuf.length >= ((28 * size) + cursor)) {
                    for (int i = 0; i < size; i++) {
                        ((List) this.items).add(new LocationItem(dataBuf, cursor));
                        cursor += 28;
                    }
                }
                return;
            }
            default:
                // The serial has the same 2 bytes as in the list layout, and the report starts
                // right after it.
                this.serial = DeviceFeatures.bytesToUInt16(dataBuf[startIndex], dataBuf[startIndex + 1]);
                this.items = new LocationReport(dataBuf, startIndex + 2);
                return;
        }
    }

    public final byte[] toBytes() {
        switch (this.mode) {
            case 0: {
                List array = (List) this.items;
                // The buffer is 6 header bytes plus 28 per item, so two items give 62 bytes.
                byte[] data = new byte[(28 * array.size()) + 2 + 4];
                DeviceFeatures.writeUInt16(this.serial, data, 0);
                DeviceFeatures.writeUInt32((long) array.size(), data, 2);
                int cursor = 6;
                Iterator it = array.iterator();
                while (it.hasNext()) {
                    byte[] itemBytes = ((LocationItem) it.next()).toBytes();
                    // Exactly 28 bytes are copied per item, the same stride that parse reads.
                    System.arraycopy(itemBytes, 0, data, cursor, 28);
                    cursor += 28;
                }
                return data;
            }
            default: {
                MyBytesList list = new MyBytesList();
                byte[] serialBytes = new byte[2];
                DeviceFeatures.writeUInt16(this.serial, serialBytes, 0);
                list.addRange(serialBytes);
                list.addRange(((LocationReport) this.items).encode());
                return list.toBytes();
            }
        }
    }
}
