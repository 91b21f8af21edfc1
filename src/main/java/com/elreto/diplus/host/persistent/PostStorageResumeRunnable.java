package com.elreto.diplus.host.persistent;

public final class PostStorageResumeRunnable implements Runnable {

    public final PersistentLogicHost host;
    public final long token;
    public final PersistentLogicHost.StorageResumeResult result;
    public final PersistentLogicHost.StorageResumeTrigger trigger;

    @Override
    public void run() {
        PersistentLogicHost host = this.host;
        long token = this.token;
        PersistentLogicHost.StorageResumeResult result = this.result;
        PersistentLogicHost.StorageResumeTrigger trigger = this.trigger;
        // Only the current resume token goes on; stale results are dropped.
        if (host.completeResume(token)) {
            if (host.running) {
                boolean accOff;
                synchronized (host.stateLock) {
                    accOff = !host.accOn;
                }
                // Results act only when ACC is off or the trigger was STORAGE_READY. A failure
                // asks the car service to retry; a success starts the trip tracking on the reopened store.
                if (accOff || trigger == PersistentLogicHost.StorageResumeTrigger.STORAGE_READY) {
                    if (result != PersistentLogicHost.StorageResumeResult.SUCCESS) {
                        host.carService.retryStorageResume(true);
                    } else {
                        host.voiceController.initStorage();
                        boolean accOn;
                        synchronized (host.stateLock) {
                            accOn = host.accOn;
                        }
                        // ACC is read again because it may have changed during the resume.
                        if (!accOn) {
                            host.accController.applyState(false);
                        }
                    }
                }
            }
        }
    }

    public PostStorageResumeRunnable(PersistentLogicHost host, long token, PersistentLogicHost.StorageResumeResult result, PersistentLogicHost.StorageResumeTrigger trigger) {
        this.host = host;
        this.token = token;
        this.result = result;
        this.trigger = trigger;
    }
}
