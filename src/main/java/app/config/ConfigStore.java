/*
 * Saves and loads a configuration made of a TordeDexParams float array and an optional LensModel,
 * in a versioned binary format. Writes go through AtomicFile, so a failed write leaves the
 * previous file in place. readConfigFile falls back to default parameters and no lens model when
 * neither the file nor its .bak backup exists.
 */
package app.config;

import android.util.AtomicFile;

import app.tordedex.TordeDexParams;
import app.tordedex.LensModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ConfigStore {
    public static final class ConfigSnapshot {
        public final TordeDexParams matrix;
        public final LensModel curve;

        public ConfigSnapshot(TordeDexParams params, LensModel model) {
            this.matrix = params;
            this.curve = model;
        }
    }

    /**
     * Always writes version 3: the int 3, each parameter float, a boolean for whether a lens model
     * is present, then its doubles if so. Because readConfig reads fixed counts, a round trip
     * needs exactly 27 floats and 57 doubles.
     */
    public static void writeConfig(File targetFile, ConfigSnapshot config) throws IOException {
        AtomicFile atomicFile = new AtomicFile(targetFile);
        FileOutputStream stream = null;
        try {
            stream = atomicFile.startWrite();
            DataOutputStream dos = new DataOutputStream(stream);
            dos.writeInt(3);
            float[] matrixData = config.matrix.params.clone();
            for (float val : matrixData) {
                dos.writeFloat(val);
            }
            LensModel lensModel = config.curve;
            dos.writeBoolean(lensModel != null);
            if (lensModel != null) {
                double[] paramData = lensModel.copyValues();
                for (double val : paramData) {
                    dos.writeDouble(val);
                }
            }
            dos.flush();
            atomicFile.finishWrite(stream);
        } catch (IOException e) {
            // If startWrite itself threw, stream is still null and there is nothing to undo.
            // Otherwise failWrite discards the partial file before the exception is rethrown.
            if (stream != null) {
                atomicFile.failWrite(stream);
            }
            throw e;
        }
    }

    public static ConfigSnapshot readConfig(DataInputStream dis) throws IOException {
        int version = dis.readInt();
        // Versions outside 1 to 3 are rejected before any parameter is read.
        if (version < 1 || version > 3) {
            throw new IOException("\u9e1f\u77b0\u914d\u7f6e\u7248\u672c\u9519\u8bef");
        }
        // Every version starts with exactly 27 floats, whatever the writer emitted.
        float[] params = new float[27];
        for (int idx = 0; idx < params.length; idx++) {
            params[idx] = dis.readFloat();
        }
        // The && order means the flag byte is only read for version 2 and up, so for version 1
        // nothing past the floats is consumed. A false flag leaves lensModel null.
        LensModel lensModel = null;
        // Version 1 has no lens data; version 2 stores 53 values, version 3 stores 57.
        if (version >= 2 && dis.readBoolean()) {
            double[] curveData;
            int entryCount = version == 2 ? 53 : 57;
            curveData = new double[entryCount];
            for (int j = 0; j < curveData.length; j++) {
                curveData[j] = dis.readDouble();
            }
            lensModel = new LensModel(curveData);
        }
        return new ConfigSnapshot(new TordeDexParams(params), lensModel);
    }

    public static ConfigSnapshot readConfigFile(File targetFile) throws IOException {
        AtomicFile atomicFile = new AtomicFile(targetFile);
        // Also checks for the .bak sibling, because AtomicFile.openRead restores from that backup
        // when it exists.
        if (targetFile.exists() || new File(targetFile.getPath() + ".bak").exists()) {
            // try-with-resources closes the stream even when readConfig throws for a bad version
            // or an EOFException on a truncated file.
            try (DataInputStream dis = new DataInputStream(atomicFile.openRead())) {
                return readConfig(dis);
            }
        }
        // With no file and no backup, this returns defaults instead of throwing.
        return new ConfigSnapshot(new TordeDexParams(TordeDexParams.defaultParams()), null);
    }
}
