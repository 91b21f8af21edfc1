package androidx.navigation.ui;

import android.content.Context;
import android.content.Intent;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;

import agent.TtsController;
import app.bridge.JsBridge;

/**
 * A call run through SafeRunner (a failure gives the caller's fallback), chosen by kind: 2 the
 * command host's local run of a command (the P2000 host has no handler beside its command runner,
 * so nothing is taken out of the runner: false; passing it to the service would post it back to
 * the same runner), 3 a page's value
 * lookup through the main service (null without one), 4 starting or stopping the TTS service,
 * 6 the binder's enabling or disabling of a service component.
 */
public final class a implements SafeRunner.ResultTask<Object> {
    public final Object target;
    public final String text;
    public final boolean flag;
    public final Object extra;
    public final int kind;

    public a(Object target, String text, boolean flag, int kind) {
        this.target = target;
        this.text = text;
        this.flag = flag;
        this.extra = null;
        this.kind = kind;
    }

    public a(Object target, boolean flag, Object extra, int kind) {
        this.target = target;
        this.text = null;
        this.flag = flag;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public final Object call() throws android.os.RemoteException {
        switch (kind) {
            case 2: {
                return Boolean.FALSE;
            }
            case 3: {
                MainService service = MainService.instance;
                return service == null ? null : service.serviceBinder.getValueFor(text, flag);
            }
            case 4: {
                TtsController controller = (TtsController) target;
                Context context = controller.appContext;
                Intent intent = (Intent) extra;
                return flag ? context.startService(intent) != null : context.stopService(intent);
            }
            default: {
                MainService.MainServiceBinder binder = (MainService.MainServiceBinder) target;
                binder.owner.applyServiceSetting(text, flag);
                return Boolean.TRUE;
            }
        }
    }
}
