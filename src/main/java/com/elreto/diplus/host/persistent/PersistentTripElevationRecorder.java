/*
 * Turns the altitude state machine's snapshots into persisted trip elevation summaries. rebuild
 * replays a trip's stored GPS points through a fresh ElevationState. It upserts a closed summary
 * only when the points are numerous and well covered enough and no better platform-sourced summary
 * is stored. flush snapshots the accumulator field, which must be set before it is called, and
 * upserts the result. Both paths map through toSummary and skip the write when the store has no
 * DAO.
 */
package com.elreto.diplus.host.persistent;

import com.elreto.diplus.db.telemetry.TripElevationSummary;

import elevation.ElevationState;
import app.telemetry.db.TelemetryDao;
import app.telemetry.db.TripProjection;

/**
 * 持久化旅程海拔记录器：把海拔状态机的快照写成 {@link TripElevationSummary}。
 */
public final class PersistentTripElevationRecorder {

    /** 当前行程的海拔状态机。 */
    public ElevationState accumulator;

    /** 存储层引用，仅用于读写摘要。 */
    public final VehicleTelemetryRecorder store;

    public long lastUpdateMs;

    public long lastFlushMs;

    public PersistentTripElevationRecorder(VehicleTelemetryRecorder store) {
        this.store = store;
    }

    /**
     * 从路点记录器全量回填海拔摘要。
     *
     * <p>点数不少于 3 且覆盖率不低于 500‰ 时才写入；已有平台来源摘要覆盖率更高时不覆盖。</p>
     *
     * @param trip        旅程行。
     * @param gpsRecorder GPS 记录器引用
     * @return 回填结果
     */
    public final RebuildResult rebuild(TripProjection trip, GpsTrackRecorder gpsRecorder) {
        // An end equal to the start is accepted; an end before the start, a non-positive id or
        // start, or a null argument fails.
        if (gpsRecorder == null || trip == null || trip.getTripId() <= 0L || trip.getStartWallMs() <= 0L
                || trip.getEndWallMs() < trip.getStartWallMs()) {
            return RebuildResult.FAILED;
        }
        // The state machine is local, so a rebuild never touches the accumulator field.
        ElevationState accumulator = new ElevationState(trip.getTripId(),
                trip.getStartWallMs(), trip.getEndWallMs(), 2);

        // 全量流式读取路点，逐点交给状态机。
        GpsTrackRecorder.AltitudeResult altitudeResult = gpsRecorder.recalcAltitude(trip.getStartWallMs(),
                trip.getEndWallMs(), accumulator::onPoint);
        // Zero scanned points means no GPS. The corrupt-chunk check comes second, so it fails the
        // rebuild only when some points were read.
        if (altitudeResult.scannedCount == 0) {
            return RebuildResult.NO_GPS;
        }
        if (altitudeResult.hadCorruptChunk) {
            return RebuildResult.FAILED;
        }
        // For example, 5 samples at 480‰ coverage are rejected, while 3 samples at 500‰ pass.
        ElevationState.Snapshot snapshot = accumulator.snapshot(true);
        if (snapshot.sampleCount < 3
                || snapshot.coveragePermille < 500) {
            return RebuildResult.NO_GPS;
        }

        long tripId = trip.getTripId();
        TelemetryDao dao = store.dao;
        TripElevationSummary existSummary = dao == null ? null : dao.findElevationSummary(tripId);
        // Only a stored summary with source 1 and strictly higher coverage blocks the write; equal
        // coverage is overwritten.
        if (existSummary != null
                && existSummary.source == 1
                && existSummary.coveragePermille
                > snapshot.coveragePermille) {
            return RebuildResult.NO_GPS;
        }
        // Because closed is true here, the summary carries no state blob.
        TripElevationSummary summary = toSummary(snapshot, true);
        TelemetryDao target = store.dao;
        if (target != null) {
            target.upsertElevationSummary(summary);
        }
        return RebuildResult.UPDATED;
    }

    /**
     * 重算结果。
     */
    public enum RebuildResult {
        /** 摘要已更新落库。 */
        UPDATED,
        /** 无可用点、点数或覆盖率不足，或已有更优的摘要。 */
        NO_GPS,
        /** 读取路点失败或行程项无效。 */
        FAILED
    }

    /**
     * 把当前海拔摘要写到持久层。
     */
    public void flush(boolean closed) {
        // accumulator must be non-null, and a snapshot with no samples writes nothing.
        ElevationState.Snapshot a_ = accumulator.snapshot(closed);
        if (a_.sampleCount <= 0) {
            return;
        }
        TripElevationSummary summary = toSummary(a_, closed);
        TelemetryDao dao = store.dao;
        if (dao != null) {
            dao.upsertElevationSummary(summary);
        }
    }

    /**
     * 把状态机快照映射为存取实体。
     *
     * @param a_   累计状态快照
     * @param closed 是否终态
     * @return 实体
     */
    public static TripElevationSummary toSummary(ElevationState.Snapshot a_, boolean closed) {
        TripElevationSummary summary = new TripElevationSummary();
        summary.tripId = a_.tripId;
        summary.startWallMs = a_.startWallMs;
        summary.endWallMs = a_.endWallMs;
        summary.startAltitudeMeters = a_.startAltitudeMeters;
        summary.endAltitudeMeters = a_.endAltitudeMeters;
        summary.minAltitudeMeters = a_.minAltitudeMeters;
        summary.maxAltitudeMeters = a_.maxAltitudeMeters;
        summary.ascentMeters = a_.ascentMeters;
        summary.descentMeters = a_.descentMeters;
        summary.sampleCount = a_.sampleCount;
        summary.rejectedSampleCount = a_.rejectedSampleCount;
        summary.coveragePermille = a_.coveragePermille;
        summary.source = a_.source;
        // validMask, algorithmVersion and stateCodecVersion are fixed at 1 whatever the snapshot
        // holds.
        summary.validMask = 1L;
        summary.qualityFlags = a_.qualityFlags;
        summary.algorithmVersion = 1;
        summary.closed = closed;
        summary.stateCodecVersion = 1;
        // Only open summaries keep the serialized state; a closed summary stores null.
        summary.stateBlob = closed ? null : a_.stateBlob;
        // The update time is the wall clock at mapping time, not the snapshot's end time.
        summary.updatedWallMs = System.currentTimeMillis();
        return summary;
    }
}
