/*
 * Runs one of two modes, picked by the constructor. Kind 0 runs one step from a Runnable array,
 * then posts a new task for the next index on the Handler, delayed by since milliseconds. Kind 1
 * reads journal pages from LogicServiceClient for the dialog's session and folds their energy
 * counters into the shared summary. It then appends the points to the caller's list, thins the
 * time-sorted copy once it exceeds 2000 points, and hands the result to a SolteTecUpdateTask on
 * the UI thread. The fields are reused across modes with different types, and each branch reads
 * them by cast.
 */
package app.byd;

import android.app.Activity;
import android.os.Handler;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.ui.modern.usage.SolteTecDialogFragment;
import com.elreto.diplus.ui.modern.usage.SolteTecSessionUtils;
import com.elreto.diplus.ui.modern.usage.SolteTecUpdateTask;
import com.elreto.logic.telemetry.soltetec.SolteTecJournal;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;

import java.util.ArrayList;
import java.util.Comparator;

/** 两种任务: 按间隔依次执行步骤, 或分页读取熄火记录并刷新对话框 */
    public final class SolteTecTask implements Runnable {
        /**
         * 0 selects the step runner; any other value selects the journal replay.
         */
        public final int kind;
        public final Object owner;
        public final Object state;
        /**
         * Kind 0: position of the step to run now. Kind 1: requested limit, passed unchanged to
         * the update task.
         */
        public final int index;
        public final Object sink;
        /**
         * Kind 0: delay in milliseconds between steps. Kind 1: sequence cursor where reading
         * starts.
         */
        public final long since;
        public SolteTecTask(VehicleControlBase owner, Runnable[] steps, int index, Handler handler, long since) {
            kind = 0; this.owner = owner; this.state = steps; this.index = index; this.sink = handler; this.since = since;
        }
        public SolteTecTask(SolteTecDialogFragment owner, long since, SolteTecSessionUtils.SolteTecSessionSummary state, ArrayList sink, int index) {
            kind = 1; this.owner = owner; this.since = since; this.state = state; this.sink = sink; this.index = index;
        }
        @Override
        public void run() {
            if (kind != 0) {
                final SolteTecDialogFragment fragment = (SolteTecDialogFragment) owner; final long replayCursor = since; final SolteTecSessionUtils.SolteTecSessionSummary summary = (SolteTecSessionUtils.SolteTecSessionSummary) state; final ArrayList<SolteTecPoint> points = (ArrayList<SolteTecPoint>) sink; final int requestedLimit = index;
                final java.util.ArrayList<SolteTecPoint> historicalPoints = new java.util.ArrayList<>(); SolteTecSession liveSummary = null; boolean replayPartial = false; boolean hasMore = false; boolean replayFailed = false; long cursor = replayCursor;
                try {
                    // Reads at most 16 pages of up to 2000 records each. A missing client, or a
                    // null, empty or "{}" payload, throws and marks the replay failed, while
                    // points from earlier pages are kept. A page whose nextSequence does not move
                    // past the cursor ends the loop and clears hasMore. After 16 full pages
                    // hasMore keeps the last page's value, with cursor at the next page. An
                    // interrupt returns without touching the UI.
                    final LogicServiceClient client = LogicServiceClient.instance; if (client == null) throw new IllegalStateException("unavailable"); for (int pages = 0; pages < 16; pages++) { if (Thread.currentThread().isInterrupted()) return; final String payload = client.query(19, 2000, fragment.session.id, cursor); if (payload == null || payload.isEmpty() || "{}".equals(payload)) throw new IllegalStateException("off-power query unavailable"); final SolteTecJournal.ReadResult page = (SolteTecJournal.ReadResult) LogicServiceClient.parseJson(new SolteTecJournal.ReadResult(), SolteTecJournal.ReadResult.class, payload); if (page.summary != null) liveSummary = page.summary; replayPartial |= page.partial; if (page.points != null) historicalPoints.addAll(page.points); hasMore = page.hasMore; if (page.nextSequence <= cursor) { hasMore = false; break; } cursor = page.nextSequence; if (!hasMore) break; }
                } catch (final Exception exception) { replayFailed = true; }
                // Returns when the fragment is detached. The first finite, non-negative counter
                // becomes the summary's baseline, any later different value sets counterChanged,
                // and NaN, infinite or negative counters set invalidCounter. Summary and list
                // belong to the caller and are changed in place. The drawable copy is sorted by
                // wallMs before the bucketed thinning below.
                final Activity activity = fragment.getActivity(); if (activity == null) return; for (SolteTecPoint point : historicalPoints) { double counterKwh = point.counterKwh; if (Double.isFinite(counterKwh) && !(counterKwh < 0.0)) { if (!summary.hasFirstCounter) { summary.firstCounterKwh = counterKwh; summary.hasFirstCounter = true; continue; } if (counterKwh != summary.firstCounterKwh) summary.counterChanged = true; } else { summary.invalidCounter = true; } } points.addAll(historicalPoints); ArrayList<SolteTecPoint> drawable = new java.util.ArrayList<>(points); drawable.sort(Comparator.comparingLong(p -> p.wallMs));
                // 点数过多时按时间分桶抽稀, 保留每桶首尾、电压极值和状态变化点
                if (drawable.size() > 2000) { long first = drawable.get(0).wallMs; long bucket = Math.max(10_000, (drawable.get(drawable.size() - 1).wallMs - first) / 500 + 1); boolean[] keep = new boolean[drawable.size()]; for (int s = 0; s < drawable.size();) { long b = (drawable.get(s).wallMs - first) / bucket; int e = s + 1; while (e < drawable.size() && (drawable.get(e).wallMs - first) / bucket == b) { e++; } keep[s] = true; keep[e - 1] = true; int lo = s; int hi = s; for (int i = s; i < e; i++) { SolteTecPoint p = drawable.get(i); if (p.voltageMv > 0 && (drawable.get(lo).voltageMv <= 0 || p.voltageMv < drawable.get(lo).voltageMv)) lo = i; if (p.voltageMv > drawable.get(hi).voltageMv) hi = i; if (p.flags != 0) keep[i] = true; if (i > 0) { SolteTecPoint q = drawable.get(i - 1); if (q.camera != p.camera || q.sentry != p.sentry || q.recharge != p.recharge || q.plugged != p.plugged || (q.voltageMv > 0) != (p.voltageMv > 0) || q.sequence >= p.sequence || q.flags != p.flags) { keep[i - 1] = true; keep[i] = true; } } } keep[lo] = true; keep[hi] = true; s = e; } ArrayList<SolteTecPoint> sampled = new java.util.ArrayList<>(); for (int i = 0; i < drawable.size(); i++) { if (keep[i]) sampled.add(drawable.get(i)); } drawable = sampled; } activity.runOnUiThread(new SolteTecUpdateTask(fragment, requestedLimit, cursor, replayPartial, drawable, summary, hasMore, replayFailed, liveSummary));
                return;
            }
            final VehicleControlBase carControl = (VehicleControlBase) owner; final Runnable[] runnables = (Runnable[]) state;
            SafeRunner.runQuietly(new androidx.media3.common.t_2(index, 6, runnables));
            int next = index + 1;
            // Each run posts a fresh task instead of looping. With three steps and since of 500,
            // the steps run at 0, 500 and 1000 ms after the first run, and the chain ends once
            // next reaches the array length.
            if (next < runnables.length) ((Handler) sink).postDelayed(new SolteTecTask(carControl, runnables, next, ((Handler) sink), since), since);
        }
    }
