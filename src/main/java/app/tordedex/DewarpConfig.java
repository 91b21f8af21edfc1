/*
 * Plain mutable holder pairing a dewarp string with a fisheye grid and several rectangles.
 */
package app.tordedex;

import android.graphics.Rect;

import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;

public final class DewarpConfig {
    public String dewarp;
    public FisheyeGridParam grid;
    public Rect cropRect;
    public Rect upLine;
    public Rect downLine;
    public Rect pointRect;
}
