package app.byd;

import android.content.Context;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.SafeRunner;

/** Starts the vehicle API model: registers its device listeners and reads the devices' current values. */
public final class UnregisterListenerTask implements SafeRunner.VoidTask {
    public final DiplusBYDDataByApi data;
    public final Context context;
    public final int kind;

    public UnregisterListenerTask(DiplusBYDDataByApi data, Context context, int kind) {
        this.data = data;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        data.onInit(context);
    }
}
