package app.calverel;

import android.util.Log;

import app.camera.encoder.PreviewStream320;
import app.util.DeviceFeatures;
import app.util.ModelFiles;
import app.util.TaskLoopThread;
import com.elreto.diplus.cmd.DeferredTask;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.so.VideoProcessor;
import com.elreto.diplus.so.ai.Native;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the detection model and keeps the alarm level that is forwarded to the persistent host.
 */
public final class AiAlarmController {
    public final P2000Service service;
    public final Native nativeEngine = new Native();
    public final VideoProcessor modelEngine = new VideoProcessor();
    public volatile boolean modelLoaded = false;
    public final LinkedList distanceHistory = new LinkedList();
    public final LinkedList alarmHistory = new LinkedList();
    public final List<String> vehicleLabels = Arrays.asList("car", "bus", "truck");
    public SampleWindow detector;
    public volatile int alarmLevel = 0;
    public boolean running;
    public long timestamp;
    public PreviewStream320 tracker;
    public float centerX;
    public float centerY;
    public boolean ready;
    public final ByteBuffer frameBuffer;
    public TaskLoopThread distanceMonitor;
    public int state;

    public AiAlarmController(P2000Service service) {
        this.service = service;
        // Direct buffer of 1,228,800 bytes, allocated once for the life of the controller.
        this.frameBuffer = ByteBuffer.allocateDirect(1228800);
    }

    /**
     * Returns true straight away once a model is loaded. Returns false if either file is missing
     * or either engine fails to start.
     */
    public final boolean loadModel(String topology) {
        if (this.modelLoaded) {
            return true;
        }
        // With no model directory both files are null, so isUsableFile must reject null for the
        // early return to hold.
        File modelFile = ModelFiles.dir == null ? null : new File(ModelFiles.dir, "model.nb");
        File labelsFile = ModelFiles.dir == null ? null : new File(ModelFiles.dir, "lbl.txt");
        if (!DeviceFeatures.isUsableFile(modelFile) || !DeviceFeatures.isUsableFile(labelsFile)) {
            return false;
        }
        // The processor is sized 320x320, the same input size later passed to the native init.
        if (this.modelEngine.createProcessor(0, 0, topology)) {
            this.modelEngine.setupSize(320, 320, 320, 320);
            // Per-channel mean and standard deviation used for input normalisation, in the same
            // channel order as the model expects.
            float[] means = {0.485f, 0.456f, 0.406f};
            float[] stds = {0.229f, 0.224f, 0.225f};
            // If init fails, the processor created above is released so a later call can start
            // again cleanly.
            if (!this.nativeEngine.init(modelFile.getPath(), labelsFile.getPath(), 1, 320, 320, means, stds, 0.4f)) {
                this.modelEngine.release();
                this.modelLoaded = false;
                return false;
            }
            this.modelLoaded = true;
        } else {
            this.modelLoaded = false;
        }
        return this.modelLoaded;
    }

    public final void stop() {
        // Locks on the controller itself, so it is serialised with any other code that
        // synchronizes on this object.
        synchronized (this) {
            // The alarm is cleared first so the host receives level 0 before the monitors are torn
            // down.
            this.setAlarmLevel(0);
            if (this.distanceMonitor != null) {
                Log.d("vansai", "Ai Distance stop");
                this.distanceMonitor.shutdown();
                this.distanceMonitor = null;
            }
            if (this.tracker != null) {
                this.tracker.cancel();
                this.tracker = null;
            }
        }
    }

    /**
     * Only a real change is logged and forwarded. Level 3 is still stored but not forwarded while
     * alarmGSensorMax is non-zero.
     */
    public final void setAlarmLevel(int level) {
        if (this.alarmLevel != level) {
            this.alarmLevel = level;
            Log.d("vansai", "alarm:" + level);
            if (level == 3 && this.service.getData().alarmGSensorMax != 0.0) {
                return;
            }
            // Forward the new alarm level to the persistent host when it is active
            PersistentLogicHost host = this.service.persistentHost;
            if (host.running) {
                host.mainHandler.post(new DeferredTask(host, 1000, (long) level, null));
            }
        }
    }

