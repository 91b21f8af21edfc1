/*
 * Reads and writes a location report body: a fixed 28-byte block holding alarm flags, status bits,
 * coordinates, altitude, speed, direction and time, optionally followed by a list of
 * id-length-value attributes. LocationReport.parse builds a LocationInfo, which builds its
 * StatusFlags. When the package is longer than 28 bytes, parse then builds an AttributeList, which
 * creates ExtraByteInfo, ExtraEventInfo or ExtraRecordInfo for ids 17, 18 and 19. Each encode
 * method rebuilds bytes from the public fields, and the outer encode joins the location block and
 * the attributes. The nested classes are inner classes, so they are created through a
 * LocationReport instance.
 */
package app.jt808.message;

import android.text.format.Time;

import app.util.DeviceFeatures;
import com.elreto.jt808.MyBytesList;

import java.io.UnsupportedEncodingException;

public final class LocationReport extends MessageBase {
    public LocationInfo location;
    public AttributeList attributes;

    public LocationReport() {
        super(512);
    }

    public LocationReport(byte[] msg) throws UnsupportedEncodingException {
        super(msg, 2);
    }

    public LocationReport(byte[] msg, int offset) throws UnsupportedEncodingException {
        super(msg, offset, 0);
    }

    /**
     * The first 28 bytes are always the basic location block, and anything past a packageSize of
     * 28 is read as attributes starting right after it.
     */
    @Override
    public final void parse(int offset, int packageSize, byte[] msg)
            throws UnsupportedEncodingException {
        location = new LocationInfo(msg, offset);
        // A packageSize of 28 or less leaves attributes unset, so only the location block counts
        // toward size.
        if (packageSize > 28) {
            this.attributes = new AttributeList(msg, offset + 28);
        }

        // A part that reports a negative size is measured by encoding it instead.
        int locationSize = (this.location.size >= 0) ? this.location.size : this.location.encode().length;
        // Example: a 28-byte block plus one mileage item (2 header bytes and 4 value bytes) gives
        // a size of 34.
        this.size
                = locationSize
                + ((packageSize > 28)
                ? ((this.attributes.size >= 0) ? this.attributes.size :
                (this.attributes.encode()).length)
                : 0);
    }

    /**
     * Null parts are skipped, so a report without attributes encodes to the 28 location bytes
     * alone.
     */
    public final byte[] encode() {
        MyBytesList list = new MyBytesList();

        if (this.location != null)
            list.addRange(this.location.encode());
        if (this.attributes != null)
            list.addRange(this.attributes.encode());
        return list.toBytes();
    }

    /**
     * Fixed 28-byte layout: alarm flags at 0, status at 4, latitude at 8, longitude at 12,
     * altitude at 16, speed at 18, direction at 20 and a 6-byte time at 22.
     */
    public final class LocationInfo extends MessageBase {

        public long alarmFlag;
        public StatusFlags status;
        public long latitude;
        public long longitude;
        public int altitude;
        public int speed;
        public int direction;
        public Time time;

        /**
         * Leaves status and time null, and encode dereferences both, so they must be assigned
         * before encoding.
         */
        public LocationInfo() {
            super(0);
            this.alarmFlag = 0L;
            this.latitude = 0L;
            this.longitude = 0L;
            this.altitude = 0;
            this.speed = 0;
            this.direction = 0;
        }

        public LocationInfo(byte[] msg, int offset) throws UnsupportedEncodingException {
            super(0);
            this.alarmFlag = 0L;
            this.latitude = 0L;
            this.longitude = 0L;
            this.altitude = 0;
            this.speed = 0;
            this.direction = 0;
            // parse ignores packageSize, so -1 only fills the parameter.
            parse(offset, -1, msg);
        }

        @Override
        public final void parse(int offset, int packageSize, byte[] msg)
                throws UnsupportedEncodingException {
            alarmFlag = DeviceFeatures.toUnsignedInt(msg[offset + 0], msg[offset + 1], msg[offset + 2], msg[offset + 3]);
            status = new StatusFlags(msg, offset + 4);

            // Coordinates arrive as unsigned magnitudes and the hemisphere comes from the status
            // bits, so southern and western positions are held as negative values.
            latitude = (int) DeviceFeatures.toUnsignedInt(msg[offset + 8], msg[offset + 9], msg[offset + 10], msg[offset + 11]);
            if (status.southLatitude)
                latitude = -latitude;
            longitude = (int) DeviceFeatures.toUnsignedInt(msg[offset + 12], msg[offset + 13], msg[offset + 14], msg[offset + 15]);
            if (status.westLongitude)
                longitude = -longitude;
            altitude = DeviceFeatures.toUnsignedShort(msg[offset + 16], msg[offset + 17]);
            speed = DeviceFeatures.toUnsignedShort(msg[offset + 18], msg[offset + 19]);
            direction = DeviceFeatures.toUnsignedShort(msg[offset + 20], msg[offset + 21]);
            // The time bytes run from offset+22 to offset+27, which is why size is fixed at 28.
            time = DeviceFeatures.readTime(offset + 22, msg);
            size = 28;
        }

