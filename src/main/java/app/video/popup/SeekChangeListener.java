/*
 * Sets the grid column count from a Material slider, rounded to the nearest integer (3.6 gives 4),
 * only when the slider's flag marks the change as user-driven.
 */
package app.video.popup;

import com.google.android.material.slider.Slider;
import com.elreto.diplus.ui.modern.video.ModernVideoFragment;

public final class SeekChangeListener implements Slider.OnChangeListener {
    public final ModernVideoFragment fragment;

    public SeekChangeListener(final ModernVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(final Slider slider, final float live, final boolean end) {
        final ModernVideoFragment fragment = this.fragment;
        if (end) {
            final int columns = Math.round(live);
            fragment.setGridColumns(columns, true);
        }
    }
}
