/*
 * Handles one preview frame for the encoder and skips it once the encoder stops or the shared done
 * flag is set. Each valid frame updates the encoder's last-frame timestamp. While no muxer exists,
 * a valid frame reads the camera's internal ByteBuffer by reflection, sets the done flag, posts a
 * DispatchTask with the frame size to the worker and disables the preview callback. Once a muxer
 * exists, frames go to onSampleData with a wall-clock timestamp.
 */
package app.camera.encoder;

import android.hardware.AVMCamera;

import app.util.AppUtils;
import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/** 处理一帧预览数据；尚无输出流时取底层缓冲并按帧分辨率安排建流。 */
public final class FrameDeliveryTask implements SafeRunner.VoidTask {
    public final CameraEncoder owner;

    /**
     * One-element flag shared with PreviewFrameListener and CameraOpenTask; once index 0 is true,
     * later frames return at once.
     */
    public final boolean[] doneFlags;

    public final int width;

    public final int height;

    public final int size;

    public final int index;

    public final long timeMs;

    public final CameraEncoder.Marker resizeListener;

    public final byte[] data;

    public final int dataOffset;

    public FrameDeliveryTask(CameraEncoder owner, boolean[] doneFlags, int width, int height, int size, int index, long timeMs, CameraEncoder.Marker resizeListener, byte[] data, int dataOffset) {
        this.owner = owner;
        this.doneFlags = doneFlags;
        this.width = width;
        this.height = height;
        this.size = size;
        this.index = index;
        this.timeMs = timeMs;
        this.resizeListener = resizeListener;
        this.data = data;
        this.dataOffset = dataOffset;
    }

    @Override
    public void run() {
        if (!owner.running || doneFlags[0]) return;
        if ((width > 0) && (height > 0) && (size > 0)) {
            long diff = 0;
            // A value of -1 means no earlier frame was seen. A gap above 1000 or not positive is
            // only logged and the frame is still processed; for example, 1500 after 200 gives 1300
            // and a warning.
            if (-1 != owner.firstVideoPts) {
                diff = timeMs - owner.firstVideoPts;
                if ((diff > 1000) || (diff <= 0)) {
                    String msg = owner.tag + " Warning: w=" + width + ", h=" + height
                            + ", size=" + size + ", index=" + index + ", timeMS=" + timeMs
                            + ", diff=" + diff;
                    AppUtils.logMessage(msg);
                }
            }
            long pts = System.currentTimeMillis();
            // The field is overwritten on every valid frame, so the next gap is measured from this
            // frame and not from the first one.
            owner.firstVideoPts = timeMs;
            if (null == owner.muxer) {
                try {
                    Class<?> clazz = AVMCamera.class;
                    Field field = clazz.getDeclaredField("mByteBuffer");
                    field.setAccessible(true);
                    owner.pendingBuffer = (ByteBuffer) field.get(owner.camera);
                } catch (Throwable t) {
                    AppUtils.logError(t);
                }
                doneFlags[0] = true;
                owner.worker.post2(new DispatchTask(width, height, 0, resizeListener));
                owner.camera.disablePreviewCallback(owner.rotation);
            } else {
                owner.onSampleData(data, width, height, dataOffset, size, index, pts);
            }
        } else {
            String msg = owner.tag + " Warning: w=" + width + ", h=" + height +
                    ", size=" + size + ", index=" + index + ", timeMS=" + timeMs;
            AppUtils.logMessage(msg);
        }
    }
}
