/*
 * Applies one SolteTec load result to the dialog, and does nothing unless the dialog still has a
 * binding and its requestId matches this task's. It first replaces the dialog's state: time mark,
 * points, summary, counter flag and session. Only then does it call bindSummary and push the same
 * points to both charts, so they read the new state. Status text and load-more visibility are
 * derived last from complete, failed, the point list and reloadPending.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

import com.elreto.diplus.R;
import com.elreto.diplus.db.telemetry.SolteTecSession;

import java.util.ArrayList;
import java.util.List;

public final class SolteTecUpdateTask implements Runnable {
    public final SolteTecDialogFragment dialog;
    public final long elapsedMs;
    public final boolean hasGap;
    public final int requestId;
    public final List samples;
    public final SolteTecSessionUtils.SolteTecSessionSummary summary;
    public final boolean complete;
    public final boolean failed;
    public final SolteTecSession session;

    public SolteTecUpdateTask(SolteTecDialogFragment dialog, int requestId, long elapsedMs, boolean hasGap, ArrayList samples, SolteTecSessionUtils.SolteTecSessionSummary summary, boolean complete, boolean failed, SolteTecSession session) { 
        this.dialog = dialog;
        this.elapsedMs = elapsedMs;
        this.hasGap = hasGap;
        this.requestId = requestId;
        this.samples = samples;
        this.summary = summary;
        this.complete = complete;
        this.failed = failed;
        this.session = session;
    }

    @Override public void run() {
        if (dialog.binding != null && requestId == dialog.requestId) {
            dialog.sinceWallMs = elapsedMs;
            // The OR-assignment makes the flag sticky: a later result without a gap does not clear
            // it.
            dialog.reloadPending |= hasGap;
            dialog.points.clear();
            dialog.points.addAll(samples);
            dialog.counterState = summary;
            dialog.hasCounter = !complete && !failed && !dialog.reloadPending && !dialog.points.isEmpty();
            // A null session or a complete result keeps the dialog's previous session.
            if (session != null && !complete) {
                dialog.session = session;
            }
            dialog.bindSummary();
            dialog.binding.chart.setPoints(dialog.points);
            dialog.binding.overviewChart.setPoints(dialog.points);
            dialog.binding.progress.setVisibility(View.GONE);
            dialog.binding.loadMore.setVisibility(!complete && !failed ? View.GONE : View.VISIBLE);
            // The first matching case wins: a failed load reports the error even when points
            // exist, and a complete load with points shows off_power_more_available even when
            // reloadPending is set.
            dialog.binding.statusText.setText(failed ? R.string.off_power_load_error
                    : dialog.points.isEmpty() ? R.string.off_power_curve_missing
                    : complete ? R.string.off_power_more_available
                    : dialog.reloadPending ? R.string.off_power_curve_partial
                    : SolteTecSessionUtils.getPowerNoticeRes(dialog.session) != 0 ? R.string.off_power_curve_gap
                    : R.string.off_power_select_hint);
        }
    }
}
