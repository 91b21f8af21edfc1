package com.elreto.diplus.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.elreto.diplus.safe.DiplusDataService;

import gl.readback.HostOwner;

/**
 * Starts the logic host for the app: first the coordinator's adb launch; when that cannot be used
 * the signed host service is bound instead (the fallback, through the dispatcher's thread).
 * running is true while the signed service is bound; stopped ends every later launch step.
 */
public final class LogicHostController {
    public final Context context;
    public final Handler handler;
    public final HostDispatcher dispatcher;
    public final LogicHostCoordinator coordinator;
    public volatile HostOwner launchConfig;
    public volatile boolean stopped;
    public volatile boolean running;
    public volatile boolean fallbackLaunched;

    public LogicHostController(Context context, Handler handler, HostDispatcher dispatcher,
                               LogicHostCoordinator coordinator) {
        this.context = context;
        this.handler = handler;
        this.dispatcher = dispatcher;
        this.coordinator = coordinator;
    }

    public final void stop() {
        stopped = true;
        running = false;
        dispatcher.disconnect();
    }

    /** The connection of the signed host service bound as the fallback. */
    public static final class ControllerCallback implements ServiceConnection {
        public final LogicHostController controller;

        public ControllerCallback(LogicHostController controller) {
            this.controller = controller;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (controller.stopped) {
                return;
            }
            controller.dispatcher.connect(DiplusDataService.Stub.asInterface(service));
            controller.running = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            controller.running = false;
            controller.dispatcher.disconnect();
        }
    }
}
