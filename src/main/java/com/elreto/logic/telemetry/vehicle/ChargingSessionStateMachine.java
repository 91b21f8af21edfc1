/*
 * Folds an ordered stream of charging segment snapshots into one running charging session and
 * reports read-only summaries of it. process routes each SegmentSample: types 5 and 6 go to
 * ActiveSession.applyChargingSegment, and every other type goes to applyEndingSegment, with types
 * 3 and 4 also settling the session through finishSession. ActiveSession keeps each summed
 * quantity as a completed total plus the current segment's contribution, so a redelivered segment
 * replaces its own share instead of adding it twice. SessionSummary derives energy, its source, a
 * capacity rate, a confidence level and quality flags from that state. serialize and restore carry
 * the active session across restarts by Java-serializing a MachineCheckpoint.
 */
package com.elreto.logic.telemetry.vehicle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 充电投影状态机的纯逻辑内核。
 *
 * <p>输入是按段编号排列的充电段快照，输出是会话摘要。</p>
 *
 * <p>溯源游标（watermark）拒绝比当前会话更旧的段；同一个段重复送达时，
 * 当前段的贡献会被覆盖而不是重复累加。</p>
 *
 * <p>对外暴露的 {@link SessionSummary} 是不可变的只读投影。</p>
 */
public final class ChargingSessionStateMachine {

  /**
   * Window after the latest connected end wall time within which diagnostic charge ranges are
   * still merged; 120000 ms is two minutes. A range whose last wall time lies past
   * latestConnectedEndWallMs plus this gap is ignored.
   */
  private static final long MAX_DIAGNOSTIC_WALL_GAP_MS = 120_000L;

  /**
   * The machine's only mutable state; null means no session is in progress. process, serialize and
   * snapshot read and write it while holding the instance lock.
   */
  public ActiveSession activeSession;

  /**
   * 将一段充电快照转换为会话状态。
   *
   * <p>返回当前会话的摘要，以及本次调用中被结算的会话摘要（如有）。</p>
   */
  public synchronized TransitionResult process(SegmentSample sample) {
    // Segments older than the session's newest source segment are dropped, and the current summary
    // is returned unchanged. An equal id passes, so a redelivered segment can overwrite its own
    // contribution: with lastSourceSegmentId 12, segment 11 is ignored and segment 12 is
    // reapplied.
    if (activeSession != null && sample.segmentId < activeSession.lastSourceSegmentId) {
      return new TransitionResult(activeSession.summarize(), null);
    }
    // 类型 5、6 的段属于连接中的会话，其余类型推动会话进入结束阶段
    boolean connectedSample = sample.segmentType == 5 || sample.segmentType == 6;
    if (connectedSample) {
      // A connected sample that arrives while the session is ENDING first settles that session, so
      // the sample starts a fresh one. The settled summary is then returned as finished, next to
      // the new current summary.
      SessionSummary finished = activeSession != null
          && activeSession.state == State.ENDING ? finishSession() : null;
      // With no session, the sample opens one in CANDIDATE state; the constructor records the
      // plug-in time, the plug SOC and the starting external counter from this sample.
      if (activeSession == null) {
        activeSession = new ActiveSession(sample);
      }
      // Read before the segment is applied, so it reflects the state from before this sample.
      boolean newSession = activeSession.state == State.CANDIDATE;
      // For a brand-new session the constructor has already set lastSourceSegmentId to this id, so
      // this call treats the sample as the same segment and rolls nothing up.
      activeSession.applyChargingSegment(sample);
      if (newSession && activeSession.state == State.OPEN) {
        // 首次进入 OPEN 不需要额外处理。
      }
      if (finished != null) {
        return new TransitionResult(activeSession.summarize(), finished);
      }
      return new TransitionResult(activeSession.summarize(), null);
    }
    // A non-connected sample with no session has nothing to settle and yields an empty result.
    if (activeSession == null) {
      return new TransitionResult(null, null);
    }
    // Read before anything changes, so only the first ending sample stamps the ending and unplug
    // times; later ending samples keep those first stamps.
    boolean alreadyEnding = activeSession.state == State.ENDING;
    // On the first ending sample the state is still pre-ENDING during this call, which is what
    // lets applyEndingSegment capture unplugSoc and the peak SOC exactly once.
    activeSession.applyEndingSegment(sample);
    if (!alreadyEnding) {
      activeSession.state = State.ENDING;
      activeSession.endingWallTimeMs = sample.wallTimeMs;
      activeSession.unplugWallTimeMs = sample.wallTimeMs;
    }
    // Types 3 and 4 settle the session at once: current is null, and finished carries the FINAL
    // summary, including this sample's ending contribution.
    if (sample.segmentType == 3 || sample.segmentType == 4) {
      return new TransitionResult(null, finishSession());
    }
    if (!alreadyEnding) {
      return new TransitionResult(activeSession.summarize(), null);
    }
    return new TransitionResult(activeSession.summarize(), null);
  }

  /**
   * Accepts finite values from 0 to 100 inclusive. NaN, infinities and -1 (the unset marker of the
   * SOC fields) are rejected.
   */
  public static boolean isValidPercent(double value) {
    return Double.isFinite(value) && value >= 0.0 && value <= 100.0;
  }

