package com.elreto.diplus.host.persistent;

import app.battery.CurveSample;
import app.battery.SampleCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The charge curve files of one session: committed chunks are appended to "<session>.open" as
 * length-prefixed records (sealed to ".cdiag" when the session ends), and the samples not yet
 * committed are kept in a tail file so a restart can pick them up again.
 */
public final class ChargeCurveSpool {
    public final File directory;
    public final File runtimeRoot;
    public final ArrayList<CurveSample> pending = new ArrayList<>();
    public long sessionId;
    public long sourceGeneration;
    public int nextChunkIndex;
    public long firstWallMs;
    public long lastWallMs;
    public long committedPoints;
    public int chunkCount;
    public long logicalBytes;
    public boolean sealed;

    public ChargeCurveSpool(File dataDir, File runtimeRoot) {
        this.directory = new File(dataDir, "charge_curve");
        this.runtimeRoot = runtimeRoot;
    }

    public final File curveFile(long sessionId, String suffix) {
        return new File(directory, sessionId + suffix);
    }

    public final File tailFile() {
        return new File(runtimeRoot, "charge_curve.tail");
    }

    /**
     * Appends the pending samples as the next chunk of the open file and clears them; the tail
     * file is dropped once they are on disk. A failed write keeps them pending.
     */
    public final void commitPending() {
        if (sessionId <= 0L || sealed || pending.isEmpty()) {
            return;
        }
        byte[] bytes = encodePending();
        directory.mkdirs();
        File open = curveFile(sessionId, ".open");
        long validBytes = open.length();
        try (FileOutputStream out = new FileOutputStream(open, true)) {
            ByteArrayOutputStream record = new ByteArrayOutputStream(bytes.length + 4);
            DataOutputStream data = new DataOutputStream(record);
            data.writeInt(bytes.length);
            data.write(bytes);
            out.write(record.toByteArray());
            out.getFD().sync();
        } catch (IOException e) {
            // A record written only in part is cut off, so the next commit does not follow it.
            try (RandomAccessFile file = new RandomAccessFile(open, "rw")) {
                file.setLength(validBytes);
            } catch (IOException ignored) {
            }
            return;
        }
        committedPoints += pending.size();
        logicalBytes += bytes.length;
        nextChunkIndex++;
        chunkCount = Math.max(chunkCount, nextChunkIndex);
        pending.clear();
        tailFile().delete();
    }

    /** Writes the pending samples, as the chunk they will be committed as, to the tail file. */
    public final void writeTail() {
        File tail = tailFile();
        if (sessionId <= 0L || sealed || pending.isEmpty()) {
            tail.delete();
            return;
        }
        File parent = tail.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(tail.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(encodePending());
            out.getFD().sync();
        } catch (IOException e) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(tail)) {
            temp.delete();
        }
    }

    public final byte[] encodePending() {
        return SampleCodec.encode(new SampleCodec.Chunk(sessionId, nextChunkIndex, sourceGeneration,
                new ArrayList<>(pending)));
    }

    /**
     * Hands each sample of a session with from <= wall time <= to to the sink, in order: the
     * closed ".cdiag" file if there is one, else the ".open" file, then the pending samples of the
     * running session. Returns true (partial) when a record could not be read.
     */
    public final boolean scan(long session, long from, long to, Consumer<? super CurveSample> sink) {
        File source = curveFile(session, ".cdiag");
        if (!source.isFile()) {
            source = curveFile(session, ".open");
        }
        boolean partial = false;
        if (source.isFile()) {
            try (DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(source)))) {
                while (true) {
                    int length;
                    try {
                        length = stream.readInt();
                    } catch (EOFException e) {
                        break;
                    }
                    if (length <= 0 || length > 4194304) {
                        partial = true;
                        break;
                    }
                    byte[] bytes = new byte[length];
                    stream.readFully(bytes);
                    SampleCodec.Chunk chunk = SampleCodec.decode(bytes);
                    if (chunk.sessionId != session) {
                        partial = true;
                        break;
                    }
                    for (CurveSample sample : chunk.samples) {
                        if (sample.wallMs >= from && sample.wallMs <= to) {
                            sink.accept(sample);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                partial = true;
            }
        }
        if (session == sessionId && !sealed) {
            for (CurveSample sample : pending) {
                if (sample.wallMs >= from && sample.wallMs <= to) {
                    sink.accept(sample);
                }
            }
        }
        return partial;
    }

    public static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0L, file.length()));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
