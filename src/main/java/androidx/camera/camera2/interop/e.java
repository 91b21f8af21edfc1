package androidx.camera.camera2.interop;

import android.bluetooth.BluetoothDevice;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.bluetooth.RssiMonitor;
import com.elreto.diplus.activity.FisheyeCalibrationActivity;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.ROIActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.media.MuxerFactory;

import android.os.RemoteException;

import java.util.function.Consumer;

/**
 * App code (not part of CameraX): small guarded steps run through SafeRunner, the kind picking
 * the step and the types of a and b.
 * 17: attach the calibration screen's live preview (b: its SurfaceTexture) to MainService;
 * 18: hand the launcher's settings to a waiting UI consumer (a: NaviActivity, b: Consumer);
 * 19: store a region through MainService (a: ROIActivity, b: the Base64 region): its call 39
 * (named checkAccess), the store that lookupName (38) reads back;
 * 22: end a recorder's file writer (b: MuxerFactory.MediaSink);
 * 23: follow a Bluetooth device's signal strength (a: RssiMonitor, b: the BluetoothDevice).
 * 16 (DvrSettings.getSafeString, the expiry text derived from the auth key) is the expiry gate:
 * not written, so SafeRunner's fallback keeps it closed; 28 (CarCommand.parseCommand's helper
 * check) has no step that its caller shows, and SafeRunner's fallback FALSE parses on; 7 is posted
 * only by SentrySettingFragment, which is out of the build.
 * Other kinds are not steps of this class.
 */
public final class e implements SafeRunner.VoidTask, SafeRunner.ResultTask<Object> {
    public final int kind;
    public final Object a;
    public final Object b;

    public e(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() throws RemoteException {
        switch (kind) {
            case 17: {
                FisheyeCalibrationActivity activity = (FisheyeCalibrationActivity) a;
                SurfaceTexture texture = (SurfaceTexture) b;
                if (texture == null || activity.service == null || activity.surfaceId > 0) {
                    return;
                }
                Surface surface = new Surface(texture);
                activity.surface = surface;
                activity.surfaceId = activity.service.attachSurface(surface, activity.cameraIndex, 0, 0);
                return;
            }
            case 18: {
                @SuppressWarnings("unchecked")
                Consumer<Object> consumer = (Consumer<Object>) b;
                consumer.accept(((NaviActivity) a).state);
                return;
            }
            case 22:
                ((MuxerFactory.MediaSink) b).end();
                return;
            case 23:
                ((RssiMonitor) a).connect((BluetoothDevice) b);
                return;
            default:
                throw new UnsupportedOperationException("step " + kind);
        }
    }

    @Override
    public final Object call() {
        if (kind == 19) {
            ROIActivity activity = (ROIActivity) a;
            return activity.service.checkAccess(activity.roiId, (String) b);
        }
        throw new UnsupportedOperationException("step " + kind);
    }
}
