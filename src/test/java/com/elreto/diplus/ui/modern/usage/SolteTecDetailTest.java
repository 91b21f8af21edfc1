package com.elreto.diplus.ui.modern.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.elreto.diplus.R;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The off-power detail dialog explains a missing energy figure from the counter readings its point load found. */
@RunWith(RobolectricTestRunner.class)
public class SolteTecDetailTest {

    private AppCompatActivity activity;

    /** The dialog of a closed one-minute session, its first load (no data service here) done. */
    private SolteTecDialogFragment openDialog() throws Exception {
        return openDialog(session -> { });
    }

    private SolteTecDialogFragment openDialog(java.util.function.Consumer<SolteTecSession> change) throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_DiPlus);
        SolteTecSession session = new SolteTecSession();
        session.id = 1000L;
        session.startWallMs = 1000L;
        session.endWallMs = 61_000L;
        session.durationMs = 60_000L;
        session.coveredMs = 60_000L;
        session.energyKwh = -1;
        session.closed = true;
        session.endKnown = true;
        change.accept(session);
        SolteTecDialogFragment dialog = new SolteTecDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("summary", session);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "detail");
        shadowOf(Looper.getMainLooper()).idle();
        // the first load finishes before the page the test hands over
        dialog.executor.shutdown();
        dialog.executor.awaitTermination(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Under the voltage curve, the overview shows when the camera, the sentry and the recharge were on. */
    @Test
    public void overviewShowsTheCameraSentryAndRechargeBars() throws Exception {
        SolteTecDialogFragment dialog = openDialog();
        ArrayList<SolteTecPoint> points = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SolteTecPoint point = new SolteTecPoint();
            point.wallMs = 2000L + i * 10_000L;
            point.sequence = i + 1;
            point.camera = i < 2 ? 1 : 0;
            points.add(point);
        }
        new SolteTecUpdateTask(dialog, dialog.requestId, 2000L, false, points, new SolteTecSessionUtils.SolteTecSessionSummary(), false, false, null).run();

        SolteTecTimelineView overview = dialog.binding.getRoot().findViewById(R.id.overviewChart);
        // the camera on until the third point, then off; the sentry and the recharge were not read
        assertEquals(2, overview.segments.size());
        assertEquals(1, overview.segments.get(0).state);
        assertEquals(22_000L, overview.segments.get(0).endMs);
    }

    @Test
    public void counterThatNeverMovedIsNamedInTheSummary() throws Exception {
        SolteTecDialogFragment dialog = openDialog();

        // what the point load (SolteTecTask) reports: the counter was read and never changed
        SolteTecSessionUtils.SolteTecSessionSummary counter = new SolteTecSessionUtils.SolteTecSessionSummary();
        counter.hasFirstCounter = true;
        counter.firstCounterKwh = 12.5;
        ArrayList<SolteTecPoint> points = new ArrayList<>();
        SolteTecPoint point = new SolteTecPoint();
        point.wallMs = 2000L;
        point.counterKwh = 12.5;
        points.add(point);
        new SolteTecUpdateTask(dialog, dialog.requestId, 2000L, false, points, counter, false, false, null).run();

        String text = dialog.binding.summary.getText().toString();
        assertTrue(text, text.contains(activity.getString(R.string.off_power_energy_counter_static)));
    }

    /** The summary's charge line says by how much the charge fell. */
    @Test
    public void chargeDropShowsItsAmount() throws Exception {
        SolteTecDialogFragment dialog = openDialog(session -> {
            session.socStart = 80;
            session.socEnd = 72.5;
        });
        String summary = dialog.binding.summary.getText().toString();
        assertTrue(summary, summary.contains(activity.getString(R.string.off_power_soc_down, 7.5)));
    }

    /** The subtitle says how long the session went unmonitored. */
    @Test
    public void monitoringGapShowsHowLongItLasted() throws Exception {
        SolteTecDialogFragment dialog = openDialog(session -> session.coveredMs = 45_000L);
        String gap = ModernSolteTecFragment.formatDuration(activity, 15_000L);
        String subtitle = dialog.binding.subtitle.getText().toString();
        assertTrue(subtitle, subtitle.contains(activity.getString(R.string.off_power_monitoring_gap, gap)) && subtitle.contains(gap));
    }
}