        public final byte[] encode() {
            byte[] buff = new byte[28];
            DeviceFeatures.writeUnsignedInt(alarmFlag, buff, 0);

            byte[] statuses = status.encode();

            buff[4] = statuses[0];
            buff[5] = statuses[1];
            buff[6] = statuses[2];
            buff[7] = statuses[3];

            // Math.abs drops the sign again, so the hemisphere on the wire comes only from
            // status.southLatitude and status.westLongitude, and callers must keep those flags in
            // step with the coordinate signs.
            DeviceFeatures.writeUnsignedInt(Math.abs(latitude), buff, 8);
            DeviceFeatures.writeUnsignedInt(Math.abs(longitude), buff, 12);

            DeviceFeatures.writeUnsignedShort(altitude, buff, 16);
            DeviceFeatures.writeUnsignedShort(speed, buff, 18);
            DeviceFeatures.writeUnsignedShort(direction, buff, 20);

            // Only the first six converted time bytes are copied, filling positions 22 to 27.
            byte[] time = DeviceFeatures.timeToBytes(this.time);
            buff[22] = time[0];
            buff[23] = time[1];
            buff[24] = time[2];
            buff[25] = time[3];
            buff[26] = time[4];
            buff[27] = time[5];

            return buff;
        }

    }

    /**
     * Decodes a 4-byte status word from its last two bytes only; the bytes at offset and offset+1
     * are ignored on parse and written as zero on encode.
     */
    public final class StatusFlags extends MessageBase {
        public java.lang.Boolean accOn;
        public java.lang.Boolean positioned;
        public java.lang.Boolean southLatitude;
        public java.lang.Boolean westLongitude;
        public java.lang.Boolean running;
        public java.lang.Boolean loadState;
        public java.lang.Boolean latitudeValid;
        public java.lang.Boolean longitudeValid;
        public java.lang.Boolean fuelCut;

        public StatusFlags() {
            super(0);
            this.accOn = Boolean.FALSE;
            this.positioned = Boolean.FALSE;
            this.southLatitude = Boolean.FALSE;
            this.westLongitude = Boolean.FALSE;
            this.running = Boolean.FALSE;
            this.loadState = Boolean.FALSE;
            this.latitudeValid = Boolean.FALSE;
            this.longitudeValid = Boolean.FALSE;
            this.fuelCut = Boolean.FALSE;
        }

        public StatusFlags(byte[] msg, int offset) throws UnsupportedEncodingException {
            super(0);
            this.accOn = Boolean.FALSE;
            this.positioned = Boolean.FALSE;
            this.southLatitude = Boolean.FALSE;
            this.westLongitude = Boolean.FALSE;
            this.running = Boolean.FALSE;
            this.loadState = Boolean.FALSE;
            this.latitudeValid = Boolean.FALSE;
            this.longitudeValid = Boolean.FALSE;
            this.fuelCut = Boolean.FALSE;
            parse(offset, -1, msg);
        }

        @Override
        public final void parse(int offset, int packageSize, byte[] msg) {
            // Byte offset+3 carries bits 0 to 5. Example: 0x05 sets accOn and southLatitude, and
            // because bit 4 is clear, running is true.
            this.accOn = ((msg[offset + 3] & 0x1) == 1);
            this.positioned = ((msg[offset + 3] & 0x2) == 2);
            this.southLatitude = ((msg[offset + 3] & 0x4) == 4);
            this.westLongitude = ((msg[offset + 3] & 0x8) == 8);
            // running, latitudeValid and longitudeValid are inverted: a clear bit means true, and
            // encode writes them back inverted in the same way.
            this.running = ((msg[offset + 3] & 0x10) != 16);
            this.loadState = ((msg[offset + 3] & 0x20) == 32);
            this.latitudeValid = ((msg[offset + 2] & 0x4) != 4);
            this.longitudeValid = ((msg[offset + 2] & 0x8) != 8);
            this.fuelCut = ((msg[offset + 2] & 0x10) == 16);
        }

