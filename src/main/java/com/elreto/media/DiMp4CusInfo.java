/*
 * Stores per-recording metadata for an MP4 in an Android Parcel and reads it back from a uuid box
 * in the file. Each Item pairs a millisecond time with an array of DetectorResult objects. The
 * whole object is written to a Parcel as a marker, a timestamp and a raw payload, then the item
 * list, then a block of big-endian shorts. The constructor reads those sections in the same order.
 * fromPath and fromFileDescriptor find the box bytes with Mp4BoxReader, and fromPayload
 * unmarshalls them through CREATOR.
 */
package com.elreto.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.so.ai.DetectorResult;
import com.elreto.diplus.ui.setting.CommandDispatcher;

import app.externalaudio.TaskDispatcher;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DiMp4CusInfo implements Parcelable {

    /**
     * Stays -1 when a parcel lacks the -238 marker, because only the marked branch of the reading
     * constructor assigns it.
     */
    public long timestamp = -1;
    public byte[] payload;

    public static class Item implements Parcelable {
        @SerializedName("timeMS")
        public long timeMs;

        @SerializedName("results")
        public DetectorResult[] results;

        public Item(final long timeMs, final DetectorResult[] results) {
            this.results = results;
            this.timeMs = timeMs;
        }

        /**
         * Fields must be read in the order writeToParcel writes them: the time, then the count,
         * then each result through DetectorResult.CREATOR.
         */
        public Item(final Parcel in) {
            this.timeMs = in.readLong();
            int count = in.readInt();
            if (count < 0) {
                this.results = null;
            } else {
                // Each result takes at least one byte, so a count larger than the unread bytes is
                // rejected before the array is allocated.
                checkLength(in, count, 1);
                this.results = DetectorResult.CREATOR.newArray(count);
                for (int i = 0; i < count; i++) {
                    this.results[i] = DetectorResult.CREATOR.createFromParcel(in);
                }
            }
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(final Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(final int size) {
                return new Item[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
            dest.writeLong(this.timeMs);
            // A null results array is written as a negative count, which the reading constructor
            // reads back as null.
            dest.writeInt(this.results == null ? -1 : this.results.length);
            if (this.results != null) {
                for (DetectorResult result : this.results) {
                    result.writeToParcel(dest, flags);
                }
            }
        }
    }

    /**
     * Can be null after reading a parcel whose item count is negative; writeToParcel writes a null
     * list as count 0, so a round trip yields an empty list.
     */
    public final ArrayList<Item> items;

    public DiMp4CusInfo() {
        this.items = new ArrayList<>();
    }

    public DiMp4CusInfo(final Parcel source) {
        int magic = source.readInt();
        // marker written ahead of the timestamp and payload
        if (magic == -238) {
            // Without the marker the int just read is dropped, timestamp stays -1, payload stays
            // null, and parsing goes on with the next int as the item count.
            this.timestamp = source.readLong();
            int payloadLen = checkLength(source, source.readInt(), 1);
            this.payload = new byte[payloadLen];
            if (payloadLen > 0) {
                source.readByteArray(this.payload);
            }
        }
        int itemCount = source.readInt();
        ArrayList<Item> list;
        if (itemCount < 0) {
            list = null;
        } else {
            checkLength(source, itemCount, 1);
            list = new ArrayList<>(itemCount);
            for (int i = 0; i < itemCount; i++) {
                list.add(Item.CREATOR.createFromParcel(source));
            }
        }
        this.items = list;
        // The short block is optional: a parcel that ends after the items, or holds fewer than 6
        // shorts, leaves every short field at 0 and msValues null.
        if (source.dataAvail() > 0) {
            int paramLen = source.readInt();
            // paramLen counts shorts, not bytes; for example 9 means 18 bytes: 6 fixed fields then
            // 3 entries in msValues.
            if (paramLen >= 6) {
                checkLength(source, paramLen, 2);
                byte[] banams = new byte[paramLen * 2];
                source.readByteArray(banams);
                int offset = 0;
                this.motionVector = readShort(banams, offset);
                offset += 2;
                this.motionInfo = readShort(banams, offset);
                offset += 2;
                this.detailGain = readShort(banams, offset);
                offset += 2;
                this.detailGainMax = readShort(banams, offset);
                offset += 2;
                this.moodGain = readShort(banams, offset);
                offset += 2;
                this.moodGainMax = readShort(banams, offset);
                offset += 2;
                int extraLen = paramLen - 6;
                if (extraLen > 0) {
                    this.msValues = new short[extraLen];
                    for (int i = 0; i < extraLen; i++) {
                        this.msValues[i] = readShort(banams, offset);
                        offset += 2;
                    }
                }
            }
        }
    }

    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // Always writes the marker, so a parcel from this method always takes the
        // timestamp-and-payload branch of the reading constructor.
        dest.writeInt(-238);
        dest.writeLong(this.timestamp);
        int payloadLen = this.payload == null ? 0 : this.payload.length;
        dest.writeInt(payloadLen);
        if (payloadLen > 0) {
            dest.writeByteArray(this.payload);
        }
        int itemCount = this.items == null ? 0 : this.items.size();
        dest.writeInt(itemCount);
        for (int i = 0; i < itemCount; i++) {
            this.items.get(i).writeToParcel(dest, flags);
        }

        int len = this.msValues == null ? 0 : this.msValues.length;
        // The count always includes the 6 fixed shorts; with 3 msValues it writes 9 and an 18-byte
        // array, which the reader splits into the same fields.
        dest.writeInt(len + 6);
        if (len + 6 != 0) {
            int offset = 0;
            var bytes = new byte[(len + 6) * 2];
            offset = writeShort(bytes, offset, this.motionVector);
            offset = writeShort(bytes, offset, this.motionInfo);
            offset = writeShort(bytes, offset, this.detailGain);
            offset = writeShort(bytes, offset, this.detailGainMax);
            offset = writeShort(bytes, offset, this.moodGain);
            offset = writeShort(bytes, offset, this.moodGainMax);
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    offset = writeShort(bytes, offset, this.msValues[i]);
                }
            }
            dest.writeByteArray(bytes);
        }
    }

    /**
     * Writes big-endian and returns the next offset; value 0x1234 puts 0x12 then 0x34 at offset
     * and offset + 1 and returns offset + 2.
     */
    public static int writeShort(final byte[] bytes, int offset, final short value) {
        bytes[offset++] = (byte) (value >> 8);
        bytes[offset++] = (byte) value;
        return offset;
    }

    /**
     * Bounds a declared count by the unread bytes; with 15 bytes left and unitSize 2 the limit is
     * 7, so length 10 throws BadParcelableException.
     */
    private static int checkLength(final Parcel source, final int length, final int unitSize) {
        if (length > source.dataAvail() / unitSize) {
            throw new BadParcelableException("Length " + length + " exceeds available parcel data");
        }
        return length;
    }

    /**
     * Inverse of writeShort: bytes 0xFF, 0xFE give 0xFFFE, which the cast turns into -2.
     */
    public static short readShort(byte[] bytes, final int offset) {
        int val = (bytes[0 + offset] & 0xFF) << 8 | (bytes[1 + offset] & 0xFF);
        return (short) val;
    }


    /**
     * Reads through a dup of the descriptor, so closing the stream closes only the duplicate and
     * the caller's descriptor stays open.
     */
    public static DiMp4CusInfo fromFileDescriptor(final FileDescriptor fileDescriptor) throws IOException {
        Mp4BoxReader.Payload payload = null;
        try (var autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.dup(fileDescriptor)); FileChannel channel = autoCloseInputStream.getChannel()) {
            payload = Mp4BoxReader.readUuidBox(channel);
        }
        return fromPayload(payload);
    }

    public static DiMp4CusInfo fromPath(final String filePath) throws IOException {
        Mp4BoxReader.Payload payload = null;
        try (FileInputStream inputStream = new FileInputStream(filePath); FileChannel channel = inputStream.getChannel()) {
            payload = Mp4BoxReader.readUuidBox(channel);
        }
        return fromPayload(payload);
    }

    /**
     * Returns null when no box was found; otherwise copies the box bytes into a temporary Parcel
     * and parses them with CREATOR.
     */
    public static DiMp4CusInfo fromPayload(final Mp4BoxReader.Payload payload) {
        DiMp4CusInfo info = null;
        if (payload != null) {
            int capacity = payload.data.capacity();
            byte[] bytes = new byte[capacity];
            // Reads capacity bytes from the buffer's current position, so the buffer must be at
            // position 0 with its whole capacity remaining, or get throws
            // BufferUnderflowException.
            payload.data.get(bytes);
            Parcel obtain = Parcel.obtain();
            try {
                obtain.unmarshall(bytes, 0, capacity);
                // unmarshall leaves the position at the end of the data, so it is rewound before
                // parsing.
                obtain.setDataPosition(0);
                info = CREATOR.createFromParcel(obtain);
            } finally {
                // Runs even when parsing throws, so the obtained Parcel always goes back to the
                // pool.
                obtain.recycle();
            }
        }
        return info;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The SerializedName values are the Gson keys used for these fields.
     */
    @SerializedName("mv")
    public short motionVector;

    @SerializedName("mi")
    public short motionInfo;

    @SerializedName("ms")
    public short[] msValues;

    @SerializedName("dg")
    public short detailGain;

    /**
     * Gson keys are case-sensitive, so "dG" and "dg" name two separate fields.
     */
    @SerializedName("dG")
    public short detailGainMax;

    @SerializedName("mg")
    public short moodGain;

    @SerializedName("mG")
    public short moodGainMax;

    public interface RetrieverCallback {
        void configure(final MediaMetadataRetriever retriever);
    }

    /**
     * refer is handed to the dispatched command, which can set its single slot; if the slot is set
     * afterwards, it goes to a second quiet task even when the first call falls back to a null
     * bitmap.
     */
    public static Bitmap captureFrame(final RetrieverCallback callback) {
        MediaMetadataRetriever[] refer = new MediaMetadataRetriever[]{null};
        var bitmap = SafeRunner.callOrDefault(new CommandDispatcher(18, refer, callback), (Bitmap) null);
        if (refer[0] != null) {
            SafeRunner.runQuietly(new TaskDispatcher(refer[0], 29));
        }

        return bitmap;
    }


    public static final Creator<DiMp4CusInfo> CREATOR = new Creator<DiMp4CusInfo>() {
        @Override
        public DiMp4CusInfo createFromParcel(final Parcel in) {
            return new DiMp4CusInfo(in);
        }

        @Override
        public DiMp4CusInfo[] newArray(final int size) {
            return new DiMp4CusInfo[size];
        }
    };
}
