/*
 * Plays voice announcements one at a time by broadcasting their text, with at least delayMillis
 * between two spoken ones. drainQueue takes the head of queue, lets the utterance it replaces
 * finish its SpeechCallback by sending a BydSeekTask, hands the new one to announce and calls
 * itself again. current and lastSpokenAt hold the state between these calls.
 */
package com.elreto.diplus.safe;

import android.content.Intent;
import android.os.Handler;

import app.byd.NoOpDataSink;
import app.display.BydSeekTask;
import app.util.AppUtils;
import com.elreto.diplus.service.SpeechCallback;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.service.MainService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 讲话队列处理
 */
public final class SpeechQueue {
    /**
     * Marker type with no methods; drainQueue casts every callback to SpeechCallback, so any other
     * implementation would throw ClassCastException there.
     */
    public static interface Callback2 {
    }

    public static SpeechQueue instance = null;

    /**
     * Minimum gap in milliseconds between two spoken utterances; volatile, so a change made on
     * another thread is seen by the next drainQueue.
     */
    public static volatile int delayMillis = 1500; 

    public final VehicleControlBase screen;

    public final ArrayList<Utterance> queue;

    public Utterance current;

    public long lastSpokenAt;

    public int priority;

    public SpeechQueue(NoOpDataSink screen) {
        this.screen = screen;
        this.queue = new ArrayList();
    }

    

    /**
     * Speaks queued utterances one at a time, at least delayMillis apart. Whenever the utterance
     * being replaced, or the last one once the queue is empty, has a callback, a type-3 BydSeekTask
     * is sent for its action id. An id of 0 or a missing connection sends nothing.
     */
    public final synchronized void drainQueue() {
        Utterance next = null;
        if (this.queue.size() > 0) {
            AdbHelper adbHelper = AppUtils.adbHelper;
        	// With 1500 ms and the last utterance spoken 400 ms ago, waitMs is 1100 and the drain
        	// is retried then; lastSpokenAt starts at 0, so the first utterance never waits.
        	long waitMs = delayMillis - (System.currentTimeMillis() - this.lastSpokenAt);
            if (waitMs > 0) {
                // Too soon after the last announcement: try again once the delay has passed.
                new Handler(AppUtils.getLooper()).postDelayed(() -> drainQueue(), waitMs);
                return;
            }
            // The queue is checked again under its lock because the size test above ran without
            // it.
            synchronized (this.queue) {
                if (this.queue.size() > 0) {
                    next = this.queue.remove(0);
                }
            }
        }
        if (next != null) {
            // An utterance with the same id as current does not fire current's callback, and
            // announce then replaces current, so that callback is never sent.
            if (this.current != null && next.id != this.current.id && this.current.callback != null) {
                Callback2 cb = this.current.callback;
                this.current = null;
                SpeechCallback task = (SpeechCallback) cb;
                MainService service = task.service;
                AgentAction action = task.action;
                long[] intervals = MainService.intervals;
                long actionId = action.id;
                if (actionId != 0L) {
                    DiplusDataService connection = service.getRemote();
                    if (connection != null) {
                        SafeRunner.runQuietly(new BydSeekTask(3, actionId, connection));
                    }
                }
            }
            announce(next);
            // The recursive call normally sees the fresh lastSpokenAt and reschedules; if the
            // queue is now empty, the else branch fires the callback of the utterance just
            // announced straight away.
            drainQueue();
        } else if (this.current != null && this.current.callback != null) {
            Callback2 cb = this.current.callback;
            this.current = null;
            SpeechCallback task = (SpeechCallback) cb;
            MainService service = task.service;
            AgentAction action = task.action;
            long[] intervals = MainService.intervals;
            long actionId = action.id;
            if (actionId != 0L) {
                DiplusDataService connection = service.getRemote();
                if (connection != null) {
                    SafeRunner.runQuietly(new BydSeekTask(3, actionId, connection));
                }
            }
        }
    }

    public final void announce(Utterance utterance) {
        this.current = utterance;
        // Null or empty text still becomes current but is not broadcast and does not move
        // lastSpokenAt, so it does not delay the next utterance.
        if (utterance.text != null && utterance.text.isEmpty() == false) {
            this.screen.sendFinishBroadcast(false);
            this.lastSpokenAt = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.intent.action.Voice_self_From_Screen");
            intent.putExtra("Scrren_ViewText", utterance.text);
            this.screen.context.sendBroadcast(intent);
            Intent intent2 = new Intent("com.byd.NotifyService.thirdTts");
            intent2.putExtra("thirdType", "THIRD_STOP");
            intent2.putExtra("thirdSpeaker", 0);
            this.screen.context.sendBroadcast(intent2);
        }
    }

    public static final class Utterance {
        public Callback2 callback;
        public int id;
        public String text;
    }

    /**
     * Splits on ASCII or full-width commas: "a,b，c" gives [a, b, c], and String.split drops
     * trailing empty pieces, so "a," gives [a]. The returned list is read-only.
     */
    public static List splitToList(String text) {
        String[] items = text.split(",|，");
        ArrayList result = new ArrayList(items.length);
        for (String item : items) {
            Objects.requireNonNull(item);
            result.add(item);
        }
        return Collections.unmodifiableList(result);
    }
}
