/*
 * Tracks floating display views by key, together with runnables waiting for those displays, and
 * guards both arrays with the displayViews monitor. Removing one key, or all views, closes the
 * views and then calls publishTopology. Publishing builds a snapshot that pairs each key with its
 * live virtual display id and numbers it with a rising snapshotId. It sends the snapshot to the
 * remote host when the host and the agent settings exist, then posts a refresh that runs any
 * pending runnables that are now ready.
 */
package app.display;

import android.util.Log;
import android.util.SparseArray;

import app.util.AppUtils;
import app.util.DispatchTask;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.AgentRuntimeSettings;
import com.elreto.diplus.logic.DisplayTopologySnapshot;
import com.elreto.diplus.service.MainService;

public final class DisplayRegistry {
    /**
     * Raised by one under the lock on each publish, so the first snapshot gets 1 and later ones
     * get strictly higher ids.
     */
    public long snapshotId;
    public final SparseArray<FloatingDisplayView> displayViews = new SparseArray<>();
    public final SparseArray<Runnable> pendingRunnables = new SparseArray<>();
    public final MainService service;

    public final void removeDisplay(int i) {
        // A negative key clears everything; releaseAll publishes and the call below publishes
        // again, so snapshotId then rises by two.
        if (i < 0) {
            releaseAll();
        } else {
            synchronized (this.displayViews) {
                this.pendingRunnables.remove(i);
                FloatingDisplayView floatingDisplayView = this.displayViews.get(i);
                if (floatingDisplayView != null) {
                    this.displayViews.remove(i);
                    try {
                        // Close failures are swallowed and logged only when wirelessAdbEnabled is
                        // set, so removal and publishing still go ahead.
                        floatingDisplayView.close();
                    } catch (Throwable th) {
                        if (AppUtils.wirelessAdbEnabled) {
                            Log.i("diplus", "NoRet", th);
                        }
                    }
                }
            }
        }
        publishTopology();
    }

    public final void publishTopology() {
        int[] iArr;
        int[] iArr2;
        long j;
        DisplayTopologySnapshot displayTopologySnapshot;
        synchronized (this.displayViews) {
            int i = 0;
            int i2 = 0;
            // The first pass counts the views that have a display so the arrays fit; for keys 0→5,
            // 1→-1, 2→7 both arrays have length 2, holding 0, 2 and 5, 7.
            for (int i3 = 0; i3 < this.displayViews.size(); i3++) {
                if (this.displayViews.valueAt(i3).displayId >= 0) {
                    i2++;
                }
            }
            int[] iArr3 = new int[i2];
            int[] iArr4 = new int[i2];
            int i4 = 0;
            while (true) {
                if (i >= this.displayViews.size()) {
                    iArr = iArr3;
                    iArr2 = iArr4;
                    break;
                }
                iArr = iArr3;
                iArr2 = iArr4;
                int i5 = this.displayViews.valueAt(i).displayId;
                if (i5 >= 0) {
                    iArr3[i4] = this.displayViews.keyAt(i);
                    iArr4[i4] = i5;
                    i4++;
                }
                i++;
            }
            j = this.snapshotId + 1;
            this.snapshotId = j;
            // The snapshot made under the lock carries an empty agent id; it is rebuilt below with
            // the agent id after the lock is released.
            displayTopologySnapshot = new DisplayTopologySnapshot("", j, iArr, iArr2);
        }
        DiplusDataService remoteHost = this.service.getRemoteHost();
        AgentRuntimeSettings agentRuntimeSettings = this.service.speechBuffer.settings;
        if (remoteHost != null && agentRuntimeSettings != null) {
            SafeRunner.runQuietly(new DispatchTask(23, remoteHost, new DisplayTopologySnapshot(agentRuntimeSettings.agentId, j, displayTopologySnapshot.nodeIds, displayTopologySnapshot.linkIds)));
        }
        // Posted whether or not the snapshot was sent.
        this.service.postBackground(new DisplayRefreshTask(this, 1));
    }

    public final void releaseAll() {
        synchronized (this.displayViews) {
            for (int i = 0; i < this.displayViews.size(); i++) {
                FloatingDisplayView floatingDisplayView = this.displayViews.valueAt(i);
                try {
                    floatingDisplayView.close();
                } catch (Throwable th) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", th);
                    }
                }
            }
            this.displayViews.clear();
            this.pendingRunnables.clear();
        }
        publishTopology();
    }

    public DisplayRegistry(MainService p2000Service) {
        this.service = p2000Service;
    }
}
