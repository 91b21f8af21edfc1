/*
 * Folds a stream of closed vehicle segments into trips. Each TripSegment passed to transition
 * either opens an ActiveTrip, is added into it, or closes it. The caller gets back a
 * TripTransition holding a closed TripSummary, an open one, or neither. The machine's activeTrip
 * field holds the only mutable state, and a TripSummary copies its totals and derives average
 * speed when it is built. Segments are expected in increasing segmentId order, since an id at or
 * below the last applied one is ignored. serialize and restore carry the active trip through Java
 * serialization inside a MachineCheckpoint, and a filter limits which classes restore accepts.
 */
package com.elreto.logic.telemetry.vehicle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * transition, snapshot and serialize all synchronize on the instance, so each one sees the trip
 * either before or after a whole segment has been applied.
 */
public final class TripProjectionStateMachine {

    /**
     * Fixed part of the tolerance, in kWh, for a jump in cumulative electricity between
     * consecutive segments; applySegment adds one kWh per hour of gap on top of it.
     */
    private static final double ENERGY_PLAUSIBILITY_SLACK_KWH = 0.2;

    /**
     * 与 {@link ActiveTrip} 解耦的只读行程事实。
     *
     * <p>调用方不需要知道当前行程是否已成立，只把来源视图里的切段构造成事实即可。
     *
     * @param segmentId 来源切段主键。
     * @param segmentType 切段类型。
     * @param gearStart 切段开始档位。
     * @param startWallTimeMs 墙钟开始时间。
     * @param endWallTimeMs 墙钟结束时间。
     * @param durationMs 切段总时长。
     * @param movingDurationMs 行驶时长。
     * @param engineRunningDurationMs 发动机运行时长。
     * @param acOnDurationMs 空调工作时长。
     * @param distanceKm 公里数增量。
     * @param evDistanceKm 纯电行驶公里数增量。
     * @param electricNetDelta 电量变化量。
     * @param fuelDelta 油量消耗量。
     * @param maxSpeed 切段内最高车速。
     * @param socStart 开始 SOC。
     * @param socEnd 结束 SOC。
     * @param fuelStart 开始油量。
     * @param fuelEnd 结束油量。
     * @param startMileage 起始里程。
     * @param endMileage 结束里程。
     * @param startTotalElecCon 开始累计电量。
     * @param endTotalElecCon 结束累计电量。
     * @param qualityFlags 切段质量标记。
     * @param closeReason 切段关闭原因。
     */
    public static final class TripSegment {

        public final long segmentId;
        public final int segmentType;
        public final int gearStart;
        public final long startWallTimeMs;
        public final long endWallTimeMs;
        public final long durationMs;
        public final long movingDurationMs;
        public final long engineRunningDurationMs;
        public final long acOnDurationMs;
        public final double distanceKm;
        public final double evDistanceKm;
        public final double electricNetDelta;
        public final double fuelDelta;
        public final double maxSpeed;

        public final double socStart;
        public final double socEnd;
        public final double fuelStart;
        public final double fuelEnd;
        public final double startMileage;
        public final double endMileage;
        public final double startTotalElecCon;
        public final double endTotalElecCon;
        public final int qualityFlags;
        public final int closeReason;

        public TripSegment(
                long segmentId,
                int segmentType,
                int gearStart,
                long startWallTimeMs,
                long endWallTimeMs,
                long durationMs,
                long movingDurationMs,
                long engineRunningDurationMs,
                long acOnDurationMs,
                double distanceKm,
                double evDistanceKm,
                double electricNetDelta,
                double fuelDelta,
                double maxSpeed,
                double socStart,
                double socEnd,
                double fuelStart,
                double fuelEnd,
                double startMileage,
                double endMileage,
                double startTotalElecCon,
                double endTotalElecCon,
                int qualityFlags,
                int closeReason) {
            this.segmentId = segmentId;
            this.segmentType = segmentType;
            this.gearStart = gearStart;
            this.startWallTimeMs = startWallTimeMs;
            this.endWallTimeMs = endWallTimeMs;
            this.durationMs = durationMs;
            this.movingDurationMs = movingDurationMs;
            this.engineRunningDurationMs = engineRunningDurationMs;
            this.acOnDurationMs = acOnDurationMs;
            this.distanceKm = distanceKm;
            this.evDistanceKm = evDistanceKm;
            this.electricNetDelta = electricNetDelta;
            this.fuelDelta = fuelDelta;
            this.maxSpeed = maxSpeed;
            this.socStart = socStart;
            this.socEnd = socEnd;
            this.fuelStart = fuelStart;
            this.fuelEnd = fuelEnd;
            this.startMileage = startMileage;
            this.endMileage = endMileage;
            this.startTotalElecCon = startTotalElecCon;
            this.endTotalElecCon = endTotalElecCon;
            this.qualityFlags = qualityFlags;
            this.closeReason = closeReason;
        }

