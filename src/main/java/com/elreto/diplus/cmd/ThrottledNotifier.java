/*
 * Turns a two-way selector into text for a consumer, with optional suppression of repeated states
 * and a per-side minimum interval. notify runs selectedText under the ValueHolder lock, which maps
 * selector index 1 to oneText and 0 to zeroText while updating lastState and the side timestamps,
 * then drops blank text or an obj already held, and hands the rest to sink. Notifiers given the
 * same holder instance share both that lock and the last obj.
 */
package com.elreto.diplus.cmd;

import concurrency.AppScheduler;
import scheduling.Scheduler;

import java.util.function.BiConsumer;

public abstract class ThrottledNotifier extends ConditionalStringValue {
    public final BiConsumer<Integer, String> sink;
    public final AppScheduler gate;
    public final boolean ignoreRepeat;
    public final long minIntervalA;
    public final long minIntervalB;
    public Scheduler.CancellableTask entry;
    public long pendingTime;
    public long lastLeftTime;
    public long lastRightTime;
    /**
     * 0 means nothing reported yet, 1 the zero side and 2 the one side, so the first report passes
     * the repeat check.
     */
    public int lastState = 0;

    public static final class ValueHolder {
        public Object value;
    }

    public ValueHolder holder = new ValueHolder();

    public ThrottledNotifier(String leftValue, String rightValue,
                             boolean ignoreConsecutiveDuplicates,
                             long throttleInterval,
                             long individualThrottleInterval,
                             AppScheduler scheduler,
                             BiConsumer<Integer, String> targetConsumer) {
        super(leftValue, rightValue);
        this.ignoreRepeat = ignoreConsecutiveDuplicates;
        this.minIntervalA = throttleInterval;
        this.minIntervalB = individualThrottleInterval;
        this.gate = scheduler;
        this.sink = targetConsumer;
    }

    // Sends the selected text; with a non-null obj only when obj differs from the last one sent
    public final void notify(int msgId, Object obj) {
        // A local copy keeps the lock and the update on one instance even if holder is reassigned
        // meanwhile.
        final ValueHolder vh = holder;
        String selectedValue;
        // Holder and side state updates are locked so two callers with the same new obj cannot
        // both mark it dirty.
        synchronized (vh) {
            selectedValue = selectedText();
            if (selectedValue == null || selectedValue.isEmpty()
                    || selectedValue.codePoints().allMatch(Character::isWhitespace)) {
                return;
            }
            // The side is recorded even when a notifier sharing this holder already sent for obj,
            // so every item of the rule counts the change as reported.
            if (obj != null && vh.value == obj) {
                return;
            }
            // A repeat is decided by identity, not equals, so an equal but distinct obj is sent
            // again.
            if (obj != null) {
                vh.value = obj;
            }
        }

        // The consumer runs after the lock is released, so it does not hold up other notify calls
        // on the same holder.
        sink.accept(msgId, selectedValue);
    }

    public final String selectedText() {
        int selectedIndex = selectorIndex();
        boolean booleanState;
        int returnedNewState;

        if (selectedIndex == 1) {
            booleanState = true;
            returnedNewState = 2;
        } else if (selectedIndex == 0) {
            booleanState = false;
            returnedNewState = 1;
        } else {
            return null;
        }

        // Throttling and Deduplication Logic
        if (this.ignoreRepeat) {
            int lastReportedState = this.lastState;
            if (returnedNewState == lastReportedState) {
                return null;
            }
        }

        // With minIntervalB at 1000, a one-side send at 5000 ms blocks another one-side send until
        // 6000 ms, while a zero-side send at 5500 ms still passes because each side keeps its own
        // timestamp.
        if (this.minIntervalB > 0L) {
            long currentTime = System.currentTimeMillis();
            long diffL;
            if (booleanState) {
                diffL = currentTime - this.lastLeftTime;
                if (diffL < this.minIntervalB) {
                    return null;
                }
                this.lastLeftTime = currentTime;
            } else {
                diffL = currentTime - this.lastRightTime;
                if (diffL < this.minIntervalB) {
                    return null;
                }
                this.lastRightTime = currentTime;
            }
        }

        // Reached only when nothing suppressed the result, so a throttled call leaves lastState at
        // the previous report.
        this.lastState = returnedNewState;

        return booleanState ? this.oneText : this.zeroText;
    }
}
