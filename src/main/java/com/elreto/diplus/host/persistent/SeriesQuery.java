/*
 * Answers one paged series request for a session and returns it as JSON, with mode choosing the
 * branch. Mode 0 reads length-prefixed frames from the session's closed or open curve file on the
 * recorder's spool. It adds the not-yet-written samples of a live session, pages by sample
 * position and reduces each time bucket to one voltage, temperature and power point. Any other
 * mode looks up a trip, scans the GPS source over the trip's time window into a SeriesAggregator
 * and serialises its points. Both branches report hasMore and a partial flag so a caller can
 * resume from nextSequence.
 */
package com.elreto.diplus.host.persistent;

import app.battery.CurveSample;
import app.battery.SampleCodec;
import app.telemetry.db.TripProjection;
import diag.DiagBucket;
import series.SeriesAggregator;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Builds the diagnostic series (mode 0) or the aggregated telemetry series of a session as JSON.
 */
public final class SeriesQuery implements Callable {
    /**
     * Zero selects the diagnostic curve branch; every other value selects the trip aggregation
     * branch.
     */
    public final int mode;
    public final PersistentTelemetryHost store;
    public final long sessionId;
    /**
     * Requested bucket width in seconds. Mode 0 accepts 10, 60 or 300 and falls back to 60; the
     * other mode accepts 60 or 300 and falls back to 10.
     */
    public final int resolution;
    /**
     * Last sequence the caller already holds; mode 0 reads it as a sample position, the other mode
     * as a bucket index of resolution width, and a negative value means from the start.
     */
    public final long afterSequence;
    /**
     * Page size; mode 0 clamps it to 1..5000, while the other mode hands it to SeriesAggregator as
     * given.
     */
    public final int limit;

