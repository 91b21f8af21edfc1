/*
 * Drives InAppMuxer end to end, then checks the written file by hand with no MP4 parser. readAll
 * loads the whole file, readUInt reads big-endian 32-bit fields and indexOf finds a box by its
 * four-letter type. The non-fragmented test walks the top-level boxes and compares the stsz sizes
 * and the bytes at the stco or co64 offsets with sample(i). It also pulls the XMP packet back out
 * of the uuid box. The fragmented test only checks that moov and moof boxes appear.
 */
package com.elreto.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.container.XmpData;
import androidx.media3.transformer.InAppMuxer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recorders' MP4 writing (InAppMuxer, as SegmentWriter and DipStream2Mp4 call it): a few
 * samples and the XMP metadata are written and read back from the file's boxes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Mp4WritingTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the fixed
     * file names never meet a file left by an earlier run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the deterministic payload for one index: its length is 40 + 7 * index and byte i is
     * index * 31 + i cast to a byte, so sample(3) is 61 bytes starting 93, 94, 95. The writing and
     * the checking side both call it, so the expected bytes are never stored.
     */
    private static byte[] sample(int index) {
        byte[] data = new byte[40 + index * 7];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (index * 31 + i);
        }
        return data;
    }

    @Test
    public void samplesAndMetadataAreReadBackFromTheFile() throws Exception {
        File file = new File(folder.getRoot(), "T1000.mp4");
        // Fragmented output is off, so the file carries one moov with the stsz and stco tables
        // that the checks below read.
        InAppMuxer muxer = new InAppMuxer.Factory.Builder()
                .setFragmentedMp4Enabled(false)
                .build()
                .create(file.getPath());
        // AAC-LC, 8 kHz, mono, the same default config DipStream2Mp4 injects.
        Format format = new Format.Builder()
                .setSampleMimeType(MimeTypes.AUDIO_AAC)
                .setSampleRate(8000)
                .setChannelCount(1)
                .setInitializationData(Collections.singletonList(new byte[]{0x15, (byte) 0x88}))
                .build();
        int track = muxer.addTrack(format);
        int count = 8;
        // Timestamps step by 128 000 µs, the length of a 1024-sample AAC frame at 8 kHz, and every
        // sample is flagged as a key frame.
        for (int i = 0; i < count; i++) {
            // Each sample goes through a direct buffer that is filled and flipped, so its position
            // is 0 and its limit is the sample length.
            ByteBuffer buffer = ByteBuffer.allocateDirect(sample(i).length);
            buffer.put(sample(i)).flip();
            muxer.writeSampleData(track, buffer, i * 128_000L, C.BUFFER_FLAG_KEY_FRAME);
        }
        byte[] xmp = "<x:xmpmeta>dashcam</x:xmpmeta>".getBytes(StandardCharsets.UTF_8);
        // The XMP is added after the samples and before release, and the uuid search further down
        // must find exactly this packet.
        muxer.addMetadata(new Metadata(new XmpData(xmp)));
        // The file is read only after release, which finishes writing it.
        muxer.release(false);

        byte[] bytes = readAll(file);
        List<String> top = new ArrayList<>();
        // Walks the top-level boxes by their size fields. Each size counts its own header, so
        // adding it lands on the next box, and a size below 8 fails the assertion instead of
        // looping forever.
        for (int pos = 0; pos < bytes.length; ) {
            long size = readUInt(bytes, pos);
            if (size == 1) {
                // 64-bit size after the type
                size = (readUInt(bytes, pos + 8) << 32) | readUInt(bytes, pos + 12);
            }
            top.add(new String(bytes, pos + 4, 4, StandardCharsets.US_ASCII));
            assertTrue(size >= 8);
            pos += (int) size;
        }
        assertEquals("ftyp", top.get(0));
        assertTrue(top.toString(), top.contains("moov"));
        assertTrue(top.toString(), top.contains("mdat"));

        // stsz: size, type, version/flags, fixed size (0 = per sample), count, then each size.
        int stsz = indexOf(bytes, "stsz");
        assertTrue(stsz > 0);
        // A fixed size of 0 means the table lists one size per sample: 40, 47 and so on up to 89
        // bytes for the eight samples.
        assertEquals(0, readUInt(bytes, stsz + 12));
        assertEquals(count, readUInt(bytes, stsz + 16));
        for (int i = 0; i < count; i++) {
            assertEquals(sample(i).length, readUInt(bytes, stsz + 20 + i * 4));
        }
        // stco (or co64 for 64-bit offsets) gives where each chunk starts; the samples follow one
        // another from there (here one chunk per sample, or one chunk for all).
        int co64 = indexOf(bytes, "co64");
        int stco = co64 >= 0 ? co64 : indexOf(bytes, "stco");
        assertTrue(stco > 0);
        // The entry count sits at offset 12 and the entries start at offset 16, 4 bytes each in
        // stco and 8 in co64.
        int chunks = (int) readUInt(bytes, stco + 12);
        assertTrue(chunks == 1 || chunks == count);
        // For the first `chunks` samples, offset is taken from the table. After that it only
        // advances by the previous sample's length, so with one chunk, sample 1 is expected at the
        // chunk start plus 40.
        int offset = 0;
        for (int i = 0; i < count; i++) {
            if (i < chunks) {
                int at = stco + 16 + i * (co64 >= 0 ? 8 : 4);
                offset = co64 >= 0 ? (int) ((readUInt(bytes, at) << 32) | readUInt(bytes, at + 4)) : (int) readUInt(bytes, at);
            }
            byte[] expected = sample(i);
            byte[] actual = new byte[expected.length];
            System.arraycopy(bytes, offset, actual, 0, actual.length);
            assertArrayEquals("sample " + i, expected, actual);
            offset += expected.length;
        }

        // The XMP travels in a top-level uuid box (16-byte extended type, then the packet), where
        // Mp4BoxReader.readUuidBox looks for it.
        int pos = 0;
        byte[] read = null;
        while (pos < bytes.length) {
            long size = readUInt(bytes, pos);
            int header = 8;
            if (size == 1) {
                size = (readUInt(bytes, pos + 8) << 32) | readUInt(bytes, pos + 12);
                header = 16;
            }
            if ("uuid".equals(new String(bytes, pos + 4, 4, StandardCharsets.US_ASCII))) {
                // The body starts after the 8- or 16-byte header and the 16-byte extended type,
                // and the rest of the box, pos + size - body bytes, is the packet.
                int body = pos + header + 16;
                read = new byte[(int) (pos + size - body)];
                System.arraycopy(bytes, body, read, 0, read.length);
                break;
            }
            pos += (int) size;
        }
        assertNotNull(read);
        assertArrayEquals(xmp, read);
    }

    @Test
    public void fragmentedOutputStartsWithMovieHeaderAndFragments() throws Exception {
        File file = new File(folder.getRoot(), "T2000.mp4");
        InAppMuxer muxer = new InAppMuxer.Factory.Builder()
                .setFragmentedMp4Enabled(true)
                .build()
                .create(file.getPath());
        int track = muxer.addTrack(new Format.Builder()
                .setSampleMimeType(MimeTypes.AUDIO_AAC)
                .setSampleRate(8000)
                .setChannelCount(1)
                .setInitializationData(Collections.singletonList(new byte[]{0x15, (byte) 0x88}))
                .build());
        // Here the samples go in as wrapped heap arrays rather than direct buffers.
        for (int i = 0; i < 4; i++) {
            ByteBuffer buffer = ByteBuffer.wrap(sample(i));
            muxer.writeSampleData(track, buffer, i * 128_000L, C.BUFFER_FLAG_KEY_FRAME);
        }
        muxer.release(false);
        byte[] bytes = readAll(file);
        // Both checks need a match past offset 0, which also rules out the -1 that indexOf returns
        // when nothing is found.
        assertTrue(indexOf(bytes, "moov") > 0);
        assertTrue(indexOf(bytes, "moof") > 0);
    }

    private static byte[] readAll(File file) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Loads the whole file at once; the length is cast to int, which holds for the small
            // files written here.
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            return bytes;
        }
    }

    private static long readUInt(byte[] b, int pos) {
        // Reads an unsigned big-endian 32-bit value. Masking with 0xffL keeps a byte such as 0x80
        // from sign-extending, so the result lies in 0 to 2^32 - 1.
        return ((b[pos] & 0xffL) << 24) | ((b[pos + 1] & 0xffL) << 16) | ((b[pos + 2] & 0xffL) << 8) | (b[pos + 3] & 0xffL);
    }

    /** Where the box of this type starts (its size field), or -1. */
    private static int indexOf(byte[] bytes, String type) {
        // Scans every offset from 4 and returns the first match anywhere in the file, not only at
        // a box boundary. It subtracts 4 so the result points at the size field.
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        outer:
        for (int i = 4; i + 4 <= bytes.length; i++) {
            for (int j = 0; j < 4; j++) {
                if (bytes[i + j] != t[j]) continue outer;
            }
            return i - 4;
        }
        return -1;
    }
}
