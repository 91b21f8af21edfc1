/*
 * Checks the two-slot handoff in which a producer fills a buffer from obtainFrame and publishes it
 * with release, and a consumer collects it with take. The first test shows that take hands over
 * the same holder with its timestamp. It also shows that while the consumer keeps one slot and a
 * second frame waits unread, a third obtainFrame gets null. The second test stops the exchange
 * from another thread and checks that a blocked take wakes with null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.storage.DirectBufferHolder;

import org.junit.Test;

public class FrameExchangeTest {

    @Test
    public void handsOverTheNewestFrameAndDropsWhenBothSlotsAreBusy() throws Exception {
        FrameExchange exchange = new FrameExchange(16, 30);
        DirectBufferHolder first = exchange.obtainFrame(100L);
        first.buffer.put((byte) 1);
        exchange.release();
        DirectBufferHolder taken = exchange.take();
        assertSame(first, taken);
        assertEquals(100L, taken.timestamp);

        // the consumer still holds the first slot: one more frame fits, a third is dropped
        DirectBufferHolder second = exchange.obtainFrame(200L);
        assertNotNull(second);
        exchange.release();
        assertNull(exchange.obtainFrame(300L));
        assertEquals(200L, exchange.take().timestamp);
    }

    @Test(timeout = 5000)
    public void stoppingWakesAWaitingConsumer() throws Exception {
        FrameExchange exchange = new FrameExchange(8, 30);
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            // The stop is done under the same lock that take waits on, so notifyAll reaches the
            // waiting consumer; clearing pendingSlot leaves it nothing to return.
            synchronized (exchange.lock) {
                exchange.running = false;
                exchange.pendingSlot = -1;
                exchange.lock.notifyAll();
            }
        });
        stopper.start();
        // take blocks here until the stopper thread wakes it after about 100 ms; the 5000 ms test
        // timeout fails the test if that wake-up never comes.
        assertNull(exchange.take());
        assertNull(exchange.obtainFrame(1L));
    }
}
