/*
 * Forwards SeekBar progress to an IntConsumer, but only for changes made by the user while the
 * panel's suppressUpdates flag is clear.
 */
package app.theme.editor;

import android.widget.SeekBar;

import java.util.function.IntConsumer;

/**
 * SeekBar listener that forwards user changes unless updates are suppressed.
 */
public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final ColorPickerView.ColorPickerPanel flags;
    public final IntConsumer listener;

    public SeekBarProgressListener(ColorPickerView.ColorPickerPanel flags, SeekBarListener listener) {
        this.flags = flags;
        this.listener = listener;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Calls to setProgress from code report fromUser false, so programmatic syncing never
        // reaches the listener.
        if (fromUser && !flags.suppressUpdates) listener.accept(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
