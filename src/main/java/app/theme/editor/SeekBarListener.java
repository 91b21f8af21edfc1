package app.theme.editor;

import java.util.function.IntConsumer;

/**
 * Routes a bar's progress into the colour panel; the channel chooses hue or alpha.
 */
public final class SeekBarListener implements IntConsumer {
   public final ColorPickerView.ColorPickerPanel panel;

   public final int channel;

   public SeekBarListener(ColorPickerView.ColorPickerPanel panel, int channel) {
      this.channel = channel;
      this.panel = panel;
   }

   public void accept(int progress) {
      // Channel 0 drives the hue in tenths of a degree; any other channel drives the alpha.
      switch (this.channel) {
         case 0:
            this.panel.hsv[0] = (float)progress / 10.0F;
            // The area shader depends on hue only, so it is rebuilt on hue changes and not on
            // alpha changes.
            this.panel.area.rebuildShader();
            this.panel.applyHsv();
            return;
         default:
            this.panel.alpha = progress;
            this.panel.applyHsv();
      }
   }
}