        /**
         * Copies a segment snapshot field for field, except that distance and EV distance are
         * divided by ten, so a snapshot distance of 125 becomes 12.5 in distanceKm.
         */
        public static TripSegment fromSnapshot(
                VehicleSegmentStateMachine.SegmentSnapshot snapshot) {
            return new TripSegment(
                    snapshot.segmentId,
                    snapshot.segmentType,
                    snapshot.gearStart,
                    snapshot.startWallTimeMs,
                    snapshot.endWallTimeMs,
                    snapshot.durationMs,
                    snapshot.movingDurationMs,
                    snapshot.engineRunningDurationMs,
                    snapshot.acOnDurationMs,
                    snapshot.distance / 10.0d,
                    snapshot.evDistance / 10.0d,
                    snapshot.electricNetDelta,
                    snapshot.fuelDelta,
                    snapshot.maxSpeed,
                    snapshot.socStart,
                    snapshot.socEnd,
                    snapshot.fuelStart,
                    snapshot.fuelEnd,
                    snapshot.startMileage,
                    snapshot.endMileage,
                    snapshot.startTotalElecCon,
                    snapshot.endTotalElecCon,
                    snapshot.qualityFlags,
                    snapshot.closeReason);
        }
    }

    /**
     * 单段事实应用后的结果。
     *
     * @param closed 本次事实刚好封闭的行程摘要。
     * @param open 仍在进行中的行程摘要。
     */
    public static final class TripTransition {

        /**
         * transition sets at most one of closed and open; both are null when the segment neither
         * belongs to nor ends a trip, or when a closed trip is dropped for having no movement.
         */
        public final TripSummary closed;
        public final TripSummary open;

        public TripTransition(TripSummary closed, TripSummary open) {
            this.closed = closed;
            this.open = open;
        }
    }

    /**
     * 行程摘要。
     *
     * @param tripId 行程主键。
     * @param startWallTimeMs 开始墙钟毫秒。
     * @param endWallTimeMs 结束墙钟毫秒。
     * @param totalDurationMs 来源切段总时长聚合。
     * @param movingDurationMs 来源切段移动时长聚合。
     * @param inGearIdleDurationMs 来源切段 IDLE 时长聚合。
     * @param parkedReadyDurationMs 来源切段停车待发时长聚合。
     * @param engineRunningDurationMs 行程内发动机运行时长聚合。
     * @param acOnDurationMs 行程内空调工作时长聚合。
     * @param parkGearDurationMs 行程内停车档累计时长。
     * @param reverseGearDurationMs 行程内倒车档累计时长。
     * @param neutralGearDurationMs 行程内空挡累计时长。
     * @param driveGearDurationMs 行程内前进挡累计时长。
     * @param manualGearDurationMs 行程内手动挡累计时长。
     * @param sportGearDurationMs 行程内运动挡累计时长。
     * @param unknownGearDurationMs 行程内未知挡位累计时长。
     * @param distanceKm 公里数聚合。
     * @param evDistanceKm 纯电行驶公里数聚合。
     * @param electricNetKwh 电量净变化。
     * @param fuelDelta 油量消耗聚合。
     * @param averageSpeedKph 来源切段平均速度估算。
     * @param maxSpeed 最高车速。
     * @param socStart 开始 SOC。
     * @param socEnd 结束 SOC。
     * @param fuelPercentStart 开始油量百分比。
     * @param fuelPercentEnd 结束油量百分比。
     * @param startMileage 起始里程。
     * @param endMileage 结束里程。
     * @param firstSourceSegmentId 来源首条切段主键。
     * @param lastSourceSegmentId 来源末条切段主键。
     * @param qualityFlags 质量标记合集。
     * @param closed 是否已封闭。
     */
    public static final class TripSummary {

