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
            FloatingWindowManager floating = program.main.floatingManager;
            ProgramJoin.waitFor(() -> floating.cpuMonitor != null);
            CpuMonitorController monitor = floating.cpuMonitor;
            monitor.setVisible(true);
            ProgramJoin.waitFor(() -> monitor.floatingWindow != null && monitor.floatingWindow.binding != null
                    && monitor.floatingWindow.binding.cpuTotal.getText().toString().matches("CPU [0-9.]+%"));
            String shown = monitor.floatingWindow == null || monitor.floatingWindow.binding == null ? "no overlay"
                    : monitor.floatingWindow.binding.cpuTotal.getText().toString();
            assertTrue(shown, shown.matches("CPU [0-9.]+%"));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}
