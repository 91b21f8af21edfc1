package app.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import concurrency.AppScheduler;

/** The trigger clock: only changed time fields reach the trigger registry, and stop forgets them. */
public class SecondTickerTest {
    final List<Long> delays = new ArrayList<>();
    boolean cancelled;

    final AppScheduler scheduler = (task, delayMs) -> {
        delays.add(delayMs);
        return () -> cancelled = true;
    };

    @Test
    public void changedFieldsOnlyAreForwardedAndStopResetsThem() {
        StringBuilder heard = new StringBuilder();
        SecondTicker ticker = new SecondTicker(scheduler, heard::appendCodePoint);
        ticker.update(71, 8);
        ticker.update(71, 8);
        ticker.update(72, 30);
        ticker.update(99, 1);
        ticker.update(113, 0);
        ticker.update(69, 12);
        ticker.update(70, 21);
        assertEquals("GHEF", heard.toString());
        ticker.stop();
        ticker.update(71, 8);
        assertEquals("GHEFG", heard.toString());
    }

    @Test
    public void startSchedulesOneTickAtTheNextWholeSecondAndStopCancelsIt() {
        SecondTicker ticker = new SecondTicker(scheduler, kind -> { });
        ticker.scheduleAligned(12345L);
        ticker.scheduleAligned(20000L);
        assertEquals(Long.valueOf(655L), delays.get(0));
        assertEquals(Long.valueOf(1000L), delays.get(1));

        delays.clear();
        ticker.pendingTask = null;
        ticker.start();
        ticker.start();
        assertEquals(1, delays.size());
        assertNotNull(ticker.pendingTask);
        ticker.stop();
        assertTrue(cancelled);
        assertNull(ticker.pendingTask);
    }
}
