package app.soltetec;

import com.elreto.diplus.db.telemetry.SolteTecSession;

/**
 * Tracks one off-power session: two state timers plus the recharge start; -1 in the long and
 * double fields marks "not yet known".
 */
public final class SolteTecTracker {
    public final StateTimer cameraTimer = new StateTimer();
    public final StateTimer sentryTimer = new StateTimer();
    public boolean cameraSeen, started, isInterrupted;
    public long pendingSinceMs = -1, rechargeStartMs = -1, lastEventMs, nowMs;
    public int chargerState = -1;
    public double lastEnergyKwh = -1, lastSocPercent = -1;
    public final SolteTecSession session;


    /**
     * Field-by-field copy of a session with add folded into rechargeMs only; a field added to
     * SolteTecSession but not listed here is dropped from every copy.
     */
    public static SolteTecSession copyWithRecharge(SolteTecSession s, long add) {
        SolteTecSession c = new SolteTecSession(); c.id=s.id; c.startWallMs=s.startWallMs; c.endWallMs=s.endWallMs; c.durationMs=s.durationMs; c.coveredMs=s.coveredMs; c.cameraKnownMs=s.cameraKnownMs; c.cameraOnMs=s.cameraOnMs; c.sentryMs=s.sentryMs; c.voltageCoveredMs=s.voltageCoveredMs; c.rechargeMs=s.rechargeMs+add; c.energyKwh=s.energyKwh; c.socStart=s.socStart; c.socEnd=s.socEnd; c.voltageStartMv=s.voltageStartMv; c.voltageEndMv=s.voltageEndMv; c.voltageMinMv=s.voltageMinMv; c.voltageMaxMv=s.voltageMaxMv; c.rechargeCount=s.rechargeCount; c.pointCount=s.pointCount; c.curveBytes=s.curveBytes; c.closed=s.closed; c.startKnown=s.startKnown; c.endKnown=s.endKnown; c.interrupted=s.interrupted; c.externalCharging=s.externalCharging; c.rechargeObserved=s.rechargeObserved; c.curveAvailable=s.curveAvailable; return c;
    }
    /**
     * A fresh session starts with zero duration, end equal to start and the curve marked
     * available.
     */
    public SolteTecTracker(long id, long startWallMs, long now, boolean knownStart) {
        session=new SolteTecSession(); session.id=id; session.startWallMs=startWallMs; session.endWallMs=startWallMs; session.startKnown=knownStart; session.curveAvailable=true; lastEventMs=startWallMs; nowMs=now;
    }
    // Resumes a session that was cut off; the gap up to nowWall counts as duration.
    public SolteTecTracker(SolteTecSession resume, long nowWall, long now) {
        // Copies rather than mutating the session passed in, so resume keeps its old endWallMs for
        // the gap computed next.
        session=copyWithRecharge(resume,0);
        // Example: resume.endWallMs 1000, nowWall 4000 adds 3000 ms to durationMs. The end is
        // marked unknown and energyKwh is reset to -1.
        session.endWallMs=nowWall; session.durationMs += nowWall-resume.endWallMs; session.endKnown=false; session.interrupted=true; session.energyKwh=-1;
        // Both timers resume in state -1, so they add nothing until setState is called; idle time
        // is rebuilt as known minus on, e.g. 500 - 300 = 200.
        cameraTimer.totalMs = resume.cameraKnownMs; cameraTimer.idleMs = resume.cameraKnownMs-resume.cameraOnMs; sentryTimer.totalMs=resume.sentryMs;
        isInterrupted=true; lastEventMs=nowWall; nowMs=now;
    }
    /**
     * Negative gaps count as zero, and calling this with no recharge running only clears
     * rechargeStartMs.
     */
    public final void endRecharge(long now) { if(rechargeStartMs>=0) session.rechargeMs += Math.max(0,now-rechargeStartMs); rechargeStartMs=-1; }
    // Writes the timer totals into the session and returns a copy including any running recharge.
    public final SolteTecSession buildSession() { long now=nowMs; long cam=cameraTimer.totalMs + (cameraTimer.state<0?0:Math.max(0,now-cameraTimer.startMs)); session.cameraKnownMs=cam; session.cameraOnMs=cam-cameraTimer.idleMs-(cameraTimer.state==0?Math.max(0,now-cameraTimer.startMs):0); long sen=sentryTimer.totalMs+(sentryTimer.state<0?0:Math.max(0,now-sentryTimer.startMs)); session.sentryMs=sen-sentryTimer.idleMs-(sentryTimer.state==0?Math.max(0,now-sentryTimer.startMs):0); return copyWithRecharge(session, rechargeStartMs>=0?Math.max(0,nowMs-rechargeStartMs):0); }

    // Accumulates time spent in known states; time in state 0 is also counted as idle.
    public static final class StateTimer {
        public long startMs, totalMs, idleMs; public int state=-1;
        /**
         * Setting the current state again keeps startMs, so time is not split.
         */
        public final void setState(int next, long now) { if(state==next) return; if(state>=0){ long d=Math.max(0,now-startMs); totalMs+=d; if(state==0) idleMs+=d; } state=next; startMs=now; }
    }
}
