package com.elreto.diplus.ui.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.render.FrameRenderer;

/**
 * The hidden GL view of the ROI screen: it carries the frame reader whose frames the region
 * detector measures (null until one is attached, and the measuring loop then skips).
 */
public class DiGLSurfaceView extends GLSurfaceView {
    public FrameRenderer frameReader;

    public DiGLSurfaceView(Context context) {
        super(context);
    }

    public DiGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final FrameRenderer getFrameReader() {
        return frameReader;
    }
}
