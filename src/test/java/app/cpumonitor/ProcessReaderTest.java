package app.cpumonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elreto.diplus.performance.ProcessCpuSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CPU monitor's samples of /proc: nothing to compare at first, then shares busiest first. */
@RunWith(RobolectricTestRunner.class)
public class ProcessReaderTest {

    @Test
    public void secondSampleShowsThisBusyProcessAmongTheLoadsBusiestFirst() {
        ProcessReader reader = new ProcessReader(RuntimeEnvironment.getApplication());
        ProcessCpuSnapshot first = reader.sample();
        assertFalse(first.valid);
        assertTrue(first.cpuUsage < 0f);

        long spin = 0;
        for (long end = System.nanoTime() + 300_000_000L; System.nanoTime() < end; ) {
            spin += System.nanoTime() % 7;
        }
        ProcessCpuSnapshot second = reader.sample();
        assertTrue(spin >= 0);
        assertTrue(second.valid);
        assertTrue(second.cpuUsage >= 0f && second.cpuUsage <= 100f);
        int self = (int) ProcessHandle.current().pid();
        int found = -1;
        for (int i = 0; i < second.sampleCount(); i++) {
            if (second.pids[i] == self) found = i;
            if (i > 0) assertTrue(second.loads[i - 1] >= second.loads[i]);
        }
        assertTrue(found >= 0);
        assertTrue(second.loads[found] > 0f);
        assertEquals(second.pids.length, second.names.length);
    }
}
