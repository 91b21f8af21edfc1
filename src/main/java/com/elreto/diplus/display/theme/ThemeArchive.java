/*
 * Parses, edits and rewrites a little-endian theme container. The container holds a magic and
 * version, a length-prefixed theme name, a table of zero-terminated paths, then one 24-byte row
 * per entry, followed by 4-byte-aligned entry data. Each row gives name index, type, offset, size,
 * mode and original size. The constructor validates the whole layout and records a SHA-256 hex
 * digest of the input. Callers then read entries through openReader or getResource, replace entry
 * bytes with putOverride, and call writeTo to emit a new file with recomputed offsets. Every read
 * goes through the bounds-checked ThemeReader, and every format error surfaces as the exception
 * from invalidThemeError.
 */
package com.elreto.diplus.display.theme;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

public final class ThemeArchive {
    /**
     * Compared against the first int of the input and written first by writeTo, in the same
     * little-endian order both ways.
     */
    private static final int MAGIC = 0x46425A4B;
    private static final int VERSION = 3;
    /**
     * Caps the accepted input length, the total length writeTo will lay out, and what readStream
     * will collect.
     */
    private static final int MAX_THEME_BYTES = 32 * 1024 * 1024;

    /** Resource kinds of a theme file's attachments (ThemeFile.ThemeResource.kind). */
    public static final int TYPE_BITMAP = 1;
    public static final int TYPE_TEXTURE = 2;
    public static final int TYPE_BRUSH = 3;
    /** Font packs and font reference tables share one kind. */
    public static final int TYPE_FONT = 4;
    /**
     * Alias of TYPE_FONT, so a test against either constant matches the same entries.
     */
    public static final int TYPE_FONT_GROUP = TYPE_FONT;

    /**
     * The copy constructor shares this array rather than copying it, and entries without an
     * override are written straight from it.
     */
    public final byte[] data;
    public final String themeName;
    public final String digest;
    /**
     * Iteration order is file order, and writeTo relies on it to number paths so the rewritten
     * name table and entry rows stay aligned.
     */
    public final LinkedHashMap<String, ThemeEntry> entries = new LinkedHashMap<>();
    /**
     * Holds replacement bytes only for paths accepted by putOverride; they take priority over the
     * stored span in openReader and writeTo.
     */
    public final LinkedHashMap<String, byte[]> overrides = new LinkedHashMap<>();

