/*
 * Runs one of two service actions chosen by kind and returns a result to the caller. Kind 0 looks
 * up the file at index, builds a TextLabel from its path, applies the stored snapshot of that path
 * and returns the label text. Any other kind stops the task at index on the main service.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;

import com.elreto.diplus.safe.SafeRunner;
import app.ui.TextLabel;
import app.util.SnapshotStore;

import java.io.File;

/** Reads a file's label or stops a task on the service interface. */
public final class FileStatsTask implements SafeRunner.ResultTask {
    public final P2000Service service;
    public final int index;
    public final int kind;

    public FileStatsTask(P2000Service service, int index, int kind) {
        this.kind = kind;
        this.service = service;
        this.index = index;
    }

    @Override
    public Object call() throws RemoteException {
        // Only kind 0 reads a label; every other value falls to the stop branch, so no kind is
        // rejected.
        switch (kind) {
            case 0:
                File target = service.getFileAt(index);
                TextLabel label = new TextLabel(target.getPath());
                label.apply(SnapshotStore.readFile(target.getPath()));
                return label.label;
            default:
                IMainService instance = service.getMainService();
                // -1 signals that no main service was available; 1 means stopTask was called.
                if (instance == null) return -1;
                instance.stopTask(index);
                return 1;
        }
    }
}