    @Override
    public final Object call() {
        try {
            int mode = this.mode;
            int resolution = this.resolution;
            long afterSequence = this.afterSequence;
            int limit = this.limit;
            PersistentTelemetryHost store = this.store;
            switch (mode) {
                case 0:
                    {
                        ChargeCurveSpool recorder = store.chargeRecorder.spool;
                        // Example: limit 0 gives 1 and limit 9000 gives 5000.
                        int max = Math.max(1, Math.min(5000, limit));
                        // start is the zero-based position of the first sample to return;
                        // afterSequence 9 gives 10 and any negative value gives 0.
                        long start = Math.max(-1L, afterSequence) + 1L;
                        // One extra sample tells whether more data follows.
                        int capacity = max + 1;
                        ArrayList<CurveSample> samples = new ArrayList<>(capacity);
                        long sessionId = this.sessionId;
                        // When both files exist the sealed .cdiag file wins over the .open file,
                        // so a finished session is read from its closed copy.
                        File closedFile = recorder.curveFile(sessionId, ".cdiag");
                        File source = recorder.curveFile(sessionId, ".open");
                        if (closedFile.isFile()) {
                            source = closedFile;
                        }
                        long count = 0L;
                        boolean partial;
                        if (!source.isFile()) {
                            partial = false;
                        } else {
                            long bytesRead = 0L;
                            try (DataInputStream stream = new DataInputStream(
                                    new BufferedInputStream(new FileInputStream(source)))) {
                                int lastSequence = -1;
                                partial = false;
                                // Each frame is a big-endian int length followed by that many
                                // bytes for SampleCodec; reading stops once capacity samples are
                                // held.
                                while (samples.size() < capacity) {
                                    int length;
                                    try {
                                        length = stream.readInt();
                                    } catch (EOFException e) {
                                        break;
                                    }
                                    // A length outside 1..4194304 cannot be a frame, so the rest
                                    // of the file is not read and the result is marked partial.
                                    if (length <= 0 || length > 4194304) {
                                        partial = true;
                                        break;
                                    }
                                    byte[] bytes = new byte[length];
                                    // readFully throws EOFException on a truncated body, and the
                                    // outer IOException catch turns that into partial.
                                    stream.readFully(bytes);
                                    SampleCodec.Chunk frame;
                                    try {
                                        frame = SampleCodec.decode(bytes);
                                    } catch (RuntimeException e) {
                                        partial = true;
                                        break;
                                    }
                                    try {
                                        // Only frames of this session with a strictly increasing
                                        // index are accepted; a foreign or repeated frame, or an
                                        // exception while handling it, ends the scan as partial.
                                        if (frame.sessionId == sessionId) {
                                            int sequence = frame.index;
                                            if (sequence > lastSequence) {
                                                // Adding 4 counts the length prefix, so after a
                                                // clean run to end of file bytesRead equals the file
                                                // length.
                                                length += 4;
                                                lastSequence = sequence;
                                                bytesRead += (long) length;
                                                for (CurveSample sample : frame.samples) {
                                                    // count numbers every accepted sample in file order
                                                    // and only those at or after start are kept; with
                                                    // start 10 and two frames of 6 samples, positions 10
                                                    // and 11 from the second frame are kept.
                                                    if (count >= start) {
                                                        samples.add(sample);
                                                    }
                                                    count += 1L;
                                                    if (samples.size() >= capacity) {
                                                        break;
                                                    }
                                                }
                                                continue;
                                            }
                                        }
                                    } catch (RuntimeException e) {}
                                    partial = true;
                                    break;
                                }
                            } catch (IOException e) {
                                partial = true;
                            }
                            // Stopping short of capacity while bytes remain unread means frames
                            // were skipped, so the page is marked partial.
                            if (samples.size() < capacity && bytesRead < source.length()) {
                                partial = true;
                            }
                        }
                        // A live session is the recorder's current unsealed one, and its pending
                        // samples continue the numbering after the file's samples.
                        boolean live = sessionId == recorder.sessionId && !recorder.sealed;
                        ArrayList<CurveSample> pending = recorder.pending;
                        // Samples of the running session that are not on disk yet.
                        if (live && samples.size() <= max) {
                            Iterator<CurveSample> iterator = pending.iterator();
                            // The loop stops at max + 1 samples, the same one-sample lookahead
                            // used for the file.
                            do {
                                if (!iterator.hasNext()) {
                                    break;
                                }
                                CurveSample sample = iterator.next();
                                if (count >= start) {
                                    samples.add(sample);
                                }
                                count += 1L;
                            } while (samples.size() <= max);
                        }
                        // The lookahead sample only signals hasMore and is dropped before
                        // bucketing.
                        boolean hasMore = samples.size() > max;
                        if (hasMore) {
                            samples.remove(samples.size() - 1);
                        }
                        boolean seriesAvailable = source.isFile() || live && !pending.isEmpty();
                        // Example: resolution 30 is not accepted, so resolutionMs becomes 60000.
                        long resolutionMs = (resolution != 10 && resolution != 60 && resolution != 300 ? 60 : resolution)
                                * 1000L;
                        ArrayList voltagePoints = new ArrayList<>();
                        ArrayList temperaturePoints = new ArrayList<>();
                        ArrayList powerPoints = new ArrayList<>();
                        if (!samples.isEmpty()) {
                            DiagBucket bucket = null;
                            for (int index = 0; index < samples.size(); index++) {
                                // sequence is the sample's position in the whole series, so start
                                // 10 and index 3 give 13.
                                long sequence = index + start;
                                CurveSample sample = samples.get(index);
                                // With 60000 ms buckets, wallMs 125000 falls in bucket 2; a change
                                // of bucket index emits the previous bucket and opens a new one.
                                long bucketIndex = sample.wallMs / resolutionMs;
                                if (bucket == null || bucket.index != bucketIndex) {
                                    if (bucket != null) {
                                        bucket.emit(voltagePoints, temperaturePoints, powerPoints);
                                    }
                                    bucket = new DiagBucket(bucketIndex);
                                }
                                // The voltage point keeps the sample with the highest highMv in
                                // the bucket, and on a tie the earliest one.
                                if (sample.hasCellVoltage() && (bucket.voltageSample == null
                                        || sample.highMv > bucket.voltageSample.highMv)) {
                                    bucket.voltageSample = sample;
                                    bucket.voltageSequence = sequence;
                                }
                                // Temperature and power keep the last qualifying sample of the
                                // bucket; power needs the bit of value 8 set in flagWord.
                                if (sample.hasTemperature()) {
                                    bucket.temperatureSample = sample;
                                    bucket.temperatureSequence = sequence;
                                }
                                if ((sample.flagWord & 8L) != 0L) {
                                    bucket.powerSample = sample;
                                    bucket.powerSequence = sequence;
                                }
                            }
                            // The final bucket has no successor to trigger its emit, so it is
                            // emitted here.
                            if (bucket != null) {
                                bucket.emit(voltagePoints, temperaturePoints, powerPoints);
                            }
                        }
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("sessionId", sessionId);
                        map.put("seriesAvailable", seriesAvailable);
                        map.put("sourceIntervalMs", 10000);
                        map.put("resolutionMs", resolutionMs);
                        // nextSequence is the position of the last returned sample, so start 10
                        // with 5 samples gives 14; an empty page echoes afterSequence so the
                        // caller retries from the same point.
                        map.put("nextSequence", samples.isEmpty() ? afterSequence : start + samples.size() - 1L);
                        map.put("hasMore", hasMore);
                        map.put("partial", partial);
                        map.put("voltagePoints", voltagePoints);
                        map.put("temperaturePoints", temperaturePoints);
                        map.put("powerPoints", powerPoints);
                        return PersistentTelemetryHost.toJson(map);
                    }
                default:
                    {
                        long sessionId = this.sessionId;
                        // The session is a trip of the telemetry database or the one being
                        // recorded; its samples are the GPS track's points from its start to its end.
                        TripProjection session = store.segmentRecorder.getTripById(sessionId);
                        String json;
                        if (session == null) {
                            json = "{\"seriesAvailable\":false,\"points\":[]}";
                        } else {
                            SeriesAggregator aggregator = new SeriesAggregator(resolution, afterSequence, limit);
                            // This branch falls back to 10-second buckets, unlike mode 0 which
                            // falls back to 60.
                            long resolutionMs = (resolution == 60 || resolution == 300 ? resolution : 10) * 1000L;
                            long startTime = session.getStartWallMs();
                            // afterSequence is a bucket index here: with 60000 ms buckets,
                            // afterSequence 100 resumes at 6060000 ms, never before the trip
                            // start, and the bound keeps the multiplication within long.
                            long from = afterSequence >= 0L && afterSequence < Long.MAX_VALUE / resolutionMs - 1L
                                    ? Math.max(startTime, (afterSequence + 1L) * resolutionMs) : startTime;
                            boolean finished = session.isClosed();
                            long endTime = session.getEndWallMs();
                            // An open trip is scanned up to now or its recorded end, whichever is
                            // later.
                            long until = !finished ? Math.max(endTime, System.currentTimeMillis()) : endTime;
                            long to = Math.max(startTime, until);
                            // The scan's hadCorruptChunk flag becomes the response's partial
                            // field.
                            boolean scanPartial = store.gpsSource
                                    .recalcAltitude(from, to, new androidx.media3.common.b(aggregator, 7)::test).hadCorruptChunk;
                            // flush is called only when hasMore is false, so a page cut off at the
                            // limit is returned without it.
                            if (!aggregator.hasMore) {
                                aggregator.flush();
                            }
                            ArrayList<SeriesAggregator.Point> points = aggregator.points;
                            // An empty page reports the aggregator's afterSequence so a resumed
                            // request starts at the same place.
                            long nextSequence = points.isEmpty()
                                    ? aggregator.afterSequence : points.get(points.size() - 1).sequence;
                            json = PersistentTelemetryHost.toJson(new SeriesAggregator.Response(sessionId,
                                    aggregator.sampleCount > 0, (int) aggregator.resolutionMs, nextSequence,
                                    aggregator.hasMore, scanPartial, points));
                        }
                        return json;
                    }
            }
        } catch (Throwable thrown) {
            // Any Throwable is rethrown unchanged; sneakyThrow only lets checked ones leave a call
            // that declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Arguments are stored as given; all clamping and fallbacks happen in call.
     */
    public SeriesQuery(PersistentTelemetryHost store, long sessionId, int resolution, long afterSequence, int limit, int mode) {
        this.mode = mode;
        this.store = store;
        this.sessionId = sessionId;
        this.resolution = resolution;
        this.afterSequence = afterSequence;
        this.limit = limit;
    }

    /**
     * Because of erasure the cast to T is unchecked, so the original throwable is thrown without
     * wrapping; the RuntimeException return type only lets callers write throw in front of the
     * call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
