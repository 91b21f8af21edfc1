/*
 * Turns a stream of off-power telemetry points into per-session journals and later database
 * records. onPoint opens, resumes, updates and closes the session held in segment, buffers points
 * and writes them to a spool journal through writeSession. Closed sessions wait in sessions until
 * persistCurves copies each journal to the curve directory, inserts it through the dao and deletes
 * the spool. At start-up, restore rebuilds sessions and pendingSession from the spool, and the
 * next point then resumes or abandons the pending one.
 */
package com.elreto.diplus.host.persistent;

import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.logic.telemetry.soltetec.SolteTecJournal;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;
import app.soltetec.SolteTecTracker;
import app.telemetry.db.TelemetryDao;
import app.util.AppUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/** Owns the open off-power segment and spools its points; the last-id file is the only manifest.
* Unchanged points are logged at most every 10 s; a gap over 45 s breaks the curve. Spooled curves are moved and pruned in persistCurves. */
public final class SolteTecStore {
  /**
   * A session still open from before a restart is resumed only if the next point arrives within 5
   * min after its end wall time.
   */
  private static final long RESUME_GAP_MS = 5 * 60 * 1000L;
  private static final long WAKE_LOG_INTERVAL = 10_000L, LIVE_FLUSH = 30_000L;
  private static final int MAX_OPEN_POINTS = 2048;
  /**
   * Once stored curves pass 128 MiB, persistCurves deletes curves until they total 96 MiB or less.
   */
  private static final long CURVE_LIMIT = 128 * 1024 * 1024L, CURVE_TARGET = 96 * 1024 * 1024L;
  public final File spoolDir, curveDir;
  public SolteTecTracker segment;
  public SolteTecSession openSession, pendingSession;
  public final LinkedHashMap<Long, SolteTecSession> sessions = new LinkedHashMap<>();
  public final ArrayList<SolteTecPoint> points = new ArrayList<>();
  public SolteTecPoint lastPoint, lastStoredPoint;
  /**
   * lastWallMs holds the elapsed time of the last accepted point, not wall time.
   */
  public long lastId, lastWallMs;
  public int pendingState = -1;
  /**
   * Elapsed time of the last successful write; it times the 30 s live flush.
   */
  public long lastElapsedMs;
  /**
   * journalDirty marks a failed write whose points may be partly on disk; baseLoaded marks that
   * the dao's highest id is folded into lastId.
   */
  public boolean journalDirty, baseLoaded;
  public SolteTecStore(File persistent, File cache) {
    spoolDir = new File(cache, "off-power");
    curveDir = new File(persistent, "telemetry/off-power");
  }
  /**
   * Clears in-memory state, then raises lastId to the highest of the stored id, every numeric
   * journal name and every recovered session id.
   */
  public final void restore() throws IOException {
    segment = null; openSession = null; pendingSession = null; points.clear(); sessions.clear();
    lastPoint = null;
    lastStoredPoint = null;
    pendingState = -1;
    journalDirty = false;
    baseLoaded = false;
    File idFile = new File(spoolDir, "last-id");
    if (idFile.isFile()) try (DataInputStream in = new DataInputStream(new FileInputStream(idFile))) {
      lastId = Math.max(lastId, in.readLong());
    }
    File[] files = spoolDir.listFiles((dir, name) -> name.endsWith(".opwr"));
    if (files == null) return;
    Arrays.sort(files, Comparator.comparing(File::getName));
    for (File file : files) {
      try { lastId = Math.max(lastId, Long.parseLong(file.getName().replace(".opwr", ""))); }
      catch (NumberFormatException ignored) { continue; }
      try {
        SolteTecJournal.ReadResult result = SolteTecJournal.recover(file);
        SolteTecSession session = result.summary;
        if (session == null) continue;
        lastId = Math.max(lastId, session.id);
        // A journal that was cut short is marked interrupted, and its summary is appended again
        // with no points.
        if (result.partial) {
          session.interrupted = true;
          SolteTecJournal.append(file, session, Collections.emptyList());
        }
        session.curveBytes = file.length();
        // Only one open session survives. If journals 100 and 200 are both open, 100 is abandoned
        // and 200 stays pending.
        if (!session.closed) {
          if (pendingSession != null && session.id > pendingSession.id) {
            SolteTecSession old = pendingSession;
            abandonSession(old);
          } else if (pendingSession != null) {
            abandonSession(session);
            continue;
          }
          pendingSession = session;
        } else {
          sessions.put(session.id, session);
        }
      } catch (IOException e) { AppUtils.logMessage("熄火记录暂不能恢复:" + file.getName() + ":" + e); }
    }
    // A pending session with an id below lastId is closed as abandoned rather than left to resume.
    if (pendingSession != null && pendingSession.id < lastId) {
      abandonSession(pendingSession);
      pendingSession = null;
    }
  }
  // point flag bits: 1 = break before this point, 4 = first point of a session, 8 = closing point
  public final void onPoint(int state, long elapsedMs, SolteTecPoint point) throws IOException {
    // An openSession still set here means its last write threw, so the close is retried before
    // anything else.
    if (openSession != null) closeOpenSession();
    if (pendingSession != null) {
      if (state < 0) return;
      // Example: a session ends at wall 1000000 and a state-0 point comes at 1240000. That is
      // 240000 ms later, within 300000, so the session resumes; 1400000 would abandon it.
      boolean resume = point.wallMs - pendingSession.endWallMs >= 0L &&
          point.wallMs - pendingSession.endWallMs <= RESUME_GAP_MS && state == 0;
      if (resume) {
        if (pendingSession.closed || point.wallMs < pendingSession.endWallMs)
          throw new IllegalArgumentException("invalid resume boundary");
        segment = new SolteTecTracker(pendingSession, point.wallMs, elapsedMs);
        point.flags |= 1;
        lastPoint = null;
        lastStoredPoint = null;
        lastElapsedMs = elapsedMs;
      } else abandonSession(pendingSession);
      pendingSession = null;
    }
    if (segment == null) {
      if (state == 0) {
        // A new id is the wall time but always above the previous id: lastId 5000 and wallMs 4000
        // give 5001. It is saved before the segment starts.
        lastId = Math.max(lastId + 1, point.wallMs);
        writeLastId();
        segment = new SolteTecTracker(lastId, point.wallMs, elapsedMs, pendingState > 0);
        point.flags |= 4;
        lastPoint = null;
        lastStoredPoint = null;
        lastElapsedMs = elapsedMs;
      } else {
        // Before a session exists, points are dropped and a positive state is only remembered for
        // the next new tracker.
        if (state > 0) pendingState = state;
        return;
      }
    }
    boolean chargingProtection = state > 0;
    if (state < 0) {
      point.camera = -1; point.sentry = -1; point.flags |= 1;
    }
    SolteTecPoint prev = lastPoint;
    boolean valueChanged = prev == null || prev.camera != point.camera || prev.sentry != point.sentry || prev.plugged != point.plugged || (prev.flags & 2) != (point.flags & 2);
    boolean rechargeEdge = prev != null && point.voltageMv > 0 && Math.abs(point.voltageMv - prev.voltageMv) >= 100;
    // A point is skipped when nothing watched changed, voltage moved less than 100 mV, and under
    // 10 s of elapsed time passed without going backwards.
    if (!chargingProtection && !valueChanged && !rechargeEdge && elapsedMs >= lastWallMs &&
        elapsedMs - lastWallMs < WAKE_LOG_INTERVAL) return;
    if (chargingProtection) point.flags |= 8;
    SolteTecTracker segment = this.segment;
    SolteTecSession session = segment.session;
    if (!session.closed) {
      // gap is the elapsed time since the previous accepted point. Example: a gap of 10000 while
      // wall time moved 16000 differs by 6000, which is over 5000, so the point counts as a jump.
      long gap = elapsedMs - segment.nowMs;
      boolean jump = (point.flags & 1) != 0 || gap < 0 || gap > WAKE_LOG_INTERVAL * 4 + 5000 ||
          Math.abs(point.wallMs - segment.lastEventMs - gap) > 5000;
      SolteTecTracker.StateTimer camera = segment.cameraTimer, sentry = segment.sentryTimer;
      if (jump) {
        // Both timers are set to -1 at each end of the gap so it is recorded as unknown, and
        // recharge tracking starts over.
        camera.setState(-1, segment.nowMs); sentry.setState(-1, segment.nowMs);
        camera.setState(-1, elapsedMs); sentry.setState(-1, elapsedMs); segment.endRecharge(segment.nowMs);
        segment.started = false; segment.pendingSinceMs = -1; segment.chargerState = -1; session.interrupted = true; segment.isInterrupted = true;
        point.flags |= 1;
      } else {
        // coveredMs grows only over continuous gaps, while durationMs also counts jumps.
        session.coveredMs += gap;
        if (segment.chargerState > 0 && point.voltageMv > 0) session.voltageCoveredMs += gap;
      }
      session.durationMs += Math.max(0, gap);
      camera.setState(point.camera, elapsedMs); sentry.setState(point.sentry, elapsedMs);
      int mv = point.voltageMv;
      // A reading outside 5000 to 20000 mV counts as no voltage and resets recharge tracking.
      if (mv >= 5000 && mv <= 20000) {
        if (session.voltageStartMv < 0) session.voltageStartMv = mv;
        session.voltageEndMv = mv;
        session.voltageMinMv = session.voltageMinMv < 0 ? mv : Math.min(session.voltageMinMv, mv);
        session.voltageMaxMv = Math.max(session.voltageMaxMv, mv);
        segment.chargerState = mv;
        // Each change needs 30 s of steady readings. At or under 13000 mV sets started; after
        // that, 13500 mV or more starts a recharge; while recharging, 13000 or less ends it. Both
        // start and end times are back-dated to when the steady run began.
        if (segment.rechargeStartMs >= 0) {
          if (mv <= 13000) {
            if (segment.pendingSinceMs < 0) segment.pendingSinceMs = elapsedMs;
            if (elapsedMs - segment.pendingSinceMs >= 30000) {
              point.rechargeTransitionWallMs = point.wallMs - (elapsedMs - segment.pendingSinceMs);
              segment.endRecharge(segment.pendingSinceMs); segment.pendingSinceMs = -1; segment.started = true;
            }
          } else segment.pendingSinceMs = -1;
        } else if (mv <= 13000) {
          if (segment.pendingSinceMs < 0) segment.pendingSinceMs = elapsedMs;
          if (elapsedMs - segment.pendingSinceMs >= 30000) {
            segment.started = true; session.rechargeObserved = true;
          }
        } else if (mv >= 13500 && segment.started) {
          // cameraSeen means the previous reading was at or under 13000, so the 30 s timer
          // restarts at the first high reading.
          if (segment.cameraSeen) segment.pendingSinceMs = -1;
          if (segment.pendingSinceMs < 0) segment.pendingSinceMs = elapsedMs;
          if (elapsedMs - segment.pendingSinceMs >= 30000) {
            SolteTecTracker tracker = segment;
            // Example: high readings from elapsed 100000 reach 130000, so rechargeStartMs is
            // 100000 and the transition wall time is this point's wall time minus 30000.
            tracker.rechargeStartMs = tracker.pendingSinceMs;
            point.rechargeTransitionWallMs = point.wallMs - (elapsedMs - tracker.rechargeStartMs);
            segment.pendingSinceMs = -1; session.rechargeCount++; session.rechargeObserved = true;
          }
        } else segment.pendingSinceMs = -1;
        segment.cameraSeen = mv <= 13000;
        // recharge is 1 while recharging, 0 once started, and -1 before that.
        point.recharge = segment.rechargeStartMs >= 0 ? 1 : segment.started ? 0 : -1;
      } else { point.voltageMv = -1; point.recharge = -1; point.rechargeTransitionWallMs = segment.lastEventMs; segment.endRecharge(segment.nowMs); segment.pendingSinceMs = -1; segment.started = false; segment.chargerState = -1; }
      long coverage = Math.max(0, gap); session.externalCharging |= point.plugged;
      double c = point.counterKwh;
      // Energy is the counter's rise since the segment's first reading. The segment is flagged if
      // the counter falls below the previous reading or rises more than 50 kWh per hour of
      // coverage plus 0.2; 60000 ms allows 1.033. A flag, external charging or no rise gives -1.
      if (!Double.isFinite(c) || c < 0) { segment.isInterrupted = true; session.energyKwh = -1; }
      else {
        if (segment.lastEnergyKwh < 0) segment.lastEnergyKwh = c;
        if (segment.lastSocPercent >= 0 && (c < segment.lastSocPercent || c - segment.lastSocPercent > coverage * 50.0 / 3_600_000.0 + 0.2))
          segment.isInterrupted = true;
        segment.lastSocPercent = c;
        session.energyKwh = segment.isInterrupted || session.externalCharging ||
            c <= segment.lastEnergyKwh ? -1 : c - segment.lastEnergyKwh;
      }
      if (Double.isFinite(point.soc) && point.soc >= 0 && point.soc <= 100) {
        if (session.socStart < 0) session.socStart = point.soc; session.socEnd = point.soc;
      }
      // Sequence numbers start at 1 in each session; writeSession uses them to drop points already
      // journaled.
      session.endWallMs = Math.max(session.startWallMs, point.wallMs); point.sequence = ++session.pointCount;
      segment.nowMs = elapsedMs; segment.lastEventMs = point.wallMs;
    }
    boolean changed = valueChanged ||
        prev != null && prev.recharge != point.recharge; lastWallMs = elapsedMs; lastPoint = point;
    // A point is stored when it is flagged, at least 60 s after the last stored point, earlier
    // than it, or different in any recorded field.
    boolean keep = lastStoredPoint == null || point.flags != 0 ||
        point.wallMs - lastStoredPoint.wallMs >= 60_000L ||
        point.wallMs < lastStoredPoint.wallMs ||
        point.voltageMv != lastStoredPoint.voltageMv ||
        point.soc != lastStoredPoint.soc ||
        point.counterKwh != lastStoredPoint.counterKwh ||
        point.camera != lastStoredPoint.camera ||
        point.sentry != lastStoredPoint.sentry ||
        point.recharge != lastStoredPoint.recharge ||
        point.plugged != lastStoredPoint.plugged;
    if (keep || chargingProtection || changed) {
      points.add(point); lastStoredPoint = point; }
    // The list empties on each successful write, so it outgrows the cap only between writes. The
    // oldest point is dropped and the new head marks a break.
    if (points.size() > MAX_OPEN_POINTS) { points.remove(0); points.get(0).flags |= 1; session.interrupted = true; }
    // A positive state closes the session with a known end and writes it at once.
    if (chargingProtection) {
      pendingState = state; segment.endRecharge(segment.nowMs); session.closed = true;
      session.endKnown = true; session.interrupted |= false; openSession = segment.buildSession(); closeOpenSession();
    } else if (changed) flushOpen();
    else if (elapsedMs - lastElapsedMs >= LIVE_FLUSH || elapsedMs < lastElapsedMs || (point.flags & 4) != 0) flushOpen();
    if (state >= 0) pendingState = state;
  }
  /**
   * Retries a closed session whose write failed; otherwise writes a snapshot of the live segment
   * and leaves it open.
   */
  public final void flushOpen() throws IOException {
    if (openSession != null) closeOpenSession();
    else if (segment != null) writeSession(segment.buildSession());
  }
  public final void persistCurves(TelemetryDao dao) throws IOException {
    if (dao == null) return;
    // On the first call, ids already in the database are folded into lastId so that new ids stay
    // above them.
    if (!baseLoaded) { lastId = Math.max(lastId, dao.getMaxSolteTecSessionId()); if (lastId > 0) writeLastId(); baseLoaded = true; }
    if (sessions.isEmpty()) return;
    for (SolteTecSession session : new ArrayList<>(sessions.values())) {
      // Each journal is copied to a .writing file and synced first. The spool is deleted and the
      // session removed only after the dao insert, so a throw leaves it queued for the next call.
      File spool = spoolFile(session.id), target = curveFile(session.id), pending = new File(target.getPath() + ".writing");
      if (!target.getParentFile().isDirectory() && !target.getParentFile().mkdirs() &&
          !target.getParentFile().isDirectory()) throw new IOException("cannot create curve directory");
      try (FileInputStream in = new FileInputStream(spool); FileOutputStream out = new FileOutputStream(pending)) {
        byte[] buffer = new byte[16384]; for (int read; (read = in.read(buffer)) >= 0;) if (read > 0) out.write(buffer, 0, read);
        out.getFD().sync();
      }
      io.netty.util.internal.a.t(pending.toPath(), target.toPath(), new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
      session.curveBytes = target.length(); dao.insertSolteTecSession(session);
      if (!spool.delete() && spool.exists()) AppUtils.logMessage("熄火暂存稍后清理:" + spool.getName());
      sessions.remove(session.id);
    }
    long total = dao.sumSolteTecCurveBytes();
    // Walks the dao's list, deleting files and clearing their records until the total is 96 MiB or
    // less. A file that cannot be deleted is skipped. An empty list, or a pass that frees nothing,
    // ends the loop.
    if (total > CURVE_LIMIT) while (total > CURVE_TARGET) {
      List<SolteTecSession> oldest = dao.getSolteTecSessionsForCurveExport();
      if (oldest.isEmpty()) return; boolean progress = false;
      for (SolteTecSession session : oldest) {
        File file = curveFile(session.id);
        if (file.exists() && !file.delete()) continue;
        dao.clearSolteTecCurve(session.id); total -= session.curveBytes; progress = true;
        if (total <= CURVE_TARGET) break;
      }
      if (!progress) return;
    }
  }
  /**
   * After a failed write, the journal's recovered point count shows which points already reached
   * disk, and those are dropped so they are not written twice. Success clears the buffer and
   * restarts the flush timer; failure marks the journal dirty and rethrows.
   */
  public final void writeSession(SolteTecSession session) throws IOException {
    File file = spoolFile(session.id);
    if (journalDirty) { SolteTecSession persisted = SolteTecJournal.recover(file).summary;
      if (persisted != null) points.removeIf(point -> point.sequence <= persisted.pointCount); }
    try { SolteTecJournal.append(file, session, points); session.curveBytes = file.length(); points.clear();
      journalDirty = false; lastElapsedMs = lastWallMs; }
    catch (IOException e) { journalDirty = true; throw e; }
  }
  /**
   * The write comes first, so a failure leaves openSession and segment set for a retry.
   */
  public final void closeOpenSession() throws IOException { writeSession(openSession);
    sessions.put(openSession.id, openSession); openSession = null; segment = null;
    lastPoint = null; lastStoredPoint = null; }
  /**
   * Writes the eight-byte id to last-id.writing and syncs it before that file is handed to the
   * last-id path.
   */
  public final void writeLastId() throws IOException {
    if (!spoolDir.isDirectory() && !spoolDir.mkdirs() && !spoolDir.isDirectory())
      throw new IOException("cannot create off-power spool directory");
    File pending = new File(spoolDir, "last-id.writing");
    try (FileOutputStream out = new FileOutputStream(pending); DataOutputStream data = new DataOutputStream(out)) { data.writeLong(lastId); data.flush(); out.getFD().sync(); }
    io.netty.util.internal.a.t(pending.toPath(), new File(spoolDir, "last-id").toPath(), new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
  }
  /**
   * Records the session as closed, end unknown, interrupted and with unknown energy. It appends
   * that summary with no points and queues the session for persistCurves.
   */
  public final void abandonSession(SolteTecSession session) throws IOException {
    SolteTecSession abandoned = SolteTecTracker.copyWithRecharge(session, 0L);
    abandoned.closed = true; abandoned.endKnown = false; abandoned.interrupted = true; abandoned.energyKwh = -1;
    SolteTecJournal.append(spoolFile(abandoned.id), abandoned, Collections.emptyList()); sessions.put(abandoned.id, abandoned);
  }
  public final File spoolFile(long id) { return new File(spoolDir, id + ".opwr"); }
  public final File curveFile(long id) { return new File(curveDir, id + ".opwr"); }
}
