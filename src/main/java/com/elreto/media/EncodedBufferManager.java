/*
 * Buffers encoded frames in GOP groups; each GOP records its first frame's timestamp and the
 * largest timestamp seen. flushTo replays the current GOP to a sender, first sending a copy of its
 * config frame stamped with the GOP start time. trimBefore drops whole GOPs from the front of gops
 * and hands every dropped frame to onEvict. Frames are shared by reference, so withPts copies only
 * the BufferInfo.
 */
package com.elreto.media;

import android.media.MediaCodec;

import androidx.camera.core.processing.j_2;
import androidx.media3.transformer.Muxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import app.camera.encoder.FrameConsumer;

public final class EncodedBufferManager {

    public static class GOP extends ArrayList<Frame> {
        public long startPtsU;
        public long endPtsU;
        private Frame configFrame;

        public static Frame getConfigFrame(GOP gop) {
            return gop.configFrame;
        }

        public static void setConfigFrame(GOP gop, Frame configFrame) {
            gop.configFrame = configFrame;
        }

        /**
         * startPtsU comes from the first frame added, and endPtsU starts at 0 and only rises.
         * Frames at 100, 90 and 120 give a start of 100 and an end of 120.
         */
        @Override
        public boolean add(Frame o) {
            if (isEmpty()) {
                startPtsU = o.info.presentationTimeUs;
            }
            if (o.info.presentationTimeUs > endPtsU) {
                endPtsU = o.info.presentationTimeUs;
            }
            return super.add(o);
        }
    }

    public static final class Frame {
        public int trackIndex;
        public MediaCodec.BufferInfo info;
        public ByteBuffer buffer;
        public byte[] codecData;
        public long ptsUs;
        public final AtomicInteger refCount = new AtomicInteger(0);
        public DiMp4CusInfo.Item metadata;
    }

    public final long maxDuration;
    public final ArrayList<GOP> gops;
    public final Consumer<Frame> onEvict;
    public GOP currentGop;
    public long lastPts;
    public Frame lastFrame;

    public EncodedBufferManager(int maxDuration, FrameConsumer onEvict) {
        this.maxDuration = maxDuration;
        this.onEvict = onEvict;
        gops = new ArrayList<>();
    }

    public final synchronized void flushTo(j_2 m2Sender) throws Muxer.MuxerException, IOException {
        final var current = currentGop;
        if(current == null) return;
        // the config frame is re-stamped with the GOP start time before the GOP's frames
        if(GOP.getConfigFrame(currentGop) != null) {
            m2Sender.accept(withPts(GOP.getConfigFrame(currentGop), currentGop.startPtsU));
        }
        for (var c : currentGop) {
            m2Sender.accept(c);
        }
    }

    /**
     * Shallow copy: buffer, codec data and metadata stay shared with src, while a new BufferInfo
     * leaves src's own timestamp unchanged.
     */
    public static Frame withPts(Frame src, long ptsNew) {
        Frame out = new Frame();
        out.buffer = src.buffer;
        out.info = new MediaCodec.BufferInfo();
        out.info.set(src.info.offset, src.info.size, ptsNew, src.info.flags);
        out.trackIndex = src.trackIndex;
        out.ptsUs = src.ptsUs;
        out.codecData = src.codecData;
        out.metadata = src.metadata;
        return out;
    }

    public final void trimBefore(long startUs) {
        // When the current GOP begins at or before startUs, every GOP but the last in the list is
        // evicted. Otherwise front GOPs are evicted only while they end at or before startUs: with
        // ends at 2 s, 4 s and 6 s and startUs of 3 s, only the first goes. At least one GOP
        // remains.
        if (currentGop.startPtsU <= startUs) {
            while (gops.size() > 1) {
                var gop = gops.remove(0);
                if (onEvict != null) {
                    gop.forEach(onEvict);
                }
            }
        } else {
            while (!(gops.size() <= 1 || gops.get(0).endPtsU > startUs)) {
                var gop = gops.remove(0);
                if (onEvict != null) {
                    gop.forEach(onEvict);
                }
            }
        }
    }

}
