package app.cpumonitor;

import static org.junit.Assert.assertTrue;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.FloatingWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CPU monitor overlay: turned on through MainService, it shows the data service's samples. */
@RunWith(RobolectricTestRunner.class)
public class CpuOverlayTest {

    @Test
    public void overlayTurnedOnShowsTheSampledTotal() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            CpuMonitorController monitor = shown(program);
            ProgramJoin.waitFor(() -> monitor.floatingWindow.binding.cpuTotal.getText().toString().matches("CPU [0-9.]+%"));
            String shown = monitor.floatingWindow == null || monitor.floatingWindow.binding == null ? "no overlay"
                    : monitor.floatingWindow.binding.cpuTotal.getText().toString();
            assertTrue(shown, shown.matches("CPU [0-9.]+%"));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A process at 12.5% fills an eighth of its overlay bar (the bar's progress is in hundredths of a percent). */
    @Test
    public void overlayBarShowsTheProcessShare() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            CpuMonitorController monitor = shown(program);
            com.elreto.diplus.performance.ProcessCpuSnapshot sample = busy(20f, 12.5f);
            java.util.concurrent.atomic.AtomicReference<Double> filled = new java.util.concurrent.atomic.AtomicReference<>();
            java.util.concurrent.atomic.AtomicReference<String> total = new java.util.concurrent.atomic.AtomicReference<>();
            // on the overlay's thread, as the sampler posts it; the bar is read before the next sample redraws it
            monitor.service.uiThread.post2(() -> {
                new app.dispatch.CpuUpdateTask(monitor, sample, false, false, 1).run();
                android.widget.ProgressBar bar = monitor.floatingWindow.barViews[0];
                total.set(monitor.floatingWindow.binding.cpuTotal.getText().toString());
                filled.set((double) bar.getProgress() / bar.getMax());
            });
            ProgramJoin.waitFor(() -> filled.get() != null);
            org.junit.Assert.assertEquals(0.125, filled.get(), 0.001);
            // the overlay's total is the sample's overall load (20 %), not a process's share
            org.junit.Assert.assertEquals("CPU 20.0%", total.get());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** A tap on the overlay opens the detail dialog; under high load its warning line says so (it is shown, not blank). */
    @Test
    public void detailDialogUnderHighLoadShowsAWarningText() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            CpuMonitorController monitor = shown(program);
            com.elreto.diplus.performance.ProcessCpuSnapshot sample = busy(99.5f, 99.5f);
            java.util.concurrent.atomic.AtomicReference<String> warning = new java.util.concurrent.atomic.AtomicReference<>();
            monitor.service.uiThread.post2(() -> {
                android.view.View root = monitor.floatingWindow.rootView;
                long now = android.os.SystemClock.uptimeMillis();
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0));
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0));
                // the sample that turns the warning on, as the sampler posts it
                new app.dispatch.CpuUpdateTask(monitor, sample, true, true, 1).run();
                android.widget.TextView line = monitor.binding.secondText;
                boolean shown = true;
                for (android.view.View v = line; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
                    shown &= v.getVisibility() == android.view.View.VISIBLE;
                }
                warning.set(shown ? line.getText().toString() : "hidden");
            });
            ProgramJoin.waitFor(() -> warning.get() != null);
            assertTrue("warning line: '" + warning.get() + "'", !warning.get().isEmpty() && !"hidden".equals(warning.get()));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The overlay turned on through MainService's floating windows, once its views are there. */
    private static CpuMonitorController shown(ProgramJoin program) throws InterruptedException {
        FloatingWindowManager floating = program.main.floatingManager;
        ProgramJoin.waitFor(() -> floating.cpuMonitor != null);
        CpuMonitorController monitor = floating.cpuMonitor;
        monitor.setVisible(true);
        ProgramJoin.waitFor(() -> monitor.floatingWindow != null && monitor.floatingWindow.binding != null);
        return monitor;
    }

    /** A sample of the given overall load with one process, "busy", at the given share. */
    private static com.elreto.diplus.performance.ProcessCpuSnapshot busy(float total, float share) {
        return new com.elreto.diplus.performance.ProcessCpuSnapshot(1L, total, true, new int[] {4242}, new long[] {1L},
                new String[] {"busy"}, new String[] {""}, new String[] {""}, new float[] {share}, new int[] {0});
    }
}
