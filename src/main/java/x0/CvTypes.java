package x0;

import org.opencv.core.CvType;

/** Mat types of the decoded frames: the luma plane of planar YUV420, one byte per pixel. */
public final class CvTypes {
    public static final int FRAME_TYPE = CvType.CV_8UC1;

    private CvTypes() {
    }
}
