/*
 * Implements ten callback interfaces in one class, with an integer kind fixed at construction
 * choosing what getFeatureId, onDevice, call and run do; measureText, getBoolean, perform and get
 * ignore kind. onDevice casts the device and listener to the types its case expects and pushes
 * device readings into the listener. call returns a computed object, while run performs side
 * effects. A kind is only meaningful for the method whose switch lists it, because unlisted kinds
 * fall to that switch's default.
 */
package app.byd;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoFeatureIds;
import android.hardware.bydauto.adas.BYDAutoADASDevice;
import android.hardware.bydauto.gearbox.BYDAutoGearboxDevice;
import android.hardware.bydauto.ota.BYDAutoOtaDevice;
import android.hardware.bydauto.safetybelt.BYDAutoSafetyBeltDevice;
import android.hardware.bydauto.sensor.BYDAutoSensorDevice;
import android.hardware.bydauto.yun.BYDAutoYunDevice;
import android.os.PowerManager;

import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.display.theme.NodeLayout;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.safe.GearboxModeListener;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;
import check.BooleanCheck;
import app.instrument.AuthManager;
import shell.ShellTasks;
import status.StatusStore;
import app.util.AppUtils;
import app.util.ModelFiles;
import app.util.PowerManagerHelper;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/** Shared implementation of several callback interfaces; the behaviour is selected by {@code kind}. */
public final class BydTaskRunner
        implements EventIds.ValueSource, DiplusBYDDataByApi.FeatureCallback,
        SafeRunner.ResultTask, BooleanCheck, ConditionContext.BooleanSource,
        SafeRunner.VoidTask, PowerManagerHelper.PowerAction, PowerManagerHelper.IntGetter,
        AuthManager.Limiter, NodeLayout.TextMeasurer {

    /**
     * Chosen once, and the same number means different things in each switch; for example, kind 13
     * gives feature id 1 but computes the scale factor in run.
     */
    public final int kind; public BydTaskRunner(int k){kind=k;}

    /**
     * Estimates width as character count times size times 0.55, without looking at the node. For
     * example, a five-character string at 20 gives 5 × 20 × 0.55 = 55.
     */
    @Override public float measureText(com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode n,String s,float sp){return s.length()*sp*0.55f;}
    @Override public boolean getBoolean() {
        return AppUtils.isWirelessAdbEnabled();
    }
    @Override public void perform(PowerManager pm) {
    }
    /**
     * Identity mapping: the status passes through unchanged, so 3 returns 3.
     */
    @Override public int get(int status) {
        return status;
    }
    @Override
    public int getFeatureId() {
        // Many kinds from 13 upward return the small literals 0, 1 or 2 and collide with each
        // other. Any kind outside 0 to 28 returns 2.
        return switch (kind) {
            case 0 -> BYDAutoFeatureIds.CHARGING_CHARGE_BATTERY_VOLT;
            case 1 -> 1145047048;
            case 2 -> BYDAutoFeatureIds.CHARGING_CHARGE_CURRENT;
            case 3 -> 1145047064;
            case 4 -> 621805576;
            case 5 -> BYDAutoFeatureIds.Setting.SET_LANE_LINE_CURVATURE;
            case 6 -> 883949604;
            case 7 -> BYDAutoFeatureIds.Setting.SET_RIGHT_LANE_LINE_Y_DISTANCE;
            case 8 -> 883949592;
            case 9 -> BYDAutoFeatureIds.Setting.SET_LEFT_LANE_LINE_Y_DISTANCE;
            case 10 -> 883949580;
            case 11 -> BYDAutoFeatureIds.Setting.SETTING_FRONT_RAIN_WIPER_SPEED;
            case 12 -> 1196425250;
            case 13 -> 1;
            case 14 -> 1;
            case 15 -> BYDAutoFeatureIds.ENGINE_FRONT_MOTOR_SPEED;
            case 16 -> 2;
            case 17 -> 2;
            case 18 -> 1;
            case 19 -> 1;
            case 20 -> 1;
            case 21 -> 1;
            case 22 -> 1;
            case 23 -> 1;
            case 24 -> 0;
            case 25 -> 0;
            case 26 -> 1141899272;
            case 27 -> 0;
            case 28 -> 0;
            default -> 2;
        };
    }
    @Override
    public void onDevice(AbsBYDAutoDevice device, IBYDAutoListener listener) {
        // Each case casts both arguments to the types it expects, so a kind paired with the wrong
        // device or listener throws ClassCastException before any value is read. Kinds 0, 1 and 3
        // differ only in the event id passed to dispatchAdasEvent.
        switch (kind) {
            case 0 -> DiplusBYDDataByApi.dispatchAdasEvent((BYDAutoADASDevice) device, (AdasListenerAdapter) listener, EventIds.adasPrimaryEvent);
            case 1 -> DiplusBYDDataByApi.dispatchAdasEvent((BYDAutoADASDevice) device, (AdasListenerAdapter) listener, EventIds.adasSecondaryEvent);
            case 2 -> {
                BYDAutoSensorDevice sensorDevice = (BYDAutoSensorDevice) device;
                SensorListener sensorListener = (SensorListener) (Object) listener;
                // The slope is forwarded on every call, while the event value below is forwarded
                // only when it changes.
                sensorListener.onSlopeValueChanged(sensorDevice.getSlope());
                // Reads one feature by passing a single-element id array and taking intValue from
                // the result.
                int eventValue = sensorDevice.get(new int[]{EventIds.sensorEventId}, int.class).intValue;
                // The value is compared against the listener's dataByApi copy, but the new value
                // is written only into dataLt, before configureLt is called with the fixed
                // arguments 10 and 111.
                if (sensorListener.dataByApi.sensorEventValue != eventValue) {
                    DiplusBYDDataLT target = sensorListener.dataLt;
                    target.sensorEventValue = eventValue;
                    ModernSettingsHelpers.configureLt(eventValue, 10, target, 111);
                }
            }
            case 3 -> DiplusBYDDataByApi.dispatchAdasEvent((BYDAutoADASDevice) device, (AdasListenerAdapter) listener, EventIds.adasTertiaryEvent);
            case 4 -> {
                BYDAutoADASDevice source = (BYDAutoADASDevice) device;
                AdasListenerAdapter target = (AdasListenerAdapter) listener;
                int eventValue = EventIds.adasQueryEvent;
                // Unlike case 2, the raw get result is passed through without a change check.
                target.onDataEventChanged(eventValue, source.get(new int[]{eventValue}, int.class));
            }
            case 5 -> {
                BYDAutoOtaDevice otaDevice = (BYDAutoOtaDevice) device;
                OtaStateListener otaListener = (OtaStateListener) (Object) listener;
                otaListener.onBatteryPowerVoltageChanged(otaDevice.getBatteryPowerVoltage());
                otaListener.onLFDoorLockStateChanged(otaDevice.getLFDoorLockState());
            }
            case 6 -> {
                BYDAutoYunDevice yunDevice = (BYDAutoYunDevice) device;
                YunEventListener yunListener = (YunEventListener) (Object) listener;
            }
            case 7 -> {
                BYDAutoGearboxDevice gearboxDevice = (BYDAutoGearboxDevice) device;
                GearboxModeListener gearboxListener = (GearboxModeListener) listener;
                gearboxListener.onGearboxAutoModeTypeChanged(gearboxDevice.getGearboxAutoModeType());
            }
            default -> {
                BYDAutoSafetyBeltDevice safetyDevice = (BYDAutoSafetyBeltDevice) device;
                SafetyBeltListener safetyListener = (SafetyBeltListener) (Object) listener;
                // Queries positions 1 to 5 in order, forwarding each with its position number.
                // This is also the path for any kind not listed above.
                safetyListener.onSafetyBeltStatusChanged(1, safetyDevice.getSafetyBeltStatus(1));
                safetyListener.onSafetyBeltStatusChanged(2, safetyDevice.getSafetyBeltStatus(2));
                safetyListener.onSafetyBeltStatusChanged(3, safetyDevice.getSafetyBeltStatus(3));
                safetyListener.onSafetyBeltStatusChanged(4, safetyDevice.getSafetyBeltStatus(4));
                safetyListener.onSafetyBeltStatusChanged(5, safetyDevice.getSafetyBeltStatus(5));
            }
        }
    }
    @Override
    public Object call() throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Each case returns directly. Kinds not listed here, such as 10, 11 or 13, fall to the
        // default and load SurfaceControl.
        switch (kind) {
            case 9 -> {
                return GsonFactory.getInstance().toJson(StatusStore.current);
            }
            case 12 -> {
                // Yields null when ModelFiles.dir is null, the file is missing or it is empty; the
                // file is read only otherwise.
                File file = ModelFiles.dir == null ? null : new File(ModelFiles.dir, "ver.txt");
                if (file != null && file.exists() && file.length() > 0) {
                    try (FileInputStream stream = new FileInputStream(file)) {
                        int size = (int) file.length();
                        byte[] data = new byte[size];
                        int read = 0;
                        // A single read may return fewer bytes than asked for, so this loops until
                        // size bytes are in. If the file ends early, EOFException is thrown and
                        // try-with-resources still closes the stream.
                        while (read < size) {
                            int count = stream.read(data, read, size - read);
                            if (count < 0) throw new EOFException();
                            read += count;
                        }
                        // Decoded with the platform default charset.
                        return new String(data);
                    }
                }
                return null;
            }
            case 14 -> {
                return AppUtils.getScreenState();
            }
            case 15 -> {
                // Cases 15 and 16, and cases 18 and 19, look up two spellings of the same method
                // name. A missing method throws NoSuchMethodException to the caller rather than
                // returning null.
                return PowerManager.class.getMethod("TurnBacklightOff", long.class);
            }
            case 16 -> {
                return PowerManager.class.getMethod("turnBacklightOff", long.class);
            }
            case 18 -> {
                return PowerManager.class.getMethod("TurnBacklightOn", long.class);
            }
            case 19 -> {
                return PowerManager.class.getMethod("turnBacklightOn", long.class);
            }
            case 20 -> {
                // Both reflected methods are invoked with a null receiver, as static methods are.
                // A null token returns FALSE without setting a mode; otherwise the mode is set to
                // 2 and TRUE is returned.
                Object token = PowerManagerHelper.DisplayControl.getTokenMethod.invoke(null);
                if (token == null) return Boolean.FALSE;
                PowerManagerHelper.DisplayControl.setPowerModeMethod.invoke(null, token, 2);
                return Boolean.TRUE;
            }
            case 21 -> {
                // Loads with initialize set to false through PowerManagerHelper's class loader, so
                // no static initialiser runs. An absent class throws ClassNotFoundException.
                return Class.forName("android.hardware.display.BydDisplayManager", false, PowerManagerHelper.class.getClassLoader());
            }
            default -> {
                return Class.forName("android.view.SurfaceControl");
            }
        }
    }
    @Override
    public void run() throws InterruptedException {
        switch (kind) {
            case 13 -> {
                // Integer division of the partition's total bytes by ten billion: 64,000,000,000
                // bytes gives 6, and anything under ten billion gives 0. getTotalSpace returns 0
                // when the path names no partition.
                AppUtils.scaleFactor = new File(AppUtils.rootDir).getTotalSpace() / 10_000_000_000L;
                return;
            }
            // An interrupt during the sleep ends it early with InterruptedException, which run
            // passes on.
            case 27 -> {Thread.sleep(200); return;}
            case 28 -> {ShellTasks.runSetup(); return;}
            default -> {
                // Reached by every kind other than 13, 27 and 28.
                ShellTasks.runPmGrantScript();
                return;
            }
        }
    }

    @Override
    public void onFlag(Boolean flag) {
    }
}
