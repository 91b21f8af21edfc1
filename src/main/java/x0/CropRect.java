package x0;

import org.opencv.core.Rect;

/** A crop region in frame pixels, usable wherever OpenCV takes a Rect. */
public class CropRect extends Rect {
    public CropRect(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
