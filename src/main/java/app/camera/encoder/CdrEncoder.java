/*
 * Encodes a CDR stream that composes two camera sources into one stacked frame. createConfig
 * stores two pooled keys, one built from cameraIndex and one from cameraId, and configsFor returns
 * that pair. createEncoder builds a Composite5Effect over "cam"+cameraIndex and "cam"+cameraId,
 * using the crop, padding and extra-height layout. computeSize always reports the stacked size.
 * createCodecSession attaches a CameraKeyState, and its starting key depends on the SDK level.
 */
package app.camera.encoder;

import android.content.res.AssetManager;
import android.os.Handler;

import app.tordedex.Composite5Effect;
import app.dispatch.CameraKey;
import app.dispatch.Effect;
import app.dispatch.FrameTimer;
import gl.readback.FrameTiming;
import app.fanout.FanoutManager;
import app.util.AppUtils;
import app.vehicle.DiplusStateSync;
import gl.readback.CodecSurfaceTarget;

import com.elreto.diplus.camera.fanout.core.CameraBackend;

/**
 * 使用两路摄像头源（cameraIndex 与 cameraId）合成画面的 CDR 编码器。
 */
public final class CdrEncoder extends Mp4Recorder {

    public CameraKey pooledConfigA;
    public CameraKey pooledConfigB;
    public final int cameraIndex;
    /**
     * With these defaults the stack is 1920 wide and 1080 + 64 + 1080 = 2224 high, the same size
     * as the presets set in the constructor.
     */
    public int cropWidth = 1920;
    public int padding = 64;
    public int cropHeight = 1080;
    public int extraHeight = 1080;

    public CdrEncoder(
        Handler handler, int cameraIndex,
        int backendType, int cameraType,
        DiplusStateSync stateSync, String displayName,
        double lat, double lng, double alt,
        int maxRecordSeconds
    ) {
        super(
            handler, backendType, cameraType, stateSync,
            displayName, lat, lng, alt, maxRecordSeconds, true
        );
        // tag and the presets overwrite the base-class values after super returns.
        this.cameraIndex = cameraIndex;
        this.tag = "CDR5";
        this.presetWidth = 1920;
        this.presetHeight = 2224;
    }

    // 不做额外包装，直接使用传入的效果。
    @Override
    public final Effect wrapEncoder(Effect encoder, int targetW, int targetH) {
        return encoder;
    }

    // 忽略预设尺寸，直接使用请求尺寸。
    @Override
    public final int[] resolveSize(int reqWidth, int reqHeight) {
        return new int[] { reqWidth, reqHeight };
    }

    // 输出尺寸固定为裁剪宽度 × 三段高度之和。
    @Override
    public final int[] computeSize(int rawWidth, int rawHeight, boolean isFrontSplit) {
        // Example with defaults: 1920 × (1080 + 64 + 1080) = 1920 × 2224, whatever the camera
        // size.
        return new int[] { cropWidth, cropHeight + padding + extraHeight };
    }

    @Override
    public final CameraKey[] configsFor(CameraKey primary) {
        // Both entries stay null until createConfig has run, and the primary argument is ignored.
        return new CameraKey[] { pooledConfigA, pooledConfigB };
    }

    // pooledConfigA 取自 cameraIndex，pooledConfigB 取自当前 cameraId。
    @Override
    public final CameraKey createConfig(int reqWidth, int reqHeight, int previewType, boolean isFrontSplit) {
        // Side effect: both pooled keys are replaced on every call, and the key it returns is the
        // same object as pooledConfigB.
        pooledConfigA = FanoutManager.buildKey(cameraIndex, 0);
        return pooledConfigB = new CameraKey(
            CameraBackend.BYD_AVM,
            cameraId, 0, reqWidth, reqHeight
        );
    }

    // 记录当前使用的摄像头 key；切回 cameraKeyA 时 stateTs 归零，否则置 -1。
    public static final class CameraKeyState implements CodecSurfaceTarget.FrameTracker {
        public final String cameraKeyA;
        public final String cameraKeyB;
        public final long createdAt;
        public long startTime;
        public long stateTs;
        public long lastSwitch;
        public String currentKey;

        public CameraKeyState(String a, String b) {
            this.createdAt = System.currentTimeMillis();
            this.cameraKeyA = a;
            this.cameraKeyB = b;
            this.currentKey = a;
        }

        /**
         * key must not be null, since equals is called on it; switching to the key already current
         * leaves stateTs untouched.
         */
        public final void switchKey(String key) {
            if (key.equals(currentKey)) return;
            currentKey = key;
            stateTs = key.equals(cameraKeyA) ? 0L : -1L;
        }
    }

    @Override
    public final Effect createEncoder(
        String cameraKey, int cameraId,
        int rotation, boolean isFrontSplit
    ) {
        DiplusStateSync stateSync = this.stateSync;
        // Falls back to a new FrameTimer when there is no stateSync.
        FrameTimer frameTimer = (stateSync == null) ? new FrameTimer() : stateSync.state;
        String keyA = "cam" + cameraIndex;
        String keyB = "cam" + cameraId;
        int width = cropWidth;
        int padding = this.padding;
        int height = cropHeight;
        int extraHeight = this.extraHeight;
        DiplusStateSync stateSync2 = this.stateSync;
        AssetManager assets = (stateSync2 == null || stateSync2.context == null)
            ? null
            : stateSync2.context.getAssets();
        // Layout values are read from the fields at call time, so changing them afterwards does
        // not affect an effect already built.
        return new Composite5Effect(
            keyA, keyB, frameTimer,
            width, padding, height, extraHeight, false, assets
        );
    }

    @Override
    public final CodecSurfaceTarget createCodecSession(
        String cameraKey, int width, int height, String mime,
        int frameRate, int bitRate, int iFrameInterval, Effect effect, FrameTiming timing
    ) {
        String keyAndroid30 = "cam" + cameraIndex;
        String keyAndroid34 = "cam" + this.cameraId;
        // On SDK 32 and above the cameraId source is tracked first, below it the cameraIndex
        // source; the other becomes the secondary key.
        String initialKey = AppUtils.isSdkAtLeast32() ? keyAndroid34 : keyAndroid30;
        String secondaryKey = (!AppUtils.isSdkAtLeast32()) ? keyAndroid34 : keyAndroid30;
        CodecSurfaceTarget encoder = super.createCodecSession(
            cameraKey, width, height, mime,
            frameRate, bitRate, iFrameInterval, effect, timing
        );
        encoder.tracker = new CameraKeyState(initialKey, secondaryKey);
        encoder.copyBuffers = false;
        return encoder;
    }
}
