package util;

import android.os.RemoteException;

import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.logic.AgentSubscription;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.IMainService;

/**
 * A call from the logic host to the main service. Kind 7 (stopLogic) ends the host's signal
 * subscription: an empty id list under a new subscription number, so the service stops sending
 * the signals that updateActiveIds asked for.
 */
public final class MainServiceTask implements SafeRunner.VoidTask {
    public final int kind;
    public final PersistentLogicHost host;
    public final IMainService service;

    public MainServiceTask(int kind, PersistentLogicHost host, IMainService service) {
        this.kind = kind;
        this.host = host;
        this.service = service;
    }

    @Override
    public final void run() throws RemoteException {
        long subscriptionId = host.lastEventTime + 1;
        host.lastEventTime = subscriptionId;
        service.subscribe(new AgentSubscription(new int[0], subscriptionId));
    }
}
