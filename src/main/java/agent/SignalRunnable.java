/*
 * Runs one of two jobs against a SignalSubscriber. Mode 0 increments the subscription id and
 * applies an empty subscription. Any other mode closes the subscriber once: it drops the ids,
 * closes the collector and tries to send a final empty batch, ignoring any failure.
 */
package agent;

import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.logic.AgentSubscription;

public final class SignalRunnable implements Runnable {
    public final int mode;
    public final SignalSubscriber owner;

    public SignalRunnable(SignalSubscriber owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SignalSubscriber owner = this.owner;
        switch (mode) {
            case 0:
                owner.subscriptionId = owner.subscriptionId + 1;
                owner.applySubscription(new AgentSubscription(new int[0], owner.subscriptionId));
                return;
            default:
                // The closed check makes a repeated close post do nothing.
                if (!owner.closed) {
                    owner.closed = true;
                    owner.activeIds = new int[0];
                    owner.collector.close();
                    // The counter is incremented first, so this batch follows the last one
                    // buildBatch made. Unlike buildBatch output, the sixth flag is false and the
                    // long and string arrays are null.
                    AgentSignalBatch agentSignalBatch = new AgentSignalBatch(1, owner.startNanos, ++owner.batchCounter, false, false, false, 0, new int[0], new byte[0], new int[0], null, new long[0], null);
                    try {
                        owner.sendBatch(agentSignalBatch);
                        return;
                    } catch (Throwable th) {
                        return;
                    }
                }
                return;
        }
    }
}