    public ThemeArchive(byte[] source) {
        // Checked first so oversized input is rejected before any parsing or hashing.
        if (source.length > MAX_THEME_BYTES) throw invalidThemeError();
        data = source;
        ThemeReader reader = new ThemeReader(source);
        if (reader.readInt() != MAGIC || reader.readInt() != VERSION) {
            throw invalidThemeError();
        }
        themeName = reader.readPrefixedString();
        // A unit of 1 bounds the name count by the remaining bytes, since each name needs at least
        // its zero terminator.
        int count = reader.readCount(1);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(reader.readString());
        // The second count must equal the number of names and also fit that many 24-byte rows in
        // what remains.
        if (reader.readCount(Integer.BYTES * 6) != names.size()) throw invalidThemeError();
        // Entry data may only start after the entry table
        int expectedOffset = reader.position() + count * Integer.BYTES * 6;
        for (int i = 0; i < count; i++) {
            int nameIndex = reader.readInt();
            int type = reader.readInt();
            int offset = reader.readInt();
            int size = reader.readInt();
            int mode = reader.readInt();
            int originalSize = reader.readInt();
            // The comparison offset > length - size is the overflow-free form of offset + size >
            // length, so a size-0 entry may sit exactly at the end.
            if (nameIndex < 0 || nameIndex >= names.size() || offset < expectedOffset ||
                    (offset & 3) != 0 || size < 0 || offset > source.length - size) {
                throw invalidThemeError();
            }
            String path = names.get(nameIndex);
            // A path named by two rows would silently replace the first entry, so any duplicate is
            // rejected.
            ThemeEntry previous = entries.put(path, new ThemeEntry(path, type, offset, size, mode, originalSize));
            if (previous != null) throw invalidThemeError();
        }
        // Reject overlapping entry data
        ArrayList<ThemeEntry> ordered = new ArrayList<>(entries.values());
        // After sorting, each entry must start at or past the previous one's end; an entry at 88
        // of size 10 followed by one at 96 fails because 96 < 98.
        ordered.sort(Comparator.comparingInt(entry -> entry.offset));
        for (ThemeEntry entry : ordered) {
            if (entry.offset < expectedOffset) throw invalidThemeError();
            expectedOffset = entry.offset + entry.size;
        }
        try {
            // The digest is lowercase hex of the whole input; the masks undo sign extension, so
            // byte 0xAB becomes 'a' then 'b', giving 64 characters.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(source);
            StringBuilder formatted = new StringBuilder(64);
            for (byte value : hash) {
                formatted.append(Character.forDigit((value >>> 4) & 0xf, 16));
                formatted.append(Character.forDigit(value & 0xf, 16));
            }
            digest = formatted.toString();
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Creates new maps, so overrides added to the copy leave the source's maps unchanged, while
     * the data array and override arrays stay shared.
     */
    public ThemeArchive(ThemeArchive source) {
        data = source.data;
        themeName = source.themeName;
        digest = source.digest;
        entries.putAll(source.entries);
        overrides.putAll(source.overrides);
    }

    public final byte[] getResource(String path) {
        ThemeReader reader = openReader(path);
        // A fresh reader is positioned at 0, so the remaining bytes are the whole entry or
        // override.
        return reader.readBytes(reader.buffer.remaining());
    }

    public final ThemeReader openReader(String path) {
        ThemeEntry entry = entries.get(path);
        // Only mode 0 entries can be read; an unknown path or any other mode is rejected.
        if (entry == null || entry.mode != 0) throw invalidThemeError();
        byte[] override = overrides.get(path);
        return override == null
                ? new ThemeReader(data, entry.offset, entry.size)
                : new ThemeReader(override);
    }

    public final void putOverride(String path, byte[] content) {
        ThemeEntry entry = entries.get(path);
        // Overrides obey the same mode 0 rule; content is stored by reference, unchecked, and
        // replaces the whole entry.
        if (!entries.containsKey(path) || entry.mode != 0) {
            throw invalidThemeError();
        }
        overrides.put(path, content);
    }

    public final void writeTo(ByteArrayOutputStream output) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        writeInt(header, MAGIC);
        writeInt(header, VERSION);
        writeString(header, themeName);
        writeInt(header, entries.size());
        for (ThemeEntry entry : entries.values()) {
            byte[] path = entry.path.getBytes(StandardCharsets.UTF_8);
            header.write(path, 0, path.length);
            header.write(0);
        }
        writeInt(header, entries.size());
        // The first pass lays out offsets without writing data; the data region begins after the
        // header and entries.size() rows of 24 bytes.
        int position = header.size() + entries.size() * Integer.BYTES * 6;
        int pathIndex = 0;
        for (ThemeEntry entry : entries.values()) {
            // Entry data is aligned to 4 bytes
            position = (position + 3) & ~3;
            int size = overrides.containsKey(entry.path) ? overrides.get(entry.path).length : entry.size;
            writeInt(table, pathIndex++);
            writeInt(table, entry.type);
            writeInt(table, position);
            writeInt(table, size);
            writeInt(table, entry.mode);
            // An overridden entry reports its new length as its original size too.
            writeInt(table, overrides.containsKey(entry.path) ? size : entry.originalSize);
            position += size;
        }
        // Checked before anything reaches output, so an oversized result leaves output untouched.
        if (position > MAX_THEME_BYTES) throw invalidThemeError();
        header.writeTo(output);
        table.writeTo(output);
        int written = header.size() + table.size();
        for (ThemeEntry entry : entries.values()) {
            // The second pass pads exactly as the first computed, so each entry lands at the
            // offset written in its row.
            while ((written & 3) != 0) {
                output.write(0);
                written++;
            }
            byte[] replacement = overrides.get(entry.path);
            if (replacement != null) {
                output.write(replacement, 0, replacement.length);
                written += replacement.length;
            } else {
                output.write(data, entry.offset, entry.size);
                written += entry.size;
            }
        }
    }

    public static byte[] readStream(InputStream input) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        int length;
        while ((length = input.read(buffer)) != -1) {
            // Written as size > max - length to avoid int overflow; the read that would push the
            // total past 32 MiB throws instead.
            if (result.size() > MAX_THEME_BYTES - length) throw new IOException("主题文件超过32 MiB");
            result.write(buffer, 0, length);
        }
        return result.toByteArray();
    }

