package com.elreto.diplus.host;

import android.content.Context;
import android.content.Intent;

import com.elreto.diplus.service.SignedLogicHostService;

/**
 * A step run on the dispatcher's thread: action 3 binds the signed logic host service with the
 * controller's callback (the fallback launch), any other action unbinds it.
 */
public final class LogicHostActionTask implements Runnable {
    public final HostDispatcher dispatcher;
    public final int action;
    public final Context context;
    public final LogicHostController.ControllerCallback callback;

    public LogicHostActionTask(HostDispatcher dispatcher, int action, Context context,
                               LogicHostController.ControllerCallback callback) {
        this.dispatcher = dispatcher;
        this.action = action;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (action == 3) {
            boolean bound = context.bindService(new Intent(context, SignedLogicHostService.class), callback,
                    Context.BIND_AUTO_CREATE);
            callback.controller.fallbackLaunched = bound;
            if (!bound) {
                dispatcher.logWarning("\u7b7e\u540d\u903b\u8f91\u5bbf\u4e3b\u670d\u52a1\u7ed1\u5b9a\u5931\u8d25");
            }
            return;
        }
        try {
            context.unbindService(callback);
        } catch (IllegalArgumentException notBound) {
            // Not bound: nothing to undo.
        }
        callback.controller.fallbackLaunched = false;
    }
}
