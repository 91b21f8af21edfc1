package g0;

import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * Motion measure between successive frames of one region: the mean absolute difference of the
 * luma against the previous frame (0 for the first frame or after a size change).
 */
public class FrameAnalyzer {
    private Mat previous;

    public double computeDiff(Mat frame) {
        Mat current = frame.clone();
        double diff = 0.0;
        Mat last = previous;
        if (last != null && last.size().equals(current.size()) && last.type() == current.type()) {
            Mat delta = new Mat();
            Core.absdiff(current, last, delta);
            diff = Core.mean(delta).val[0];
            delta.release();
        }
        if (last != null) {
            last.release();
        }
        previous = current;
        return diff;
    }
}
