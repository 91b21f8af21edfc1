/*
 * Receives AVM camera events and routes them by kind. For kind 0 the owner is a CameraEncoder:
 * event 1001 requests a sync frame, events -10086, 8, 1000 and 1002 are logged and trigger its
 * stop listener, and other events are only logged. For any other kind the owner is a
 * BydAvmCameraInput, and each event is turned into a CalibrationResultTask and posted to the
 * controller's thread.
 */
package app.camera.encoder;

import android.hardware.AVMCamera;

import androidx.camera.core.processing.j_2;
import app.avm.camera.BydAvmCameraInput;
import app.dispatch.CameraGraphController;
import app.dispatch.CameraKey;
import app.dispatch.Pipeline;
import app.util.AppUtils;
import com.elreto.diplus.activity.CalibrationResultTask;
import com.elreto.diplus.common.AdbHelper;

/** 摄像头事件回调：kind 0 处理编码器事件，其余转交 pipeline 监听。 */
public final class CameraEventListener implements AVMCamera.IEventCallback {
    public final int kind;

    public final Object owner;

    public CameraEventListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onEvent(AVMCamera camera, int event, int arg1, int arg2) {
        switch (kind) {
            case 0: {
                CameraEncoder encoder = (CameraEncoder) owner;
                // Events -10086 and 8 skip the inner switch, and 1000 and 1002 break out of it, so
                // all four fall through to the shared log-and-stop step below; every other event
                // returns early.
                if (event != -10086 && event != 8) {
                    switch (event) {
                        case 1000:
                        case 1002:
                            break;
                        case 1001:
                            encoder.muxer.requestSyncFrame();
                            return;
                        default:
                            AppUtils.logMessage(encoder.tag + " event : " + event + "," + arg1 + "," + arg2);
                            return;
                    }
                }
                AppUtils.logMessage(encoder.tag + " event : " + event + "," + arg1 + "," + arg2);
                // The stop listener fires only while the encoder is still marked running, so later
                // stop events are just logged.
                if (encoder.running) {
                    if (encoder.stopListener != null) {
                        encoder.stopListener.onDone();
                    }
                }
                break;
            }
            default: {
                Pipeline.Listener listener = ((BydAvmCameraInput) owner).callback;
                if (listener != null) {
                    // The listener is cast to j_2, and its target, argument and extra fields
                    // supply the controller, key and pipeline for the task.
                    j_2 task = (j_2) listener;
                    CameraGraphController controller = (CameraGraphController) task.target;
                    CameraKey key = (CameraKey) task.argument;
                    Pipeline pipeline = (Pipeline) task.extra;
                    CalibrationResultTask result = new CalibrationResultTask(controller, key, pipeline, event, arg1, arg2);
                    // The result is posted to the controller's thread instead of being run on the
                    // camera callback.
                    controller.thread.post2(result);
                }
                if (event != 1001) {
                    AdbHelper adbHelper = AppUtils.adbHelper;
                }
                break;
            }
        }
    }
}