  /**
   * Writes the active session, which may be null, wrapped in a MachineCheckpoint through Java
   * object serialization; 768 bytes is only the initial buffer size. Holding the lock keeps the
   * session from changing mid-write, and an I/O failure is rethrown as IllegalStateException.
   */
  public synchronized byte[] serialize() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(768);
      try (ObjectOutputStream objects = new ObjectOutputStream(bytes)) {
        objects.writeObject(new MachineCheckpoint(activeSession));
        objects.flush();
        // Taken after flush has pushed the buffered object data into the byte array, and before
        // the stream closes.
        return bytes.toByteArray();
      }
    } catch (IOException exception) {
      throw new IllegalStateException("充电投影状态编码失败", exception);
    }
  }

  /**
   * Returns null for null or empty input, for a payload that is not a MachineCheckpoint, and for
   * any I/O, class-lookup or runtime failure while reading. Callers must therefore check for null
   * rather than catch. A checkpoint without a session yields an idle machine.
   */
  public static ChargingSessionStateMachine restore(byte[] bytes) {
    if (bytes == null || bytes.length == 0) {
      return null;
    }
    try (ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      Object value = objects.readObject();
      if (!(value instanceof MachineCheckpoint)) {
        return null;
      }
      MachineCheckpoint checkpoint = (MachineCheckpoint) value;
      ChargingSessionStateMachine machine = new ChargingSessionStateMachine();
      machine.activeSession = checkpoint.active;
      if (machine.activeSession != null) {
        // Brings a session saved with an older stateVersion up to version 3 before the machine is
        // used.
        machine.activeSession.migrate();
      }
      return machine;
    } catch (IOException | ClassNotFoundException | RuntimeException exception) {
      return null;
    }
  }

  /**
   * Current summary without feeding a sample; null when idle.
   */
  public synchronized SessionSummary snapshot() {
    return activeSession == null ? null : activeSession.summarize();
  }

  /**
   * True for finite values of zero or more. The external and capacity readings use -1 as their
   * unset marker, and this check rejects it.
   */
  public static boolean isNonNegativeFinite(double value) {
    return Double.isFinite(value) && value >= 0.0;
  }

  /**
   * Marks the session FINAL, summarizes it and clears activeSession, so the next connected sample
   * starts a new session. It needs a non-null active session and takes no lock of its own; process
   * calls it while already holding the instance lock.
   */
  public SessionSummary finishSession() {
    activeSession.state = State.FINAL;
    SessionSummary summary = activeSession.summarize();
    activeSession = null;
    return summary;
  }

  /**
   * A session moves from CANDIDATE to OPEN on its first type 6 sample, to ENDING on its first
   * non-connected sample, and to FINAL in finishSession. A CANDIDATE session can go straight to
   * ENDING without ever opening.
   */
  public enum State {
    /** 会话已开始，尚未确认充电。 */
    CANDIDATE,
    /** 已确认充电，会话保持打开。 */
    OPEN,
    /** 已看到结束证据，等待结算。 */
    ENDING,
    /** 会话已结算。 */
    FINAL
  }

  /**
   * Serializable wrapper around the active session, so restore can check the payload's type before
   * adopting it. A null session is stored as a null field.
   */
  public static final class MachineCheckpoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ActiveSession active;

    public MachineCheckpoint(ActiveSession active) {
      this.active = active;
    }
  }

  /** 状态机的输入：一个充电段的快照。 */
  public static final class SegmentSample {
    /**
     * The only non-final field, so a diagnostic charge range can be attached after construction.
     * Null means the segment carries none, and mergeDiagnosticCharge skips it.
     */
    public ChargeCounterRange diagnosticCharge;
    public final long segmentId;
    public final int segmentType;
    public final long wallTimeMs;
    public final long connectedEndWallMs;
    public final long chargingDurationMs;
    public final double soc;
    public final double endSoc;
    public final double peakSoc;
    public final double externalStartTotal;
    public final double externalEndTotal;
    public final double externalContribution;
    public final double capacityStartReading;
    public final double capacityEndReading;
    public final double capacityValue;
    public final double maxChargingPower;
    public final boolean socStartPrecise;
    public final boolean socEndPrecise;
    public final double batteryEnergy;
    public final long batteryCoverageMs;
    public final long batteryGapMs;
    public final double maxBatteryPower;
    public final double batteryVoltageMin;
    public final double batteryVoltageMax;
    public final double batteryCurrentMin;
    public final double batteryCurrentMax;
    public final int batterySoh;
    public final int batteryCellCount;
    public final int batteryAvailablePowerRaw;
    public final int evidenceMask;
    public final int qualityFlags;

    /**
     * Negative durations, energies, contributions, capacity values and powers are clamped to zero
     * here. SOC values, external and capacity start and end readings, voltages and currents keep
     * their raw values, so later checks can reject -1, NaN and other out-of-range values.
     */
    public SegmentSample(long segmentId, int segmentType, long wallTimeMs,
        long connectedEndWallMs, long chargingDurationMs, double soc, double endSoc,
        double peakSoc, double externalStartTotal, double externalEndTotal,
        double externalContribution, double capacityStartReading,
        double capacityEndReading, double capacityValue, double maxChargingPower,
        boolean socStartPrecise, boolean socEndPrecise, double batteryEnergy,
        long batteryCoverageMs, long batteryGapMs, double maxBatteryPower,
        double batteryVoltageMin, double batteryVoltageMax,
        double batteryCurrentMin, double batteryCurrentMax, int batterySoh,
        int batteryCellCount, int batteryAvailablePowerRaw,
        int evidenceMask, int qualityFlags) {
      this.segmentId = segmentId;
      this.segmentType = segmentType;
      this.wallTimeMs = wallTimeMs;
      this.connectedEndWallMs = connectedEndWallMs;
      this.chargingDurationMs = Math.max(0L, chargingDurationMs);
      this.soc = soc;
      this.endSoc = endSoc;
      this.peakSoc = peakSoc;
      this.externalStartTotal = externalStartTotal;
      this.externalEndTotal = externalEndTotal;
      this.externalContribution = Math.max(0D, externalContribution);
      this.capacityStartReading = capacityStartReading;
      this.capacityEndReading = capacityEndReading;
      this.capacityValue = Math.max(0D, capacityValue);
      this.maxChargingPower = Math.max(0D, maxChargingPower);
      this.socStartPrecise = socStartPrecise;
      this.socEndPrecise = socEndPrecise;
      this.batteryEnergy = Math.max(0D, batteryEnergy);
      this.batteryCoverageMs = Math.max(0L, batteryCoverageMs);
      this.batteryGapMs = Math.max(0L, batteryGapMs);
      this.maxBatteryPower = Math.max(0D, maxBatteryPower);
      this.batteryVoltageMin = batteryVoltageMin;
      this.batteryVoltageMax = batteryVoltageMax;
      this.batteryCurrentMin = batteryCurrentMin;
      this.batteryCurrentMax = batteryCurrentMax;
      this.batterySoh = batterySoh;
      this.batteryCellCount = batteryCellCount;
      this.batteryAvailablePowerRaw = batteryAvailablePowerRaw;
      this.evidenceMask = evidenceMask;
      this.qualityFlags = qualityFlags;
    }

  }

  /** 会话摘要的不可变快照。 */
  public static final class SessionSummary {
    public final long sessionId;
    public final State state;
    public final long plugInWallTimeMs;
    public final long firstChargeWallTimeMs;
    public final long lastChargeWallTimeMs;
    public final long endingWallTimeMs;
    public final long unplugWallTimeMs;
    public final double plugSoc;
    public final double chargeStartSoc;
    public final double chargeEndSoc;
    public final double peakSoc;
    public final double unplugSoc;
    public final double startExternalTotal;
    public final double endExternalTotal;
    public final double externalTotal;
    public final double capacityTotal;
    public final double diagnosticDelta;
    public final double energyTotal;
    public final String energySource;
    public final double externalCapacityGap;
    public final long chargingDurationMs;
    public final long connectWaitMs;
    public final double maxChargingPower;
    public final double batteryEnergyTotal;
    public final long batteryCoverageMs;
    public final long batteryGapMs;
    public final double maxBatteryPower;
    public final double batteryVoltageMin;
    public final double batteryVoltageMax;
    public final double batteryCurrentMin;
    public final double batteryCurrentMax;
    public final int batterySoh;
    public final int batteryCellCount;
    public final int batteryAvailablePowerRaw;
    public final boolean socPrecise;
    public final double capacityRate;
    public final String energyConfidence;
    public final int chargeIntervalCount;
    public final long firstSourceSegmentId;
    public final long lastSourceSegmentId;
    public final int evidenceMask;
    public final int qualityFlags;

    /**
     * Copies the session's fields and derives the rest in one pass. Every field is final, so the
     * summary does not follow later changes to the session.
     */
    public SessionSummary(ActiveSession session) {
      sessionId = session.sessionId;
      state = session.state;
      plugInWallTimeMs = session.plugInWallTimeMs;
      firstChargeWallTimeMs = session.firstChargeWallTimeMs;
      lastChargeWallTimeMs = session.lastChargeWallTimeMs;
      endingWallTimeMs = session.endingWallTimeMs;
      unplugWallTimeMs = session.unplugWallTimeMs;
      plugSoc = session.plugSoc;
      chargeStartSoc = session.chargeStartSoc;
      chargeEndSoc = session.chargeEndSoc;
      peakSoc = session.peakSoc;
      unplugSoc = session.unplugSoc;
      startExternalTotal = session.startExternalChargingTotal;
      endExternalTotal = session.endExternalChargingTotal;
      // Each total is the completed segments plus the current segment's contribution, floored at
      // zero.
      double externalTotal = session.externalTotal();
      this.externalTotal = externalTotal;
      double capacityTotal = session.capacityTotal();
      this.capacityTotal = capacityTotal;
      // These are SOC percentages, not energy; socDelta below is the SOC rise in percentage
      // points.
      double startTotal = chargeStartSoc;
      double endTotal = chargeEndSoc;
      ChargeCounterRange diagnosticCharge = session.diagnosticCharge;
      // -1 marks that no diagnostic range was collected; a negative delta from the range is also
      // passed over by the energy choice below.
      diagnosticDelta = diagnosticCharge == null
          ? -1D : diagnosticCharge.delta(firstChargeWallTimeMs, lastChargeWallTimeMs);
      // Energy source priority: first the external counter, when it moved by more than 1e-9 and no
      // counter reset was seen; then a non-negative diagnostic delta; then the integrated battery
      // power, if any coverage time exists; otherwise NONE with zero energy. For example, external
      // 0 and diagnostic delta 12.4 give 12.4 from BATTERY_CHARGE_CUMULATIVE.
      if (externalTotal > 1e-9D && !session.externalCounterReset) {
        energyTotal = externalTotal;
        energySource = "EXTERNAL_CUMULATIVE";
      } else if (diagnosticDelta >= 0D) {
        energyTotal = diagnosticDelta;
        energySource = "BATTERY_CHARGE_CUMULATIVE";
      } else if (session.batteryCoverageTotalMs() > 0L) {
        energyTotal = session.batteryEnergyTotal();
        energySource = "BATTERY_POWER_INTEGRAL";
      } else {
        energyTotal = 0D;
        energySource = "NONE";
      }
      // The absolute difference between the external and capacity totals, computed only when both
      // are positive; otherwise it is 0, so the mismatch flag below cannot fire.
      externalCapacityGap = externalTotal > 1e-9D && capacityTotal > 1e-9D
          ? Math.abs(externalTotal - capacityTotal) : 0D;
      double externalCapacityGap = this.externalCapacityGap;
      chargingDurationMs = session.chargingDurationTotalMs();
      // The connect wait ends at the unplug time once one is stamped, and otherwise at the latest
      // connected end seen. A result earlier than plug-in is floored at zero.
      long disconnectedMs = unplugWallTimeMs > 0L
          ? unplugWallTimeMs : session.latestConnectedEndWallMs;
      connectWaitMs = Math.max(0L, disconnectedMs - plugInWallTimeMs);
      maxChargingPower = session.maxChargingPower;
      batteryEnergyTotal = session.batteryEnergyTotal();
      batteryCoverageMs = session.batteryCoverageTotalMs();
      batteryGapMs = session.batteryGapTotalMs();
      double externalComparable = externalTotal;
      maxBatteryPower = session.maxBatteryPower;
      batteryVoltageMin = session.batteryVoltageMin;
      batteryVoltageMax = session.batteryVoltageMax;
      batteryCurrentMin = session.batteryCurrentMin;
      batteryCurrentMax = session.batteryCurrentMax;
      batterySoh = session.batterySoh;
      batteryCellCount = session.batteryCellCount;
      batteryAvailablePowerRaw = session.batteryAvailablePowerRaw;
      // Precise only when both the start and the end SOC readings were flagged precise.
      socPrecise = session.chargeStartSocPrecise && session.chargeEndSocPrecise;
      double socDelta = endTotal - startTotal;
      boolean singleInterval = session.chargeIntervalCount == 1;
      // A capacity rate needs exactly one charge interval, both SOC values within 0 to 100, and a
      // rise of at least 20 points.
      boolean socValid = singleInterval
          && isValidPercent(startTotal) && isValidPercent(endTotal) && socDelta >= 20D;
      // Battery coverage must reach 95% of the charging duration; with zero duration the ratio
      // counts as 0, so the window is incomplete. For example, 57 minutes of coverage over 60
      // minutes of charging gives 0.95, which passes.
      boolean windowComplete = socValid && batteryEnergyTotal > 1e-9D
          && (chargingDurationMs > 0L
          ? (double) batteryCoverageMs / (double) chargingDurationMs : 0D) >= 0.95D;
      boolean trustedEnergy = "EXTERNAL_CUMULATIVE".equals(energySource)
          || "BATTERY_CHARGE_CUMULATIVE".equals(energySource);
      // Without valid SOC, positive energy, and either a cumulative source or a complete window,
      // the rate stays 0 and the confidence stays NONE.
      if (!socValid || !(energyTotal > 1e-9D) || (!trustedEnergy && !windowComplete)) {
        capacityRate = 0D;
        energyConfidence = "NONE";
      } else {
        // Energy per 100 SOC points: 15 energy units over a rise from 30 to 80 gives 15 * 100 / 50
        // = 30.
        capacityRate = energyTotal * 100D / socDelta;
        // HIGH needs precise SOC, a rise of at least 30 points, and either a cumulative source or
        // no battery gap time; anything else is MEDIUM.
        energyConfidence = socPrecise && socDelta >= 30D
            && (trustedEnergy || batteryGapMs == 0L)
            ? "HIGH" : "MEDIUM";
      }
      chargeIntervalCount = session.chargeIntervalCount;
      firstSourceSegmentId = session.firstSourceSegmentId;
      lastSourceSegmentId = session.lastSourceSegmentId;
      evidenceMask = session.evidenceMask;
      // The session's flags plus three derived bits: 0x1000 for energy with no charge interval,
      // 0x4000 for energy taken from a battery source, and 0x8000 for external and capacity totals
      // that disagree.
      int flags = session.qualityFlags;
      if (chargeIntervalCount == 0 && energyTotal > 1e-9D) {
        flags |= 0x1000;
      }
      if ("BATTERY_CHARGE_CUMULATIVE".equals(energySource)
          || "BATTERY_POWER_INTEGRAL".equals(energySource)) {
        flags |= 0x4000;
      }
      // The gap threshold is 5% of the larger total, but never below 0.3. Totals 10 and 10.4 give
      // a gap of 0.4 against a threshold of 0.52, so no flag; totals 10 and 11 give 1.0 against
      // 0.55 and set the flag.
      if (externalCapacityGap > Math.max(0.3D,
          Math.max(externalComparable, capacityTotal) * 0.05D)) {
        flags |= 0x8000;
      }
      qualityFlags = flags;
    }
  }

  /**
   * Pairs the summary of the session still open after a sample, null when none, with the summary
   * that sample settled, null when none. Both are non-null when a connected sample settles an
   * ENDING session and starts a new one.
   */
  public static final class TransitionResult {
    public final SessionSummary current;
    public final SessionSummary finished;

    public TransitionResult(SessionSummary current, SessionSummary finished) {
      this.current = current;
      this.finished = finished;
    }
  }

  /**
   * Mutable accumulator behind the machine, and the object stored in checkpoints. Each summed
   * quantity is split into a completed part and a current-segment part keyed by segment id. A new
   * segment first folds the current part into the completed part, while a repeat of the same
   * segment only overwrites the current part.
   */
  public static final class ActiveSession implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Taken from the first segment's id, so it always equals firstSourceSegmentId.
     */
    private final long sessionId;
    private final long plugInWallTimeMs;
    private final long firstSourceSegmentId;
    private long lastSourceSegmentId;
    private int lastSegmentType;
    /**
     * Checkpoint format marker read by migrate; new sessions start at 3.
     */
    private int stateVersion;
    private State state = State.CANDIDATE;
    private long firstChargeWallTimeMs;
    private long lastChargeWallTimeMs;
    private long endingWallTimeMs;
    private long unplugWallTimeMs;
    /**
     * -1 marks an unset SOC or reading in these fields, and isValidPercent or isNonNegativeFinite
     * rejects it.
     */
    private double plugSoc = -1D;
    private double chargeStartSoc = -1D;
    private double chargeEndSoc = -1D;
    private boolean chargeStartSocPrecise;
    private boolean chargeEndSocPrecise;
    private double peakSoc = -1D;
    private double unplugSoc = -1D;
    private double startExternalChargingTotal = -1D;
    private double endExternalChargingTotal = -1D;
    private double externalCompleted;
    /**
     * Last external end reading seen. The next segment's start reading is compared with it, either
     * to carry counter movement between segments or to detect a backward jump.
     */
    private double previousExternalEnd = -1D;
    private double currentExternalContribution;
    private long currentExternalSegmentId;
    private long latestConnectedEndWallMs;
    private double capacityCompleted;
    private double currentCapacityContribution;
    private long currentCapacitySegmentId;
    /**
     * Baseline subtracted from the current segment's observed capacity; when it is 0, the observed
     * value counts in full.
     */
    private double currentCapacityBase;
    private boolean hasCapacitySegment;
    private double previousChargeCapacityEnd = -1D;
    private double maxChargingPower;
    private double batteryEnergyCompleted;
    private long batteryEnergyCoverageCompletedMs;
    private long batteryEnergyGapCompletedMs;
    private double currentBatteryEnergy;
    private long currentBatteryEnergyCoverageMs;
    private long currentBatteryEnergyGapMs;
    private long currentBatteryEnergySegmentId;
    private double maxBatteryPower;
    private double batteryVoltageMin = -1D;
    private double batteryVoltageMax = -1D;
    /**
     * NaN serves as the unset marker here, because a current reading may be negative; finiteMin
     * and finiteMax treat NaN as empty.
     */
    private double batteryCurrentMin = Double.NaN;
    private double batteryCurrentMax = Double.NaN;
    private int batterySoh = -1;
    private int batteryCellCount = -1;
    private int batteryAvailablePowerRaw = -1;
    private long chargingDurationCompletedMs;
    private long currentChargingDurationMs;
    private long currentChargingSegmentId;
    private int chargeIntervalCount;
    private int evidenceMask;
    private int qualityFlags;
    /**
     * Once set, it stays set for the session, and the external counter is no longer chosen as the
     * energy source.
     */
    private boolean externalCounterReset;
    private ChargeCounterRange diagnosticCharge;

    /**
     * Seeds identity, plug-in time and plug SOC from the opening sample, and starts the external
     * tracker at the sample's start reading when that reading is valid. The trailing
     * updateExternal call with newSegment false records this sample's contribution and end reading
     * without rolling anything up.
     */
    public ActiveSession(SegmentSample sample) {
      sessionId = sample.segmentId;
      plugInWallTimeMs = sample.wallTimeMs;
      firstSourceSegmentId = sample.segmentId;
      lastSourceSegmentId = sample.segmentId;
      lastSegmentType = sample.segmentType;
      stateVersion = 3;
      if (ChargingSessionStateMachine.isValidPercent(sample.soc)) {
        plugSoc = sample.soc;
      }
      if (ChargingSessionStateMachine.isValidPercent(sample.peakSoc)) {
        // peakSoc starts at -1, so any valid sample peak replaces it.
        peakSoc = Math.max(peakSoc, sample.peakSoc);
      }
      latestConnectedEndWallMs = sample.connectedEndWallMs;
      if (ChargingSessionStateMachine.isNonNegativeFinite(sample.externalStartTotal)) {
        startExternalChargingTotal = sample.externalStartTotal;
        endExternalChargingTotal = sample.externalStartTotal;
        previousExternalEnd = sample.externalStartTotal;
      }
      updateExternal(sample, false, false);
    }

    /**
     * Applies a connected sample. A sample whose id is not above lastSourceSegmentId counts as a
     * repeat of the current segment, and its values replace the current contributions instead of
     * adding to them. Only type 6 updates the charging fields; a new segment of another connected
     * type just rolls the current segment into the completed totals.
     */
    public void applyChargingSegment(SegmentSample sample) {
      boolean sameSegment = sample.segmentId <= lastSourceSegmentId;
      if (sample.segmentId > lastSourceSegmentId) {
        lastSourceSegmentId = sample.segmentId;
      }
      if (ChargingSessionStateMachine.isValidPercent(sample.peakSoc)) {
        peakSoc = Math.max(peakSoc, sample.peakSoc);
      }
      latestConnectedEndWallMs = Math.max(
          latestConnectedEndWallMs, sample.connectedEndWallMs);
      mergeDiagnosticCharge(sample);
      updateExternal(sample, !sameSegment, false);
      evidenceMask |= sample.evidenceMask;
      qualityFlags |= sample.qualityFlags;
      maxChargingPower = Math.max(maxChargingPower, sample.maxChargingPower);
      if (sample.segmentType == 6) {
        // The first type 6 sample opens the session and fixes the charge start time and SOC,
        // falling back to plugSoc when the sample's SOC is invalid.
        if (state == State.CANDIDATE) {
          state = State.OPEN;
          firstChargeWallTimeMs = sample.wallTimeMs;
          chargeStartSoc = isValidPercent(sample.soc) ? sample.soc : plugSoc;
          chargeStartSocPrecise = sample.socStartPrecise;
        }
        // An interval is counted when a new type 6 segment follows a segment of another type, so
        // consecutive type 6 segments form one interval. A session whose very first sample is type
        // 6 is treated as the same segment and gets the count 1 from the else branch.
        if (!sameSegment && lastSegmentType != 6) {
          chargeIntervalCount++;
        } else if (chargeIntervalCount == 0) {
          chargeIntervalCount = 1;
        }
        // Moves the previous charging segment's duration into the completed total before this
        // segment's value takes over the current slot.
        if (!sameSegment && currentChargingSegmentId != sample.segmentId) {
          chargingDurationCompletedMs += currentChargingDurationMs;
          currentChargingDurationMs = 0L;
        }
        currentChargingSegmentId = sample.segmentId;
        // Overwritten, not added, so a repeated segment counts its latest duration once.
        currentChargingDurationMs = Math.max(0L, sample.chargingDurationMs);
        updateCapacity(sample, !sameSegment);
        lastChargeWallTimeMs = Math.max(lastChargeWallTimeMs, sample.connectedEndWallMs);
        if (isValidPercent(sample.endSoc)) {
          chargeEndSoc = sample.endSoc;
        }
        // Precision follows the latest sample, even when its endSoc was invalid and chargeEndSoc
        // kept the earlier value.
        chargeEndSocPrecise = sample.socEndPrecise;
        // Same roll-over as the duration: the previous segment's battery energy, coverage and gap
        // go into the completed sums before being replaced.
        if (!sameSegment && currentBatteryEnergySegmentId != sample.segmentId) {
          batteryEnergyCompleted += currentBatteryEnergy;
          batteryEnergyCoverageCompletedMs += currentBatteryEnergyCoverageMs;
          batteryEnergyGapCompletedMs += currentBatteryEnergyGapMs;
          currentBatteryEnergy = 0D;
          currentBatteryEnergyCoverageMs = 0L;
          currentBatteryEnergyGapMs = 0L;
        }
        currentBatteryEnergySegmentId = sample.segmentId;
        currentBatteryEnergy = sample.batteryEnergy;
        currentBatteryEnergyCoverageMs = sample.batteryCoverageMs;
        currentBatteryEnergyGapMs = sample.batteryGapMs;
        maxBatteryPower = Math.max(maxBatteryPower, sample.maxBatteryPower);
        // The voltage minimum ignores non-positive readings, while the current extremes accept any
        // finite value, including negatives.
        batteryVoltageMin = positiveMin(batteryVoltageMin, sample.batteryVoltageMin);
        batteryVoltageMax = finiteMax(batteryVoltageMax, sample.batteryVoltageMax);
        batteryCurrentMin = finiteMin(batteryCurrentMin, sample.batteryCurrentMin);
        batteryCurrentMax = finiteMax(batteryCurrentMax, sample.batteryCurrentMax);
        // A negative SOH, a non-positive cell count or a negative raw power value leaves the last
        // known value in place.
        if (sample.batterySoh >= 0) batterySoh = sample.batterySoh;
        if (sample.batteryCellCount > 0) batteryCellCount = sample.batteryCellCount;
        if (sample.batteryAvailablePowerRaw >= 0) {
          batteryAvailablePowerRaw = sample.batteryAvailablePowerRaw;
        }
      } else if (!sameSegment) {
        rollUpCurrentSegment();
      }
      // Updated only on new segments, so a repeat cannot change the interval test above.
      if (!sameSegment) lastSegmentType = sample.segmentType;
    }

    /**
     * Applies a non-connected sample. A new segment id first rolls the current charging segment
     * into the completed totals, so anything this segment reports lands in fresh current slots.
     */
    public void applyEndingSegment(SegmentSample sample) {
      boolean sameSegment = sample.segmentId <= lastSourceSegmentId;
      if (sample.segmentId > lastSourceSegmentId) {
        lastSourceSegmentId = sample.segmentId;
        rollUpCurrentSegment();
      }
      // Diagnostic ranges from ending samples are merged only for types other than 3 and 4, and
      // only within the allowed gap after the last connected end.
      if (sample.segmentType != 3
          && sample.segmentType != 4
          && sample.wallTimeMs <= latestConnectedEndWallMs + MAX_DIAGNOSTIC_WALL_GAP_MS) {
        mergeDiagnosticCharge(sample);
      }
      // endingSample true makes updateExternal set 0x2000 when the counter keeps rising after
      // charging.
      updateExternal(sample, !sameSegment, true);
      updateCapacity(sample, !sameSegment);
      // On the first ending sample the state is not yet ENDING, because process sets it
      // afterwards, so unplugSoc and the peak are captured from that sample only.
      if (state != State.ENDING) {
        if (isValidPercent(sample.soc)) {
          unplugSoc = sample.soc;
        }
        if (ChargingSessionStateMachine.isValidPercent(sample.peakSoc)) {
          peakSoc = Math.max(peakSoc, sample.peakSoc);
        }
      }
      evidenceMask |= sample.evidenceMask;
      qualityFlags |= sample.qualityFlags;
      lastSourceSegmentId = Math.max(lastSourceSegmentId, sample.segmentId);
      if (!sameSegment) lastSegmentType = sample.segmentType;
    }

    /**
     * Keeps a single merged range. A range that ends beyond the gap window after the latest
     * connected end is dropped, and the first accepted range is stored as it is.
     */
    public void mergeDiagnosticCharge(SegmentSample sample) {
      ChargeCounterRange sampleRange = sample.diagnosticCharge;
      if (sampleRange == null) return;
      if (sampleRange.lastWallMs > latestConnectedEndWallMs + MAX_DIAGNOSTIC_WALL_GAP_MS) return;
      diagnosticCharge = diagnosticCharge == null
          ? sampleRange : diagnosticCharge.merge(sampleRange);
    }

    /**
     * Tracks external counter energy. On a new segment, the current contribution is folded in and
     * the rise between the previous end reading and this start reading is added; a drop of more
     * than 1e-9 sets the reset state instead.
     */
    public void updateExternal(SegmentSample sample, boolean newSegment, boolean endingSample) {
      double startTotal = sample.externalStartTotal;
      if (newSegment) {
        externalCompleted += currentExternalContribution;
        currentExternalContribution = 0D;
        currentExternalSegmentId = 0L;
        if (isNonNegativeFinite(previousExternalEnd)
            && isNonNegativeFinite(startTotal)) {
          // Example: a previous end of 120.0 and a new start of 121.5 add 1.5 to the completed
          // total, while a start of 3.0 sets externalCounterReset.
          double propagatedDelta = startTotal - previousExternalEnd;
          if (propagatedDelta >= -1e-9D) {
            externalCompleted += Math.max(0D, propagatedDelta);
          } else {
            externalCounterReset = true;
          }
        }
      }
      boolean trackerStartedInSameSegment = false;
      // If no valid start has been seen yet, the tracker starts at this sample's start reading, or
      // at its end reading when the start is unusable. In that case this sample's own contribution
      // is not added.
      if (!isNonNegativeFinite(startExternalChargingTotal)) {
        double observedStart = startTotal;
        if (!isNonNegativeFinite(observedStart)) {
          observedStart = sample.externalEndTotal;
        }
        if (isNonNegativeFinite(observedStart)) {
          startExternalChargingTotal = observedStart;
          previousExternalEnd = observedStart;
          currentExternalContribution = 0D;
          trackerStartedInSameSegment = true;
        }
      }
      // The contribution slot is bound to one segment id. A sample with a different id fills it
      // only after a new segment has cleared the slot to 0.
      if (currentExternalSegmentId == 0L || currentExternalSegmentId == sample.segmentId) {
        currentExternalSegmentId = sample.segmentId;
        if (!trackerStartedInSameSegment) {
          currentExternalContribution = Math.max(0D, sample.externalContribution);
        }
      }
      // Bit 0x20 in the sample's quality flags also forces the reset state.
      if ((sample.qualityFlags & 0x20) != 0) {
        externalCounterReset = true;
      }
      double end = sample.externalEndTotal;
      if (isNonNegativeFinite(end)) {
        // On ending samples, an end reading above the previous one sets 0x2000. Any valid end then
        // becomes the new reference reading.
        if (endingSample && isNonNegativeFinite(previousExternalEnd)
            && end > previousExternalEnd + 1e-9D) {
          qualityFlags |= 0x2000;
        }
        endExternalChargingTotal = end;
        previousExternalEnd = end;
      }
    }

    /**
     * Completed part plus current part, floored at zero; the total methods below follow the same
     * pattern.
     */
    public double externalTotal() {
      return Math.max(0D, externalCompleted + currentExternalContribution);
    }

    public double capacityTotal() {
      return Math.max(0D, capacityCompleted + currentCapacityContribution);
    }

    public long chargingDurationTotalMs() {
      return Math.max(0L, chargingDurationCompletedMs + currentChargingDurationMs);
    }

    public double batteryEnergyTotal() {
      return Math.max(0D, batteryEnergyCompleted + currentBatteryEnergy);
    }

    public long batteryCoverageTotalMs() {
      return Math.max(0L, batteryEnergyCoverageCompletedMs + currentBatteryEnergyCoverageMs);
    }

    public long batteryGapTotalMs() {
      return Math.max(0L, batteryEnergyGapCompletedMs + currentBatteryEnergyGapMs);
    }

    /**
     * Tracks the capacity contribution. Samples with no positive value and no valid reading are
     * ignored. The contribution is the observed total minus a base chosen when the segment's slot
     * is first bound.
     */
    public void updateCapacity(SegmentSample sample, boolean newSegment) {
      if (!(sample.capacityValue > 1e-9D)
          && !isNonNegativeFinite(sample.capacityStartReading)
          && !isNonNegativeFinite(sample.capacityEndReading)) {
        return;
      }
      if (newSegment && currentCapacitySegmentId != sample.segmentId) {
        capacityCompleted += currentCapacityContribution;
        currentCapacityContribution = 0D;
        // 读数相对上一段末尾明显回落时视为计数器重置，不继承上一段的基线
        double reset = previousChargeCapacityEnd;
        // A start reading counts as a reset when it is at least 0.5 below the previous end, and it
        // is either at most 0.2 or at least half of that end lower. Previous end 8.0 with start
        // 0.1 is a reset; previous end 8.0 with start 7.0 is not, and the base becomes max(8.0,
        // 7.0) = 8.0.
        boolean explicitReset = isNonNegativeFinite(reset)
            && isNonNegativeFinite(sample.capacityStartReading)
            && reset - sample.capacityStartReading >= 0.5D
            && (sample.capacityStartReading <= 0.2D
                || reset - sample.capacityStartReading
                >= Math.max(0.5D, reset * 0.5D));
        // The first capacity segment, a reset or a missing start reading uses base 0, so the
        // observed value counts in full.
        boolean needsBase = !hasCapacitySegment || explicitReset
            || !isNonNegativeFinite(sample.capacityStartReading);
        currentCapacityBase = needsBase
            ? 0D : Math.max(previousChargeCapacityEnd, sample.capacityStartReading);
        currentCapacitySegmentId = sample.segmentId;
        hasCapacitySegment = true;
      } else if (currentCapacitySegmentId == 0L) {
        currentCapacityBase = hasCapacitySegment
            ? Math.max(0D, sample.capacityStartReading) : 0D;
        currentCapacitySegmentId = sample.segmentId;
        hasCapacitySegment = true;
      }
      // The observed total prefers a positive capacity value, then the end reading, then the start
      // reading floored at zero. For example, base 8.0 and end reading 11.5 give a contribution of
      // 3.5.
      double observedTotal = sample.capacityValue > 1e-9D
          ? sample.capacityValue
          : isNonNegativeFinite(sample.capacityEndReading)
          ? sample.capacityEndReading
          : Math.max(0D, sample.capacityStartReading);
      currentCapacityContribution = Math.max(0D, observedTotal - currentCapacityBase);
      if (isNonNegativeFinite(sample.capacityEndReading)) {
        previousChargeCapacityEnd = sample.capacityEndReading;
      }
    }

    /**
     * Closes the current segment for duration, capacity and battery sums; external energy is
     * rolled by updateExternal. It clears the segment ids, so the next sample binds fresh slots.
     */
    public void rollUpCurrentSegment() {
      chargingDurationCompletedMs += currentChargingDurationMs;
      currentChargingDurationMs = 0L;
      currentChargingSegmentId = 0L;
      capacityCompleted += currentCapacityContribution;
      currentCapacityContribution = 0D;
      currentCapacitySegmentId = 0L;
      batteryEnergyCompleted += currentBatteryEnergy;
      currentBatteryEnergy = 0D;
      batteryEnergyCoverageCompletedMs += currentBatteryEnergyCoverageMs;
      currentBatteryEnergyCoverageMs = 0L;
      batteryEnergyGapCompletedMs += currentBatteryEnergyGapMs;
      currentBatteryEnergyGapMs = 0L;
      currentBatteryEnergySegmentId = 0L;
    }

    /**
     * Minimum over positive finite values; a current value of -1 means none yet, so the first
     * positive reading is taken.
     */
    static double positiveMin(double current, double next) {
      if (!Double.isFinite(next) || next <= 0D) return current;
      return current > 0D ? Math.min(current, next) : next;
    }

    /**
     * A NaN current value means empty, so the first finite reading is taken as it is.
     */
    static double finiteMin(double current, double next) {
      if (!Double.isFinite(next)) return current;
      return Double.isFinite(current) ? Math.min(current, next) : next;
    }

    static double finiteMax(double current, double next) {
      if (!Double.isFinite(next)) return current;
      return Double.isFinite(current) ? Math.max(current, next) : next;
    }

    /**
     * Each call builds a new SessionSummary from the fields as they are now.
     */
    public SessionSummary summarize() {
      return new SessionSummary(this);
    }

    /**
     * Upgrades a restored session to stateVersion 3. Versions below 2 also rebuild the completed
     * external total as end minus start (0 when either reading is invalid or the end is lower),
     * and re-derive the reference end and the latest connected end. Every pre-3 session loses its
     * precision flags and all battery statistics, which return to their unset values.
     */
    public void migrate() {
      if (stateVersion >= 3) return;
      if (stateVersion < 2) {
        double observedExternal = isNonNegativeFinite(startExternalChargingTotal)
            && isNonNegativeFinite(endExternalChargingTotal)
            && endExternalChargingTotal >= startExternalChargingTotal
            ? endExternalChargingTotal - startExternalChargingTotal : 0D;
        externalCompleted = observedExternal;
        previousExternalEnd = endExternalChargingTotal;
        latestConnectedEndWallMs = Math.max(plugInWallTimeMs, lastChargeWallTimeMs);
      }
      chargeStartSocPrecise = false;
      chargeEndSocPrecise = false;
      batteryEnergyCompleted = 0D;
      batteryEnergyCoverageCompletedMs = 0L;
      batteryEnergyGapCompletedMs = 0L;
      currentBatteryEnergy = 0D;
      currentBatteryEnergyCoverageMs = 0L;
      currentBatteryEnergyGapMs = 0L;
      currentBatteryEnergySegmentId = 0L;
      maxBatteryPower = 0D;
      batteryVoltageMin = -1D;
      batteryVoltageMax = -1D;
      batteryCurrentMin = Double.NaN;
      batteryCurrentMax = Double.NaN;
      batterySoh = -1;
      batteryCellCount = -1;
      batteryAvailablePowerRaw = -1;
      stateVersion = 3;
    }
  }
}