        public final long tripId;
        public final long startWallTimeMs;
        public final long endWallTimeMs;
        public final long totalDurationMs;
        public final long movingDurationMs;
        public final long inGearIdleDurationMs;
        public final long parkedReadyDurationMs;
        public final long engineRunningDurationMs;
        public final long acOnDurationMs;
        public final long parkGearDurationMs;
        public final long reverseGearDurationMs;
        public final long neutralGearDurationMs;
        public final long driveGearDurationMs;
        public final long manualGearDurationMs;
        public final long sportGearDurationMs;
        public final long unknownGearDurationMs;
        public final double distanceKm;
        public final double evDistanceKm;
        public final double electricNetKwh;
        public final double fuelDelta;
        public final double averageSpeedKph;
        public final double maxSpeed;
        public final double socStart;
        public final double socEnd;
        public final double fuelPercentStart;
        public final double fuelPercentEnd;
        public final double startMileage;
        public final double endMileage;
        public final long firstSourceSegmentId;
        public final long lastSourceSegmentId;
        public final int qualityFlags;
        public final boolean closed;

        /**
         * Reads ActiveTrip's private fields directly, which sharing the outer class permits; all
         * values are primitives copied here, so later segments do not change this summary.
         */
        public TripSummary(ActiveTrip trip, boolean closed) {
            tripId = trip.tripId;
            startWallTimeMs = trip.startWallTimeMs;
            endWallTimeMs = trip.endWallTimeMs;
            totalDurationMs = trip.totalDurationMs;
            movingDurationMs = trip.movingDurationMs;
            inGearIdleDurationMs = trip.inGearIdleDurationMs;
            parkedReadyDurationMs = trip.parkedReadyDurationMs;
            engineRunningDurationMs = trip.engineRunningDurationMs;
            acOnDurationMs = trip.acOnDurationMs;
            parkGearDurationMs = trip.parkGearDurationMs;
            reverseGearDurationMs = trip.reverseGearDurationMs;
            neutralGearDurationMs = trip.neutralGearDurationMs;
            driveGearDurationMs = trip.driveGearDurationMs;
            manualGearDurationMs = trip.manualGearDurationMs;
            sportGearDurationMs = trip.sportGearDurationMs;
            unknownGearDurationMs = trip.unknownGearDurationMs;
            distanceKm = trip.distanceKm;
            evDistanceKm = trip.evDistanceKm;
            electricNetKwh = trip.electricNetKwh;
            fuelDelta = trip.fuelDelta;
            // Average speed uses moving time only: 12 km over 1,200,000 ms of moving time is 12 /
            // 0.333 h = 36 km/h. Zero or negative moving time yields 0 instead of a division by
            // zero.
            averageSpeedKph = movingDurationMs <= 0L
                    ? 0.0d
                    : distanceKm / (movingDurationMs / 3_600_000.0d);
            maxSpeed = trip.maxSpeed;
            socStart = trip.socStart;
            socEnd = trip.socEnd;
            fuelPercentStart = trip.fuelPercentStart;
            fuelPercentEnd = trip.fuelPercentEnd;
            startMileage = trip.startMileage;
            endMileage = trip.endMileage;
            firstSourceSegmentId = trip.firstSourceSegmentId;
            lastSourceSegmentId = trip.lastSourceSegmentId;
            qualityFlags = trip.qualityFlags;
            this.closed = closed;
        }
    }

