package com.elreto.diplus.ui.common;

import android.content.Context;
import android.util.AttributeSet;

/** The tools screen's image preference; the same view as ImagePreference, under the name its screen uses. */
public class ImgPreference extends ImagePreference {

    public ImgPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