    public static IllegalArgumentException invalidThemeError() {
        return new IllegalArgumentException("不支持或损坏的主题资源");
    }

    public static void writeString(ByteArrayOutputStream output, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The prefix counts UTF-8 bytes, not characters, matching what readPrefixedString
        // consumes.
        writeInt(output, bytes.length);
        output.write(bytes, 0, bytes.length);
    }

    public static void writeInt(ByteArrayOutputStream output, int value) {
        // Stores the lowest byte first, since write(int) keeps only the low 8 bits; 0x01020304
        // becomes 04 03 02 01.
        output.write(value);
        output.write(value >>> 8);
        output.write(value >>> 16);
        output.write(value >>> 24);
    }

    /**
     * One row of the entry table; offset and size refer to the original data array, and
     * putOverride does not change them.
     */
    public static final class ThemeEntry {
        public final String path;
        public final int type;
        public final int offset;
        public final int size;
        public final int mode;
        public final int originalSize;

        public ThemeEntry(String path, int type, int offset, int size, int mode, int originalSize) {
            this.path = path;
            this.type = type;
            this.offset = offset;
            this.size = size;
            this.mode = mode;
            this.originalSize = originalSize;
        }
    }

    /** Bytes that replace the span [index, kind) of a resource when it is spliced. */
    public static final class ThemeBlob {
        public final int index;
        public final int kind;
        public final byte[] payload;

        public ThemeBlob(int index, int kind, byte[] payload) {
            this.index = index;
            this.kind = kind;
            this.payload = payload;
        }
    }

    /**
     * A cursor over a byte range in which every read first calls require, so short or malformed
     * input raises invalidThemeError instead of a buffer exception.
     */
    public static final class ThemeReader {
        public final ByteBuffer buffer;

        public ThemeReader(byte[] data) {
            this(data, 0, data.length);
        }

        public ThemeReader(byte[] data, int offset, int length) {
            // Slicing makes position 0 the start of the range, so position() and limit() are
            // relative to the entry rather than the whole file.
            buffer = ByteBuffer.wrap(data, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
        }

        public final int readInt() {
            require(Integer.BYTES);
            return buffer.getInt();
        }

        public final int readCount(int unitBytes) {
            int count = readInt();
            // Dividing remaining by unitBytes avoids the overflow that count * unitBytes could hit
            // with a large count.
            if (count < 0 || count > buffer.remaining() / unitBytes) throw invalidThemeError();
            return count;
        }

        public final float readFloat() {
            require(Float.BYTES);
            float value = buffer.getFloat();
            // NaN and infinities are rejected so callers only ever see finite values.
            if (!Float.isFinite(value)) throw invalidThemeError();
            return value;
        }

        public final String readPrefixedString() {
            byte[] bytes = readBytes(readInt());
            try {
                return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException error) {
                throw invalidThemeError();
            }
        }

        // Reads a zero-terminated UTF-8 string
        public final String readString() {
            // Scans ahead without moving the cursor; if no zero byte appears before the limit, the
            // string is unterminated and rejected.
            int start = position();
            int end = start;
            while (end < buffer.limit() && buffer.get(end) != 0) end++;
            if (end == buffer.limit()) throw invalidThemeError();
            byte[] bytes = readBytes(end - start);
            String value;
            try {
                // A fresh decoder reports malformed UTF-8 as an exception instead of substituting
                // characters, so bad names are rejected.
                value = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException error) {
                throw invalidThemeError();
            }
            // Consumes the terminator so the next read starts after it.
            skip(1);
            return value;
        }

        public final byte[] readBytes(int length) {
            require(length);
            byte[] result = new byte[length];
            buffer.get(result);
            return result;
        }

        public final int position() {
            return buffer.position();
        }

        public final void skip(int bytes) {
            require(bytes);
            ((Buffer) buffer).position(position() + bytes);
        }

        public final void assertFullyRead() {
            // Lets callers reject trailing bytes once a structure is fully parsed.
            if (buffer.remaining() != 0) throw invalidThemeError();
        }

        public final void require(int bytes) {
            // Negative lengths are rejected too, so readBytes(readInt()) can never allocate a
            // negative-size array.
            if (bytes < 0 || bytes > buffer.remaining()) throw invalidThemeError();
        }
    }
}
