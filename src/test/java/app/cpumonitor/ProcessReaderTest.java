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

    /** The overall load is the busy share of /proc/stat's first line (readCpuTimes adds up its idle and iowait columns). */
    @Test
    public void overallUsageIsTheBusyShareOfTheMachine() throws Exception {
        ProcessReader reader = new ProcessReader(RuntimeEnvironment.getApplication());
        reader.sample();
        long[] before = cpuLine();
        long end = System.nanoTime() + 500_000_000L;
        Thread[] spinners = new Thread[Runtime.getRuntime().availableProcessors()];
        for (int i = 0; i < spinners.length; i++) {
            spinners[i] = new Thread(() -> { while (System.nanoTime() < end) Thread.onSpinWait(); });
            spinners[i].start();
        }
        for (Thread spinner : spinners) spinner.join();
        long[] after = cpuLine();
        float usage = reader.sample().cpuUsage;
        long total = 0, idle = 0;
        for (int i = 0; i < 8; i++) {
            total += after[i] - before[i];
            if (i == 3 || i == 4) idle += after[i] - before[i];
        }
        assertEquals((total - idle) * 100f / total, usage, 20f);
    }

    static long[] cpuLine() throws Exception {
        String[] columns = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/stat")).get(0).trim().split("\\s+");
        long[] values = new long[8];
        for (int i = 0; i < 8; i++) values[i] = Long.parseLong(columns[i + 1]);
        return values;
    }
}