        public final byte[] encode() {
            // Every flag is unboxed here, so none may be null. The example byte 0x05 round-trips,
            // because running true writes 0 into bit 4.
            byte firstFlags = (byte) ((this.accOn ? 1 : 0) << 0 | (this.positioned ? 1 : 0) << 1 | (this.southLatitude ? 1 : 0) << 2 | (this.westLongitude ? 1 : 0) << 3 | (this.running ? 0 : 1) << 4 | (this.loadState ? 1 : 0) << 5);

            byte secondFlags = (byte) ((this.latitudeValid ? 0 : 1) << 2 | (this.longitudeValid ? 0 : 1) << 3 | (this.fuelCut ? 1 : 0) << 4);

            // The two flag bytes go last, in the positions parse reads them from.
            return new byte[]{0, 0, secondFlags, firstFlags};

        }

    }


    /**
     * A value of -1 in a numeric field, or null in a nested part, marks that attribute as absent,
     * and encode emits only the present ones.
     */
    public final class AttributeList extends MessageBase {

        public long mileage;
        public int fuel;
        public int sensorSpeed;
        public int extraValue4;

        public ExtraByteInfo byteInfo;
        public ExtraEventInfo eventInfo;
        public ExtraRecordInfo recordInfo;

        public AttributeList() {
            super(0);
            this.mileage = -1L;
            this.fuel = -1;
            this.sensorSpeed = -1;
            this.extraValue4 = -1;
        }

        public AttributeList(byte[] msg, int offset) throws UnsupportedEncodingException {
            super(0);
            this.mileage = -1L;
            this.fuel = -1;
            this.sensorSpeed = -1;
            this.extraValue4 = -1;
            parse(offset, -1, msg);
        }

        /**
         * Walks items made of an id byte, a length byte and a value until the end of msg rather
         * than packageSize, so every byte after offset is taken as attributes.
         */
        @Override
        public final void parse(int offset, int packageSize, byte[] msg)
                throws UnsupportedEncodingException {
            extraValue4 = -1;
            int i = offset;
            // each item is: id byte, length byte, value
            while (i < msg.length) {
                // Masking with 0xFF reads the length unsigned, from 0 to 255.
                int j = msg[(i + 1)] & 0xFF;
                switch (msg[(i)]) {
                    case 1:
                        // A known id with an unexpected length stops parsing at once, leaving the
                        // fields and size as they stood after the last good item.
                        if (j != 4) {
                            return;
                        }
                        this.mileage = DeviceFeatures.toUnsignedInt(msg[(i + 2)], msg[(i + 3)], msg[(i + 4)], msg[(i + 5)]);
                        break;
                    case 2:
                        if (j != 2) {
                            return;
                        }
                        this.fuel = DeviceFeatures.toUnsignedShort(msg[(i + 2)], msg[(i + 3)]);
                        break;
                    case 3:
                        if (j != 2) {
                            return;
                        }
                        this.sensorSpeed = DeviceFeatures.toUnsignedShort(msg[(i + 2)], msg[(i + 3)]);
                        break;
                    case 4:
                        if (j != 2) {
                            return;
                        }
                        this.extraValue4 = DeviceFeatures.toUnsignedShort(msg[(i + 2)], msg[(i + 3)]);
                        break;
                    // Id 17 accepts length 1 or 5, the two forms ExtraByteInfo encodes to.
                    case 17:
                        if ((j == 1) || (j == 5)) {
                            this.byteInfo = new ExtraByteInfo(msg, i + 2);
                        } else {
                            return;
                        }
                        break;
                    case 18:
                        if (j != 6) {
                            return;
                        }
                        this.eventInfo = new ExtraEventInfo(msg, i + 2);
                        break;
                    case 19:
                        if (j != 7) {
                            return;
                        }
                        this.recordInfo = new ExtraRecordInfo(msg, i + 2);
                        break;
                    // Unknown ids are skipped by their declared length.
                    default:
                        break;
                }
                // Example: a mileage item has length 4, so i advances by 6 and size grows by 6.
                i += j + 2;
                this.size = (i - offset);
            }
        }

