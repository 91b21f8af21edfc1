package app.gps.chunks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import app.trackdb.GpsPoint;

import com.elreto.diplus.db.gps.GpsTrackDatabase;
import com.elreto.logic.telemetry.gps.GpsChunkCodec;
import com.elreto.logic.telemetry.gps.GpsCleanupPlanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsChunkCleanupTest {
    private GpsTrackDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GpsTrackDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    private static GpsChunk chunk(long trackId, int sequence, long fromMs, int points) {
        ArrayList<GpsPoint> raw = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            raw.add(new GpsPoint(fromMs + i * 1000L, fromMs + i * 1000L, 22_500_000L + i, 114_000_000L + i,
                    10, 90, 300, 500, true));
        }
        GpsChunkCodec.ChunkSummary summary = GpsChunkCodec.summarize(raw);
        GpsChunk chunk = new GpsChunk();
        chunk.trackId = trackId;
        chunk.sequence = sequence;
        chunk.startTimeMs = summary.startTimeMs;
        chunk.endTimeMs = summary.endTimeMs;
        chunk.pointCount = summary.sampleCount;
        chunk.payload = summary.encoded;
        chunk.payloadBytes = summary.encoded.length;
        return chunk;
    }

    @Test
    public void tracksAndChunksThroughTheirDaos() {
        TrackEntity track = new TrackEntity();
        track.startTimeMs = 1000L;
        track.endTimeMs = 9000L;
        long trackId = db.gpsTrackDao().insertTrack(track);
        assertEquals(trackId, db.gpsTrackDao().getTrackById(trackId).id);

        GpsChunkDao chunks = db.gpsChunkDao();
        chunks.insertChunk(chunk(trackId, 0, 1000L, 5));
        chunks.insertChunk(chunk(trackId, 1, 6000L, 5));
        ArrayList<GpsChunk> stored = chunks.selectByTrackId(trackId);
        assertEquals(2, stored.size());
        assertEquals(0, stored.get(0).sequence);
        assertEquals(5, GpsChunkCodec.decode(stored.get(1).payload).size());
        assertEquals(1, chunks.selectByTrackAfterSequence(0, trackId, 0L).size());
        assertEquals(2, chunks.selectOverlappingAfterId(4000L, 7000L, 0L).size());
    }

    /** The cleanup the GPS recorder runs: whole chunks before the cutoff go, a spanning one is cut. */
    @Test
    public void cleanupDeletesOldChunksAndRewritesTheSpanningOne() {
        GpsChunkDao chunks = db.gpsChunkDao();
        chunks.insertChunk(chunk(1L, 0, 1000L, 5));   // 1000..5000: all before the cutoff
        chunks.insertChunk(chunk(1L, 1, 6000L, 5));   // 6000..10000: spans 8000
        chunks.insertChunk(chunk(1L, 2, 11000L, 5));  // after the cutoff
        long cutoff = 8000L;
        assertEquals(1L, chunks.countEndedBefore(cutoff));
        assertEquals(5L, chunks.sumPointCountEndedBefore(cutoff));

        for (GpsChunk old : chunks.selectOldestEndedBefore(cutoff)) chunks.deleteById(old.id);
        List<GpsChunk> spanning = chunks.selectSpanningAfterId(cutoff, 0L);
        assertEquals(1, spanning.size());
        GpsChunk span = spanning.get(0);
        GpsCleanupPlanner.CleanupPlan plan = GpsCleanupPlanner.planCleanup(span.startTimeMs, span.endTimeMs,
                span.payload, cutoff);
        assertEquals(GpsCleanupPlanner.Action.REWRITE, plan.action);
        assertEquals(2L, plan.removedCount);
        assertTrue(plan.freedBytes >= 0L);
        span.payload = plan.rewrite.encoded;
        span.startTimeMs = plan.rewrite.startTimeMs;
        span.pointCount = plan.rewrite.sampleCount;
        assertEquals(1, chunks.updateChunk(span));

        ArrayList<GpsChunk> left = chunks.selectByTrackId(1L);
        assertEquals(2, left.size());
        assertEquals(8000L, left.get(0).startTimeMs);
        assertEquals(3, GpsChunkCodec.decode(left.get(0).payload).size());
        assertEquals(0L, chunks.countEndedBefore(cutoff));
        assertEquals(0, chunks.selectSpanningAfterId(cutoff, 0L).size());

        // A chunk wholly after the cutoff is kept as it is.
        GpsChunk late = left.get(1);
        assertEquals(GpsCleanupPlanner.Action.KEEP,
                GpsCleanupPlanner.planCleanup(late.startTimeMs, late.endTimeMs, late.payload, cutoff).action);
        assertNotNull(db.gpsRecordingStateDao());
    }

    /** A chunk the cleanup rewrites keeps each point's latitude and longitude, and its bounds. */
    @Test
    public void rewrittenChunkKeepsLatitudeAndLongitude() {
        GpsChunk span = chunk(1L, 0, 6000L, 5);
        GpsCleanupPlanner.CleanupPlan plan = GpsCleanupPlanner.planCleanup(6000L, 10000L, span.payload, 8000L);
        assertEquals(22_500_002L, plan.rewrite.minLatitudeE6);
        assertEquals(114_000_004L, plan.rewrite.maxLongitudeE6);
        for (GpsPoint point : GpsChunkCodec.decode(plan.rewrite.encoded)) {
            assertEquals(point.getLatitudeE6() - 22_500_000L, point.getLongitudeE6() - 114_000_000L);
            assertTrue(point.getLatitudeE6() < 30_000_000L);
        }
    }
}
