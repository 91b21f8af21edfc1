package com.elreto.diplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.logic.AgentAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** MainService started as the system starts it, and its IMainService binder answering. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceBinderTest {

    @Test
    public void createdServiceAnswersThroughTheBinderProtocol() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        IBinder binder = service.onBind(new Intent("com.elreto.diplus.service"));
        assertNotNull(binder);

        // The proxy marshals every call, so this goes through IMainService.Stub.onTransact.
        IMainService remote = new IMainService.Stub.Proxy(binder);
        assertTrue(remote.isActive());
        // With no logic host bound, the calibration answer names the missing data service.
        assertEquals("P2000 service is not connected", remote.getLabel());
        assertEquals(null, remote.getBydService());

        controller.destroy();
        assertEquals(false, service.active);
    }

    @Test
    public void agentActionFromTheHostReachesTheHandlerOfItsCategory() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        IMainService remote = new IMainService.Stub.Proxy(service.onBind(new Intent("com.elreto.diplus.service")));
        remote.start();

        // Category 9 (system), action 1: the launcher is brought up.
        remote.dispatchAction(new AgentAction(0L, 9, 1, 0, 0, 0L, 0.0, 0.0, null, null, null));
        Intent launched = null;
        for (int i = 0; i < 250 && launched == null; i++) {
            Thread.sleep(20);
            launched = shadowOf(service).getNextStartedActivity();
        }
        assertNotNull(launched);
        assertEquals(NaviActivity.class.getName(), launched.getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void startWithoutLogicHostOrAutostartPermissionStopsTheService() {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();

        int mode = service.onStartCommand(new Intent().putExtra("onBoot", true), 0, 1);

        // Autostart.isAllowed stays in force: no host, no permission, so the service ends itself.
        assertEquals(android.app.Service.START_NOT_STICKY, mode);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(false, service.bootStarted);
    }
}
