/*
 * Completes a P2000Service request in two steps: a mode 0 task posts a mode 1 copy of itself onto
 * the service's task queue, and that copy completes the request with a null result.
 */
package com.elreto.diplus.service;

public final class DelayedCallbackTask implements Runnable {
    public DelayedCallbackTask(int mode, long requestId, P2000Service service) {
        this.mode = mode;
        this.service = service;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                P2000Service service = this.service;
                // The same requestId goes into the queued copy, so a newer request made in the
                // meantime turns it into a no-op.
                service.taskQueue.post(new DelayedCallbackTask(1, this.requestId, service));
                break;
            default:
                // Only the latest request may complete
                if (this.requestId == this.service.pendingRequestId) {
                    this.service.completeRequest((String) null);
                }
        }
    }

    public final int mode;
    public final P2000Service service;
    public final long requestId;
}
