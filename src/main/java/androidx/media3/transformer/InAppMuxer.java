package androidx.media3.transformer;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.muxer.BufferInfo;
import androidx.media3.muxer.FragmentedMp4Muxer;
import androidx.media3.muxer.Mp4Muxer;
import androidx.media3.muxer.MuxerUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The app's MP4 muxer calls ({@code InAppMuxer.Factory.Builder}, {@code create}, {@code release})
 * served by media3 1.11.1's {@link Mp4Muxer} (or {@link FragmentedMp4Muxer}).
 */
public final class InAppMuxer implements Muxer {

    public static final class Factory {
        public final boolean fragmentedMp4Enabled;

        public Factory(boolean fragmentedMp4Enabled) {
            this.fragmentedMp4Enabled = fragmentedMp4Enabled;
        }

        public static final class Builder {
            public boolean fragmentedMp4Enabled;

            public Builder setFragmentedMp4Enabled(boolean enabled) {
                this.fragmentedMp4Enabled = enabled;
                return this;
            }

            public Factory build() {
                return new Factory(fragmentedMp4Enabled);
            }
        }

        public InAppMuxer create(String path) throws MuxerException {
            FileOutputStream out;
            try {
                out = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                throw new MuxerException("Error creating file output stream", e);
            }
            return create(out);
        }

        public InAppMuxer create(FileOutputStream out) {
            androidx.media3.muxer.Muxer muxer = fragmentedMp4Enabled
                    ? new FragmentedMp4Muxer.Builder(out).build()
                    : new Mp4Muxer.Builder(out).build();
            return new InAppMuxer(muxer, out);
        }
    }

    public final androidx.media3.muxer.Muxer muxer;
    public final FileOutputStream output;

    public InAppMuxer(androidx.media3.muxer.Muxer muxer, FileOutputStream output) {
        this.muxer = muxer;
        this.output = output;
    }

    @Override
    public int addTrack(Format format) throws MuxerException {
        try {
            return muxer.addTrack(format);
        } catch (androidx.media3.muxer.MuxerException e) {
            throw new MuxerException("Failed to add track", e);
        }
    }

    @Override
    public void writeSampleData(int trackIndex, ByteBuffer data, long presentationTimeUs, int flags) throws MuxerException {
        // A codec-config sample is the track format's csd; the MP4 muxer takes no sample of it.
        if ((flags & android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) return;
        try {
            muxer.writeSampleData(trackIndex, data, new BufferInfo(presentationTimeUs, data.remaining(), flags));
        } catch (androidx.media3.muxer.MuxerException e) {
            throw new MuxerException("Failed to write sample for presentationTimeUs=" + presentationTimeUs, e);
        }
    }

    /** Entries the MP4 muxer cannot write are skipped. */
    @Override
    public void addMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (MuxerUtil.isMetadataSupported(entry)) {
                muxer.addMetadataEntry(entry);
            }
        }
    }

    @Override
    public void release(boolean forCancellation) throws MuxerException {
        try {
            muxer.close();
        } catch (androidx.media3.muxer.MuxerException e) {
            throw new MuxerException("Failed to release the muxer", e);
        } finally {
            try {
                output.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
