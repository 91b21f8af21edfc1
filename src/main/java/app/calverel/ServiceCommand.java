/*
 * Wraps one call, made of an integer type, a long value and a text, against a target whose kind
 * depends on mode. call submits the three values to a DiplusDataService. run in mode 0 forwards a
 * sentry alarm, and run in any other mode wakes the device through PowerManager's hidden wakeUp
 * method by reflection. The second constructor fixes mode 1 and the text ACC_ON for that wake
 * path.
 */
package app.calverel;

import android.content.Intent;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.DeferredTask;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.service.P2000Service;

import java.lang.reflect.InvocationTargetException;

import app.util.PowerManagerHelper;

public final class ServiceCommand implements SafeRunner.VoidTask, SafeRunner.ResultTask {
    public final int mode;
    public final Object target;
    public final long alarmValue;
    public final int type;
    public final String text;

    public ServiceCommand(Object obj, int i, long j, String s, int mode) {
        this.mode = mode;
        this.target = obj;
        this.type = i;
        this.alarmValue = j;
        this.text = s;
    }

    @Override // com.elreto.diplus.safe.SafeRunner.ResultTask
    public final Object call() throws RemoteException {
        return ((DiplusDataService) this.target).submitTask(this.type, this.alarmValue, this.text);
    }

    @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
    public final void run() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        int mode = this.mode;
        String text = this.text;
        long alarmValue = this.alarmValue;
        int type = this.type;
        Object target = this.target;
        switch (mode) {
            case 0:
                SentryManager.SentryTick sentryTick = (SentryManager.SentryTick) target;
                SentryManager sentryManager = sentryTick.manager();
                // A type 0 alarm with value 0 also posts a task for the tick to the scheduler.
                // This happens before the duplicate check below, so it runs even for a repeated
                // value.
                if (type == 0 && alarmValue == 0) {
                    sentryManager.scheduler.post2(new androidx.camera.core.impl.d_2(sentryTick, 12));
                }
                // lastTimes keeps the last value per type, so the same value arriving twice is
                // dropped. type must be a valid index into this array.
                long[] times = sentryManager.lastTimes;
                if (times[type] != alarmValue) {
                    times[type] = alarmValue;
                    // With a service attached, the alarm is posted to the persistent host's main
                    // handler, but only while that host is running. Without one, it goes out as a
                    // broadcast carrying type and alarm extras, plus str when the text is not
                    // empty.
                    P2000Service p2000Service = sentryManager.service;
                    if (p2000Service != null) {
                        PersistentLogicHost persistentLogicHost = p2000Service.persistentHost;
                        if (persistentLogicHost.running) {
                            persistentLogicHost.mainHandler.post(new DeferredTask(persistentLogicHost, type, alarmValue, text));
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setPackage("com.elreto.diplus");
                        intent.setAction("com.elreto.diplus.sentry.alarm");
                        intent.putExtra("type", type);
                        intent.putExtra("alarm", alarmValue);
                        if (!TextUtils.isEmpty(text)) {
                            intent.putExtra("str", text);
                        }
                        ((P2000Service) sentryManager.serviceHost).broadcastContext.sendBroadcast(intent);
                    }
                    return;
                }
                return;
            default:
                PowerManager powerManager = (PowerManager) target;
                // Hidden PowerManager.wakeUp(long, int, String), looked up once
                if (PowerManagerHelper.wakeMethod == null) {
                    PowerManagerHelper.wakeMethod = PowerManager.class.getMethod("wakeUp", Long.TYPE, Integer.TYPE, String.class);
                }
                // alarmValue, type and text fill the long, int and String parameters in the order
                // of the looked-up signature.
                PowerManagerHelper.wakeMethod.invoke(powerManager, alarmValue, type, text);
                return;
        }
    }

    public ServiceCommand(PowerManager powerManager, long j, int i) {
        this.mode = 1;
        this.target = powerManager;
        this.alarmValue = j;
        this.type = i;
        this.text = "ACC_ON";
    }
}