    /**
     * detector must be set before this is called. The centre point returns to the middle of the
     * frame (0.5, 0.5).
     */
    public final void reset() {
        this.distanceHistory.clear();
        this.alarmHistory.clear();
        this.detector.window.clear();
        this.running = false;
        this.centerX = 0.5f;
        this.centerY = 0.5f;
        this.ready = true;
    }

    /**
     * Keeps a window of 10 samples. It fires when their sum reaches 5.2 (for example ten samples
     * of 0.52), or when three samples in a row exceed 0.13.
     */
    public static final class ThresholdWindowDetector extends SampleWindow {
        public ThresholdWindowDetector() {
            super(10);
        }

        @Override
        public final boolean detect(double[] sample) {
            this.push(sample[0]);
            ArrayDeque window = this.window;
            double sum = 0.0;
            Iterator it = window.iterator();
            while (it.hasNext()) {
                double value = (Double) it.next();
                sum += value;
            }
            // The limits are float literals widened to double, so they differ slightly from the
            // decimal values 5.2 and 0.13.
            if (sum >= 5.2f) {
                return true;
            }
            // Otherwise trigger on three consecutive samples above 0.13
            Iterator it2 = window.iterator();
            int consecutive = 0;
            while (it2.hasNext()) {
                double v = (Double) it2.next();
                if (v > 0.13f) {
                    if (++consecutive >= 3) {
                        return true;
                    }
                    continue;
                }
                consecutive = 0;
            }
            return false;
        }

    }

    /**
     * Bounded FIFO: push drops the oldest sample once size exceeds capacity.
     */
    public abstract static class SampleWindow {
        public final int capacity;
        public final ArrayDeque window = new ArrayDeque();

        public SampleWindow(int capacity) {
            this.capacity = capacity;
        }

        public final void push(double value) {
            this.window.addLast(value);
            if (this.window.size() > this.capacity) {
                this.window.removeFirst();
            }
        }

        public abstract boolean detect(double[] value1);
    }

    /**
     * Keeps a window of 5. When sample[1] is above 1.0, -1 is pushed instead of sample[0]. Fires
     * once the sum reaches 3.0, for example five samples of 0.6.
     */
    public static class FrameCountDetector extends SampleWindow {
        public FrameCountDetector() {
            super(5);
        }

        @Override
        public final boolean detect(double[] sample) {
            double value = sample[1] > 1.0 ? -1.0 : sample[0];
            this.push(value);
            return this.isOverThreshold();
        }

        public boolean isOverThreshold() {
            boolean exceeded;
            double sum = 0.0;
            for (Double v : (ArrayDeque<Double>) this.window) {
                sum += v.doubleValue();
            }
            if (sum >= 3.0) {
                Log.d("vansai", "\u5e27\u8d85\u9608");
                exceeded = true;
            } else {
                exceeded = false;
            }
            return exceeded;
        }
    }

    public static final class ConsecutiveFrameDetector extends FrameCountDetector {
        public ConsecutiveFrameDetector() { super(); }

        @Override
        public final boolean isOverThreshold() {
            boolean exceeded;
            ArrayDeque window = this.window;
            // A window that is not yet full never fires.
            if (window.size() < 5) {
                return false;
            }
            double sum = 0.0;
            // The newest three of the last five samples must all be positive
            Iterator it = window.descendingIterator();
            for (int i = 0; i < 5; ++i) {
                double val = (Double) it.next();
                sum += val;
                if (i < 3 && val <= 0.0) {
                    return false;
                }
            }
            if (sum >= 3.0) {
                Log.d("vansai", "\u8fde\u7eed\u5e27\u8d85\u9608");
                exceeded = true;
            } else {
                exceeded = false;
            }
            return exceeded;
        }
    }
}
