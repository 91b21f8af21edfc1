/*
 * Keeps a text label in step with a seek bar. On every progress change, from the user or from
 * code, it formats the value into the label through a string resource. It then copies that text to
 * the bar's content description and passes the raw progress on to an IntConsumer.
 */
package app.theme.editor;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.function.IntConsumer;

public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
   public final Context context;
   public final int formatResId;
   public final IntConsumer onProgress;
   public final TextView label;

   public SeekBarLabelListener(TextView label, Context context, int formatResId, PreviewStateIntConsumer onProgress) {
      this.label = label;
      this.context = context;
      this.formatResId = formatResId;
      this.onProgress = onProgress;
   }

   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      this.label.setText(this.context.getString(this.formatResId, progress));
      // Screen readers then announce the formatted label instead of a bare number.
      seekBar.setContentDescription(this.label.getText());
      this.onProgress.accept(progress);
   }

   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   public void onStopTrackingTouch(SeekBar seekBar) {
   }
}