    /**
     * Running totals of one open trip. It is Serializable so that MachineCheckpoint can carry it,
     * and its fields are all primitives, so writing it adds no other object types to the stream.
     */
    public static final class ActiveTrip implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long tripId;
        private final long firstSourceSegmentId;
        private final long startWallTimeMs;
        private long lastSourceSegmentId;
        private long lastSegmentEndWallMs;
        private long endWallTimeMs;
        private long totalDurationMs;
        private long movingDurationMs;
        private long inGearIdleDurationMs;
        private long parkedReadyDurationMs;
        private long engineRunningDurationMs;
        private long acOnDurationMs;
        private long parkGearDurationMs;
        private long reverseGearDurationMs;
        private long neutralGearDurationMs;
        private long driveGearDurationMs;
        private long manualGearDurationMs;
        private long sportGearDurationMs;
        private long unknownGearDurationMs;
        private double distanceKm;
        private double evDistanceKm;
        private double electricNetKwh;
        private double fuelDelta;
        private double maxSpeed;
        /**
         * -1 marks a start or end reading that no segment has supplied yet; the first-seen checks
         * in applySegment rely on this value being negative.
         */
        private double socStart = -1.0d;
        private double socEnd = -1.0d;
        private double fuelPercentStart = -1.0d;
        private double fuelPercentEnd = -1.0d;
        private double startMileage = -1.0d;
        private double endMileage = -1.0d;
        /**
         * NaN until the first segment is applied, so the gap check between segments is skipped for
         * the opening segment.
         */
        private double lastTotalElecCon = Double.NaN;
        private int qualityFlags;

        /**
         * The trip id reuses the opening segment's id, and the opening segment is applied exactly
         * like any later one.
         */
        public ActiveTrip(TripSegment segment) {
            tripId = segment.segmentId;
            firstSourceSegmentId = segment.segmentId;
            startWallTimeMs = segment.startWallTimeMs;
            applySegment(segment);
        }

