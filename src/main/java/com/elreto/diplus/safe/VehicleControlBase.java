/*
 * Base for vehicle controllers: it holds the application context, sends a few fixed system
 * broadcasts, runs task sequences, and declares the abstract command set that subclasses implement
 * against the vehicle devices.
 */
package com.elreto.diplus.safe;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.camera.encoder.MultiTaskRunner;
import app.util.AppUtils;
import app.byd.SolteTecTask;

public abstract class VehicleControlBase {

    /**
     * Set once in the constructor from AppUtils.getAppContext; every broadcast here and every
     * device lookup in subclasses goes through it.
     */
    public final Context context;

    public final void sendFinishBroadcast(boolean playTtsStop) {
        Context ctx = this.context;
        // The finish broadcast is always sent. The TTS stop broadcast follows it only when
        // playTtsStop is true, with speaker 0.
        ctx.sendBroadcast(new Intent("com.byd.NotifyService.intentActivityFinish"));
        if (playTtsStop) {
            Intent ttsIntent = new Intent("com.byd.NotifyService.thirdTts");
            ttsIntent.putExtra("thirdType", "THIRD_STOP");
            ttsIntent.putExtra("thirdSpeaker", 0);
            ctx.sendBroadcast(ttsIntent);
        }
    }

    public final void sendVideoButton(final int videoButtonFlag) {
        final Intent intent = new Intent("android.intent.action.AUTO_VIDEO_BUTTON");
        // The flag travels as an int extra under the standard key-event extra name, and the
        // broadcast carries no target component.
        intent.putExtra("android.intent.extra.KEY_EVENT", videoButtonFlag);
        context.sendBroadcast(intent);
    }

    /**
     * An empty array does nothing. The first task runs right away, and the remaining tasks are
     * handed to SolteTecTask starting at index 1 with a 300 ms spacing.
     */
    public final void runSequence(Runnable[] tasks) {
        // A null array throws NullPointerException here; an empty one returns before anything
        // runs.
        if (tasks.length <= 0) {
            return;
        }
        // MultiTaskRunner receives the whole array with the argument 2.
        SafeRunner.runQuietly(new MultiTaskRunner(tasks, 2));
        // The handler runs on AppUtils.getLooper(), and a new one is made on each call that gets
        // this far. With a single task it is created but nothing is posted to it.
        Handler handler = new Handler(AppUtils.getLooper());
        // 其余任务从下标 1 开始延迟 300ms 执行
        if (1 < tasks.length) {
            handler.postDelayed(new SolteTecTask(this, tasks, 1, handler, 300L), 300L);
        }
    }

    public VehicleControlBase(Context context) {
        this.context = AppUtils.getAppContext(context);
    }

    public abstract void setSocTargetClamped(int soc);

    public abstract void setCommandA(int first, int second);

    public abstract void setCommandB(int first, int second);

    public abstract void setSocSaveMode(int soc);

    public abstract void setSteerAssist(int state);

    public abstract void setSteeringWheelHeating(int state);

    public abstract void setBrightnessSunshade(int value);

    public abstract void setLightSwitch(int intValue);

    public abstract void openWindow(int windowIndex, int percent, boolean open);

    public abstract void triggerAction3();

    public abstract void setSocTargetDefault();

    public abstract void setSocTargetFromElec();

    public abstract void triggerAction0();

    public abstract void triggerAction2();

    public abstract void executeCommand(int command, int option);

    public abstract void triggerAction4();

    public abstract void triggerAction5();

    public abstract void setAebState(int state);

    public abstract void setAcControlMode(boolean enabled);

    public abstract void setAcCycleMode(boolean enabled);

    public abstract void setAcDefrostState(int area, boolean enabled);

    public abstract void setAllWindowState(int frontLeft, int frontRight, int rearLeft, int rearRight);

    public abstract void setVoiceCtlBackDoor(int state);

    public abstract void setBrakeFootSense(int state);

    public abstract int setIntValue(int first, int second, int third);

    public abstract void setRoofState(int state);

    public abstract void setAcControlModeAlt(boolean enabled);

    public abstract void setSettingValue(int intValue);

    public abstract void setEnergyFeedback(int level);

    public abstract void setEnergyMode(int mode);

    public abstract void setLightPair(boolean enabled);

    public abstract void setHeadlampLevel(int level);

    public abstract void setMassageLevel(int level);

    public abstract void setMassageMode(int mode);

    public abstract void setOperationMode(int operationMode);

    public abstract void adjustAcTempUp(int value);

    public abstract void adjustAcTempDown(int value);

}
