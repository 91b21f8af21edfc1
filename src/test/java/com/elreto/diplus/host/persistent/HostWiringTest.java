package com.elreto.diplus.host.persistent;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Binder;
import android.os.Looper;

import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.service.AgentCallback;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.SignedLogicHostService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What reaches the data service reaches the logic host: signal batches, the KPL agent, the main service as client. */
@RunWith(RobolectricTestRunner.class)
public class HostWiringTest {
    private P2000Service service;

    @Before
    public void startHost() throws Exception {
        com.elreto.diplus.ProgramJoin.power(1);
        service = Robolectric.buildService(SignedLogicHostService.class).create().get().hostService;
        waitFor(() -> service.persistentHost != null && service.persistentHost.running);
        assertTrue(service.persistentHost.running);
    }

    @After
    public void stopHost() {
        service.close();
    }

    @Test
    public void pushedSignalsReachTheConditionsSource() throws Exception {
        // A complete batch: signal 22 holds the int 7.
        service.pushSignals(new AgentSignalBatch(2, 1L, 1L, true, false, true, 0L,
                new int[] {22}, new byte[] {1}, new int[] {7}, null, null, null));
        PersistentLogicHost host = service.persistentHost;
        waitFor(() -> host.dataCache.lookup(22).present);
        assertEquals(7, host.stateDispatcher.valueAt(22).value);
    }

    @Test
    public void theKplAgentHoldsTheParkedScreen() throws Exception {
        AgentCallback agent = new AgentCallback.KplServiceStub() {
            @Override public boolean renewScreenHold(long tag, long deadline) { return true; }
        };
        service.registerAgent(agent);
        waitFor(() -> service.persistentHost.sensorHub.remote == agent);
        assertEquals(agent, service.persistentHost.sensorHub.remote);
    }

    @Test
    public void theMainServiceCountsAsAClient() throws Exception {
        service.setStateListener(IMainService.Stub.asInterface(new Binder()));
        waitFor(service::isConnected);
        assertTrue(service.isConnected());
    }
}