        /**
         * Order matters here: the gap check compares this segment's start values against the
         * previous segment's end values, and those are only overwritten at the end of this method.
         */
        public final void applySegment(TripSegment segment) {
            // The gap between the previous segment's end counter and this segment's start counter
            // counts only when both readings are finite and non-negative and the jump is
            // plausible; otherwise the gap is left out of electricNetKwh.
            if (isFiniteNonNegative(lastTotalElecCon)
                    && isFiniteNonNegative(segment.startTotalElecCon)) {
                double electricDelta = segment.startTotalElecCon - lastTotalElecCon;
                // 时间间隙取 max(0, ...)，防止时钟回拨让容差变为负值
                long elapsedMs = Math.max(0L, segment.startWallTimeMs - lastSegmentEndWallMs);
                if (Math.abs(electricDelta) <= 1e-9d) {
                    // 电量未动，不动 electricNetKwh
                } else {
                    // The tolerance grows with the time gap. A 30 minute gap of 1,800,000 ms
                    // allows 0.2 + 0.5 = 0.7 kWh, so a 0.6 kWh jump is counted and a 0.8 kWh jump
                    // is not.
                    double allowed = ENERGY_PLAUSIBILITY_SLACK_KWH
                            + 1.0d * Math.max(0L, elapsedMs) / 3_600_000.0d;
                    if (Math.abs(electricDelta) <= allowed) {
                        electricNetKwh += electricDelta;
                    } else {
                        // An implausible jump is not added; it sets bit 0x10 in qualityFlags
                        // instead.
                        qualityFlags |= 0x10;
                    }
                }
            }
            endWallTimeMs = segment.endWallTimeMs;
            // Negative durations and distances are clamped to zero in the totals below;
            // electricNetDelta is the exception and is added with its sign.
            totalDurationMs += Math.max(0L, segment.durationMs);
            // Type 4 feeds movingDurationMs, type 3 inGearIdleDurationMs and type 2
            // parkedReadyDurationMs; any other type adds only to the shared totals.
            if (segment.segmentType == 4) {
                // For type 4 the larger of moving and total duration counts as moving time, so a
                // segment of 50,000 ms with 40,000 ms moving adds 50,000.
                movingDurationMs += Math.max(segment.movingDurationMs, segment.durationMs);
            } else if (segment.segmentType == 3) {
                inGearIdleDurationMs += Math.max(0L, segment.durationMs);
            } else if (segment.segmentType == 2) {
                parkedReadyDurationMs += Math.max(0L, segment.durationMs);
            }
            long gearDuration = Math.max(0L, segment.durationMs);
            // The whole clamped duration goes to the bucket of the gear at the segment's start;
            // codes outside 1 to 6 fall into the unknown bucket.
            switch (segment.gearStart) {
                case 1:
                    parkGearDurationMs += gearDuration;
                    break;
                case 2:
                    reverseGearDurationMs += gearDuration;
                    break;
                case 3:
                    neutralGearDurationMs += gearDuration;
                    break;
                case 4:
                    driveGearDurationMs += gearDuration;
                    break;
                case 5:
                    manualGearDurationMs += gearDuration;
                    break;
                case 6:
                    sportGearDurationMs += gearDuration;
                    break;
                default:
                    unknownGearDurationMs += gearDuration;
                    break;
            }
            engineRunningDurationMs += Math.max(0L, segment.engineRunningDurationMs);
            acOnDurationMs += Math.max(0L, segment.acOnDurationMs);
            distanceKm += Math.max(0.0d, segment.distanceKm);
            evDistanceKm += Math.max(0.0d, segment.evDistanceKm);
            electricNetKwh += segment.electricNetDelta;
            fuelDelta += Math.max(0.0d, segment.fuelDelta);
            maxSpeed = Math.max(maxSpeed, segment.maxSpeed);
            // Start readings keep the first valid value of the trip, while end readings take the
            // latest valid one. SOC and fuel must lie between 0 and 100, and mileage must only be
            // finite and non-negative.
            if (isFiniteNonNegative(segment.socStart)
                    && segment.socStart <= 100.0d
                    && socStart < 0.0d) {
                socStart = segment.socStart;
            }
            if (isFiniteNonNegative(segment.socEnd) && segment.socEnd <= 100.0d) {
                socEnd = segment.socEnd;
            }
            if (isFiniteNonNegative(segment.fuelStart)
                    && segment.fuelStart <= 100.0d
                    && fuelPercentStart < 0.0d) {
                fuelPercentStart = segment.fuelStart;
            }
            if (isFiniteNonNegative(segment.fuelEnd) && segment.fuelEnd <= 100.0d) {
                fuelPercentEnd = segment.fuelEnd;
            }
            if (isFiniteNonNegative(segment.startMileage) && startMileage < 0.0d) {
                startMileage = segment.startMileage;
            }
            if (isFiniteNonNegative(segment.endMileage)) {
                endMileage = segment.endMileage;
            }
            // Stored even when it is not finite; the next call's isFiniteNonNegative check then
            // skips the gap step.
            lastTotalElecCon = segment.endTotalElecCon;
            lastSegmentEndWallMs = segment.endWallTimeMs;
            lastSourceSegmentId = segment.segmentId;
            // Flags are OR-ed, so a bit set by any segment stays set for the rest of the trip.
            qualityFlags |= segment.qualityFlags;
        }
    }

    /**
     * Top-level object that serialize writes and restore expects; active is null when no trip was
     * open.
     */
    public static final class MachineCheckpoint implements Serializable {

        private static final long serialVersionUID = 1L;

        private final ActiveTrip active;

        public MachineCheckpoint(ActiveTrip active) {
            this.active = active;
        }
    }

    /**
     * Null between trips; transition creates, updates and clears it.
     */
    public ActiveTrip activeTrip;

    public TripProjectionStateMachine() {
    }

    public final synchronized TripTransition transition(TripSegment segment) {
        // An already applied or older segment id leaves the trip untouched and only reports it as
        // open. With no active trip there is nothing to compare against, so the segment is
        // processed normally.
        if (activeTrip != null && segment.segmentId <= activeTrip.lastSourceSegmentId) {
            return new TripTransition(null, new TripSummary(activeTrip, false));
        }
        // Types 2, 3 and 4 belong to a trip; the non-short-circuit | gives the same result as ||
        // here because each operand is a plain comparison.
        boolean tripMember = segment.segmentType == 2
                | segment.segmentType == 3
                | segment.segmentType == 4;
        if (tripMember) {
            if (activeTrip == null) {
                // 只有类型 3/4 的切段才能开启新行程
                if (segment.segmentType != 3 && segment.segmentType != 4) {
                    return new TripTransition(null, null);
                }
                activeTrip = new ActiveTrip(segment);
            } else {
                activeTrip.applySegment(segment);
            }
        } else if (activeTrip == null) {
            // A non-member segment with no open trip changes nothing.
            return new TripTransition(null, null);
        }
        // closeReason 10 or 2 ends the trip after the segment has been applied, so that segment's
        // totals are included in the closed summary.
        boolean barrier = segment.closeReason == 10 || segment.closeReason == 2;
        // 非行程切段或边界关闭原因都会封闭当前行程
        if (!tripMember || barrier) {
            // The summary is built before activeTrip is cleared because it reads the trip's
            // fields.
            TripSummary closed = new TripSummary(activeTrip, true);
            activeTrip = null;
            // The trip is already cleared at this point, so a dropped trip does not linger; the
            // next type 3 or 4 segment starts a fresh one.
            if (!(closed.movingDurationMs > 0L || closed.distanceKm > 0.0d)) {
                // 零运行的行程无发布价值，静默丢弃，不上报空行程
                return new TripTransition(null, null);
            }
            return new TripTransition(closed, null);
        }
        return new TripTransition(null, new TripSummary(activeTrip, false));
    }

    /**
     * Returns a copy of the open trip, or null when none is open. It is synchronized with
     * transition, so it does not read a trip while a segment is being applied.
     */
    public final synchronized TripSummary snapshot() {
        return activeTrip == null ? null : new TripSummary(activeTrip, false);
    }

    /**
     * NaN, infinities and negative values fail this test, so -1 placeholders and NaN counters both
     * count as missing.
     */
    public static boolean isFiniteNonNegative(double value) {
        return Double.isFinite(value) && value >= 0.0d;
    }

    /**
     * Returns null for a null or empty payload, for a top-level object that is not a
     * MachineCheckpoint, and for any IO, class or runtime failure while reading, so callers cannot
     * tell these cases apart. A returned machine may have no active trip.
     */
    public static TripProjectionStateMachine restore(byte[] payload) {
        if (payload == null || payload.length == 0) {
            return null;
        }
        try (ObjectInputStream in =
                     new ObjectInputStream(new ByteArrayInputStream(payload))) {
            // The filter has to be installed before readObject, because a stream refuses a new
            // filter once reading has begun.
            in.setObjectInputFilter(TripProjectionStateMachine::checkpointFilter);
            Object value = in.readObject();
            if (!(value instanceof MachineCheckpoint)) {
                return null;
            }
            MachineCheckpoint checkpoint = (MachineCheckpoint) value;
            TripProjectionStateMachine machine = new TripProjectionStateMachine();
            machine.activeTrip = checkpoint.active;
            return machine;
        } catch (IOException | ClassNotFoundException | RuntimeException ex) {
            return null;
        }
    }

    /**
     * Admits only MachineCheckpoint and ActiveTrip. Callbacks that carry no class, such as depth
     * or reference checks, are left UNDECIDED rather than rejected.
     */
    private static ObjectInputFilter.Status checkpointFilter(ObjectInputFilter.FilterInfo info) {
        Class<?> type = info.serialClass();
        if (type == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        if (type == MachineCheckpoint.class || type == ActiveTrip.class) {
            return ObjectInputFilter.Status.ALLOWED;
        }
        return ObjectInputFilter.Status.REJECTED;
    }

    /**
     * Writes the current trip, or null, inside a MachineCheckpoint. 768 bytes is only the starting
     * buffer size, and an IO failure is rethrown as IllegalStateException instead of a checked
     * exception.
     */
    public final synchronized byte[] serialize() {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(768);
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new MachineCheckpoint(activeTrip));
            // ObjectOutputStream buffers block data, so without this flush toByteArray could miss
            // the tail of the stream.
            out.flush();
            return bytes.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException("行程投影状态编码失败", ex);
        }
    }
}