        public final byte[] encode() {
            MyBytesList list = new MyBytesList();

            // Items are written in the fixed id order 1, 2, 3, 4, 17, 18, 19, whatever order they
            // were read in, and a value of 0 counts as present.
            if (mileage > -1L) {
                list.add((byte) 1);
                list.add((byte) 4);
                list.addRange(DeviceFeatures.unsignedIntToBytes(mileage));
            }

            if (fuel > -1) {
                list.add((byte) 2);
                list.add((byte) 2);

                list.addRange(DeviceFeatures.unsignedShortToBytes(fuel));
            }
            if (sensorSpeed > -1) {
                list.add((byte) 3);
                list.add((byte) 2);
                list.addRange(DeviceFeatures.unsignedShortToBytes(sensorSpeed));

            }
            if (extraValue4 > -1) {
                list.add((byte) 4);
                list.add((byte) 2);
                list.addRange(DeviceFeatures.unsignedShortToBytes(extraValue4));
            }

            if (byteInfo != null) {
                list.add((byte) 17);
                byte[] bs = byteInfo.encode();
                // The length byte comes from the encoded bytes: 1 when the status is zero and 5
                // otherwise.
                list.add((byte) bs.length);
                list.addRange(bs);

            }

            // Lengths 6 and 7 are written as constants, equal to the sizes ExtraEventInfo and
            // ExtraRecordInfo always encode to.
            if (eventInfo != null) {
                list.add((byte) 18);
                list.add((byte) 6);
                byte[] bs = eventInfo.encode();
                list.addRange(bs);

            }

            if (recordInfo != null) {
                list.add((byte) 19);
                list.add((byte) 7);
                byte[] bs = recordInfo.encode();
                list.addRange(bs);

            }

            return list.toBytes();
        }

    }

    /**
     * A status byte, followed by a 4-byte detail only when the status is nonzero.
     */
    public final class ExtraByteInfo extends MessageBase {

        public Byte status;
        public long detail;

        public ExtraByteInfo(byte[] msg, int offset) throws UnsupportedEncodingException {
            super(0);
            this.status = Byte.valueOf((byte) 0);
            this.detail = -1L;
            parse(offset, -1, msg);
        }

        @Override
        public final void parse(int offset, int packageSize, byte[] msg) {
            this.status = msg[offset];
            // When the status is zero, detail keeps its -1 from construction and only one byte is
            // read.
            if (msg[offset] != 0) {
                this.detail = DeviceFeatures.toUnsignedInt(msg[(offset + 1)], msg[(offset + 2)], msg[(offset + 3)], msg[(offset + 4)]);
            }
        }

        public final byte[] encode() {
            // Status 0 encodes to 1 byte and any other status to 5.
            byte[] bs = this.status != 0 ? new byte[5] : new byte[1];
            bs[0] = status;
            if (status != 0) {
                DeviceFeatures.writeUnsignedInt(detail, bs, 1);
            }

            return bs;

        }

    }


    /**
     * Six bytes: the event type, a 4-byte event time and a confirmation byte.
     */
    public final class ExtraEventInfo extends MessageBase {

        public Byte eventType;
        public long eventTime;
        public Boolean confirmed;

        public ExtraEventInfo(byte[] msg, int offset) throws UnsupportedEncodingException {
            super(0);
            this.eventType = Byte.valueOf((byte) 0);
            this.eventTime = 0L;
            this.confirmed = Boolean.valueOf(false);
            parse(offset, -1, msg);
        }

        @Override
        public final void parse(int offset, int packageSize, byte[] msg) {
            this.eventType = msg[offset];
            this.eventTime = DeviceFeatures.toUnsignedInt(msg[(offset + 1)], msg[(offset + 2)], msg[(offset + 3)], msg[(offset + 4)]);
            // Only the byte value 1 reads as confirmed, and encode writes 1 or 0.
            this.confirmed = Boolean.valueOf(msg[(offset + 5)] == 1);
        }

        public final byte[] encode() {
            byte[] bs = new byte[6];

            bs[0] = eventType;
            DeviceFeatures.writeUnsignedInt(eventTime, bs, 1);
            bs[5] = (byte) (confirmed ? 1 : 0);
            return bs;

        }
    }

    /**
     * Seven bytes: a 4-byte record id, a 2-byte record type and a validity byte in which only 1
     * means valid.
     */
    public final class ExtraRecordInfo extends MessageBase {

        public long recordId;
        public int recordType;
        public Boolean recordValid;

        public ExtraRecordInfo(byte[] msg, int offset) throws UnsupportedEncodingException {
            super(0);
            this.recordId = 0L;
            this.recordType = 0;
            this.recordValid = Boolean.valueOf(false);
            parse(offset, -1, msg);
        }

        @Override
        public final void parse(int offset, int packageSize, byte[] msg) {
            this.recordId = DeviceFeatures.toUnsignedInt(msg[(offset + 0)], msg[(offset + 1)], msg[(offset + 2)], msg[(offset + 3)]);
            this.recordType = DeviceFeatures.toUnsignedShort(msg[(offset + 4)], msg[(offset + 5)]);
            this.recordValid = Boolean.valueOf(msg[(offset + 6)] == 1);

        }

        public final byte[] encode() {
            byte[] bs = new byte[7];

            DeviceFeatures.writeUnsignedInt(recordId, bs, 0);
            DeviceFeatures.writeUnsignedShort(recordType, bs, 4);
            bs[6] = (byte) (recordValid ? 1 : 0);

            return bs;

        }
    }

}
