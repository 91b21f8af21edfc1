/*
 * Builds a compact colour field and a full colour picker panel for theme editing. ColorPickerView
 * pairs a hex text field with a ColorSwatchView that redraws whenever the text is a complete '#'
 * plus eight hex digit value. ColorPickerPanel combines a hex field, a preview swatch, a
 * saturation/value area, hue and opacity seek bars and a row of preset swatches. These are kept in
 * step through one float[3] HSV array plus separate alpha and colour ints. SaturationValueView
 * writes touch positions straight into that shared array and then runs its callback, while
 * updateViews pushes panel state back out to every control.
 */
package app.theme.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.ActionConsumer;
import com.elreto.diplus.ui.setting.BackgroundTask;

import java.util.Locale;
import java.util.function.Consumer;

public final class ColorPickerView extends LinearLayout {
   public static final int DEFAULT_MODE = 0;
   /**
    * Held so that onDetachedFromWindow can dismiss it and clear the reference.
    */
   public AlertDialog dialog;
   public final TextInputEditText hexInput;
   public final ColorSwatchView swatch;

   /**
    * The caller's field is added as a child here, so it must not already have a parent, or addView
    * throws.
    */
   public ColorPickerView(Context context, TextInputEditText input) {
      super(context);
      this.hexInput = input;
      this.setGravity(16);
      // Width 0 with weight 1 lets the text field take all spare width, leaving the 44dp square
      // swatch at its right.
      this.addView(input, new LayoutParams(0, -2, 1.0F));
      ColorSwatchView swatchView = new ColorSwatchView(context);
      this.swatch = swatchView;
      swatchView.setContentDescription(context.getString(R.string.theme_color_choose));
      LayoutParams swatchParams = new LayoutParams(this.dp(44), this.dp(44));
      swatchParams.setMargins(this.dp(6), 0, 0, 0);
      this.addView((View)swatchView, swatchParams);
      swatchView.setOnClickListener(new androidx.navigation.b(this, 13));
      // Only the swatch follows the text; partial or malformed input sets no error here and leaves
      // the swatch showing the last valid colour.
      input.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence text, int start, int before, int count) {
            String value = text.toString();
            Integer parsed;
            // Requires exactly '#' plus eight hex digits, so six-digit forms that Color.parseColor
            // would also accept are ignored and the alpha byte is always explicit.
            if (value.matches("#[0-9a-fA-F]{8}")) {
               parsed = Color.parseColor(value);
            } else {
               parsed = null;
            }

            if (parsed != null) {
               ColorPickerView.this.swatch.color = parsed;
               ColorPickerView.this.swatch.invalidate();
            }
         }
      });
   }

   /**
    * %X treats the int as unsigned and pads it to eight upper-case digits, alpha first, so -1
    * becomes #FFFFFFFF; Locale.ROOT keeps the digits ASCII, and the output matches the pattern
    * both watchers accept.
    */
   public static String toHexString(int color) {
      return String.format(Locale.ROOT, "#%08X", color);
   }

   /**
    * Scales by display density and rounds to the nearest pixel; at density 2.75, dp(44) =
    * round(121.0) = 121.
    */
   public int dp(int value) {
      return Math.round(this.getResources().getDisplayMetrics().density * (float)value);
   }

   @Override
   public void onDetachedFromWindow() {
      // Dismisses a dialog that is still showing before this view leaves its window, and drops the
      // reference so it is not dismissed again.
      AlertDialog openDialog = this.dialog;
      if (openDialog != null) {
         openDialog.dismiss();
         this.dialog = null;
      }

      super.onDetachedFromWindow();
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.hexInput.setEnabled(enabled);
      this.swatch.setEnabled(enabled);
      // The swatch is dimmed to 40% opacity when disabled because its onDraw ignores the enabled
      // state.
      View swatchView = this.swatch;
      float alpha;
      if (enabled) {
         alpha = 1.0F;
      } else {
         alpha = 0.4F;
      }

      swatchView.setAlpha(alpha);
   }

   /**
    * Callers set color directly and then call invalidate, because assigning the field does not
    * trigger a redraw by itself.
    */
   public static final class ColorSwatchView extends View {
      /**
       * -1 is opaque white (Color.WHITE), shown until a caller assigns a colour.
       */
      public int color = -1;
      public final Paint paint = new Paint(1);

      public ColorSwatchView(Context context) {
         super(context);
         this.setFocusable(true);
      }

      @Override
      public void onDraw(Canvas canvas) {
         // A checker cell is 7dp, kept at least 1px so that both loop steps always advance.
         int cellSize = Math.max(1, Math.round(this.getResources().getDisplayMetrics().density * 7.0F));

         // Checkerboard backdrop so translucent colours remain visible.
         int top;
         int left;
         int parity;
         for(top = 0; top < this.getHeight(); top += cellSize) {
            for(left = 0; left < this.getWidth(); left += cellSize) {
               // Cells whose column and row indices add up to an even number get the first shade;
               // with cellSize 7, left 14 and top 7 the sum is 2 + 1 = 3, which is odd, so the
               // cell gets the second shade.
               parity = left / cellSize + top / cellSize;
               Paint checkerPaint = this.paint;
               int checkerColor;
               if ((parity & 1) == 0) {
                  checkerColor = -1118482;
               } else {
                  checkerColor = -5592406;
               }

               checkerPaint.setColor(checkerColor);
               canvas.drawRect((float)left, (float)top, (float)(left + cellSize), (float)(top + cellSize), this.paint);
            }
         }

         // The colour is filled over the checkerboard, so any transparency lets the pattern show
         // through.
         this.paint.setStyle(Paint.Style.FILL);
         this.paint.setColor(this.color);
         canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.paint);
         this.paint.setStyle(Paint.Style.STROKE);
         this.paint.setStrokeWidth(2.0F);
         this.paint.setColor(-8947849);
         int width = this.getWidth();
         int height = this.getHeight();
         // The 2px stroke is centred on the rectangle edge, so insetting it by 1px keeps the whole
         // outline inside the view bounds.
         canvas.drawRect(1.0F, 1.0F, (float)(width - 1), (float)(height - 1), this.paint);
         // Style is reset to FILL because the checkerboard loop on the next draw sets only the
         // colour.
         this.paint.setStyle(Paint.Style.FILL);
      }
   }

   public static final class ColorPickerPanel extends LinearLayout {
      public static final int DEFAULT_GRAVITY = 0;
      public final SaturationValueView area;
      public final SeekBar alphaSeekBar;
      /**
       * The alpha is stored apart from hsv because HSV carries no alpha; color is the combined
       * ARGB value shown in the preview and the hex field.
       */
      public int alpha;
      public int color;
      public final TextInputEditText hexField;
      public final SeekBar hueSeekBar;
      public Consumer<Boolean> onColorChanged = new ActionConsumer(7);
      public final ColorPickerView.ColorSwatchView preview;
      /**
       * Set only while updateViews runs, so the hex watcher ignores text written by code.
       */
      public boolean suppressUpdates;
      /**
       * Holds hue in degrees and saturation and value in [0,1]; the same array is passed to the
       * SaturationValueView, so its touches write here directly.
       */
      public final float[] hsv = new float[3];

      public ColorPickerPanel(Context context, int initialColor) {
         super(context);
         this.setOrientation(LinearLayout.VERTICAL);
         int padding = this.dp(20);
         this.setPadding(padding, this.dp(8), padding, this.dp(8));
         this.color = initialColor;
         this.alpha = Color.alpha(initialColor);
         Color.colorToHSV(initialColor, this.hsv);
         LinearLayout header = new LinearLayout(context);
         header.setGravity(16);
         TextInputEditText hexInput = new TextInputEditText(context);
         this.hexField = hexInput;
         hexInput.setSingleLine(true);
         hexInput.setTextSize(16.0F);
         hexInput.setContentDescription(context.getString(R.string.theme_color));
         header.addView(hexInput, new LayoutParams(0, this.dp(48), 1.0F));
         ColorPickerView.ColorSwatchView previewView = new ColorPickerView.ColorSwatchView(context);
         this.preview = previewView;
         previewView.setContentDescription(context.getString(R.string.theme_color_preview));
         header.addView(previewView, new LayoutParams(this.dp(44), this.dp(44)));
         this.addView(header);
         // The area receives the panel's own hsv array rather than a copy, so both work on one
         // state.
         SaturationValueView areaView = new SaturationValueView(context, this.hsv, new BackgroundTask(this, 2));
         this.area = areaView;
         areaView.setContentDescription(context.getString(R.string.theme_color_area));
         this.addView(areaView, new LayoutParams(-1, this.dp(150)));
         TextView hueLabel = new TextView(this.getContext());
         hueLabel.setText(R.string.theme_color_hue);
         hueLabel.setTextSize(12.0F);
         this.addView(hueLabel);
         SeekBar hueBar = new SeekBar(context);
         this.hueSeekBar = hueBar;
         // The hue bar works in tenths of a degree: 3600 steps span 0 to 360, and updateViews maps
         // a hue h to round(h * 10).
         hueBar.setMax(3600);
         hueBar.setContentDescription(context.getString(R.string.theme_color_hue));
         this.addView(hueBar, new LayoutParams(-1, this.dp(40)));
         TextView opacityLabel = new TextView(this.getContext());
         opacityLabel.setText(R.string.theme_color_opacity);
         opacityLabel.setTextSize(12.0F);
         this.addView(opacityLabel);
         SeekBar alphaBar = new SeekBar(context);
         this.alphaSeekBar = alphaBar;
         // The opacity bar spans the whole alpha byte, from 0 to 255.
         alphaBar.setMax(255);
         alphaBar.setContentDescription(context.getString(R.string.theme_color_opacity));
         this.addView(alphaBar, new LayoutParams(-1, this.dp(40)));
         SeekBarListener listener = new SeekBarListener(this, 0);
         hueBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this, listener));
         listener = new SeekBarListener(this, 1);
         alphaBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this, listener));
         LinearLayout swatchRow = new LinearLayout(context);
         // Eight RGB values given without alpha; the loop below makes each one fully opaque.
         int[] presets = new int[]{16777215, 0, 16726832, 16749824, 16763904, 3458905, 31487, 11490014};

         for(int index = 0; index < 8; ++index) {
            int preset = presets[index];
            ColorPickerView.ColorSwatchView presetView = new ColorPickerView.ColorSwatchView(context);
            // OR-ing with -16777216 (0xFF000000) sets the alpha byte to 255 and keeps the RGB
            // bits.
            presetView.color = -16777216 | preset;
            presetView.invalidate();
            presetView.setContentDescription(toHexString(presetView.color));
            LayoutParams presetParams = new LayoutParams(0, this.dp(40), 1.0F);
            presetParams.setMargins(this.dp(2), this.dp(6), this.dp(2), 0);
            swatchRow.addView(presetView, presetParams);
            presetView.setOnClickListener(new com.google.android.material.snackbar.a(19, this, presetView));
         }

         this.addView(swatchRow);
         hexInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
               // Returns early while updateViews is writing the text itself.
               if (!ColorPickerPanel.this.suppressUpdates) {
                  String value = text.toString();
                  Integer parsed;
                  if (value.matches("#[0-9a-fA-F]{8}")) {
                     parsed = Color.parseColor(value);
                  } else {
                     parsed = null;
                  }

                  TextInputEditText field = ColorPickerPanel.this.hexField;
                  String error;
                  // Invalid text shows an inline error but leaves color, alpha and hsv unchanged.
                  if (parsed == null) {
                     error = context.getString(R.string.theme_color_invalid);
                  } else {
                     error = null;
                  }

                  field.setError(error);
                  if (parsed != null) {
                     ColorPickerPanel.this.color = parsed;
                     ColorPickerPanel.this.alpha = Color.alpha(parsed);
                     // Hue may differ from the previous colour, so the area's gradient is rebuilt
                     // after the new HSV is computed.
                     Color.colorToHSV(parsed, ColorPickerPanel.this.hsv);
                     ColorPickerPanel.this.area.rebuildShader();
                     // false keeps the text as typed, so the user's input is not overwritten while
                     // they are editing it.
                     ColorPickerPanel.this.updateViews(false);
                  }

                  boolean valid;
                  if (parsed != null) {
                     valid = true;
                  } else {
                     valid = false;
                  }

                  // Runs on every edit the user makes, passing whether the current text parsed.
                  Consumer callback = ColorPickerPanel.this.onColorChanged;
                  Boolean validValue = valid;
                  callback.accept(validValue);
               }
            }
         });
         // Writes the initial hex text and slider positions, and reports a valid colour once
         // through onColorChanged.
         this.updateViews(true);
      }

      public int dp(int value) {
         return Math.round(this.getResources().getDisplayMetrics().density * (float)value);
      }

      /**
       * Example: a hue of 123.45 gives progress round(1234.5) = 1235. The flag is raised before
       * any control changes and cleared in finally, so an exception cannot leave the hex watcher
       * muted for good.
       */
      public void updateViews(boolean rewriteText) {
         TextInputEditText field = this.hexField;
         this.suppressUpdates = true;

         try {
            this.hueSeekBar.setProgress(Math.round(this.hsv[0] * 10.0F));
            this.alphaSeekBar.setProgress(this.alpha);
            this.preview.color = this.color;
            this.preview.invalidate();
            this.area.invalidate();
            if (rewriteText) {
               // Setting the text fires the hex watcher, which returns early because the flag is
               // still set; the callback is then called once, directly, with true.
               field.setText(toHexString(this.color));
               field.setError(null);
               this.onColorChanged.accept(true);
            }
         } finally {
            this.suppressUpdates = false;
         }

      }

      /**
       * Combines the stored alpha with the current hsv; for example, alpha 128 with hsv {0, 1, 1}
       * gives 0x80FF0000. All views and the hex text are then rewritten.
       */
      public void applyHsv() {
         this.color = Color.HSVToColor(this.alpha, this.hsv);
         this.updateViews(true);
      }
   }

   public static final class SaturationValueView extends View {
      public final float[] hsv;
      public final Runnable onChange;
      public final Paint paint = new Paint(1);
      public ComposeShader shader;

      public SaturationValueView(Context context, float[] hsv, BackgroundTask onChange) {
         super(context);
         this.hsv = hsv;
         this.onChange = onChange;
      }

      /**
       * Skips the rebuild while either side is 0, as happens before layout, and onSizeChanged
       * calls it again once a size exists. The horizontal gradient runs from white to the pure
       * hue; the vertical one runs from transparent to opaque black and is drawn SRC_OVER on top,
       * so lower rows darken toward black.
       */
      public void rebuildShader() {
         if (this.getWidth() != 0 && this.getHeight() != 0) {
            int hueColor = Color.HSVToColor(new float[]{this.hsv[0], 1.0F, 1.0F});
            LinearGradient saturationGradient = new LinearGradient(0.0F, 0.0F, (float)this.getWidth(), 0.0F, -1, hueColor, Shader.TileMode.CLAMP);
            LinearGradient valueGradient = new LinearGradient(0.0F, 0.0F, 0.0F, (float)this.getHeight(), 0, -16777216, Shader.TileMode.CLAMP);
            this.shader = new ComposeShader(saturationGradient, valueGradient, PorterDuff.Mode.SRC_OVER);
            this.invalidate();
         }
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
         int action = event.getActionMasked();
         boolean disallowIntercept = false;
         // ACTION_CANCEL (3) gives interception back to the parent and consumes the event.
         if (action == 3) {
            this.getParent().requestDisallowInterceptTouchEvent(false);
            return true;
         } else if (action != 0 && action != 2 && action != 1) {
            return false;
         } else {
            ViewParent parent = this.getParent();
            // While the finger is down or moving, the parent is asked not to intercept, so a
            // scrolling container cannot take over the drag; on UP interception is allowed again.
            if (action != 1) {
               disallowIntercept = true;
            }

            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            // Horizontal position sets saturation, vertical position sets value.
            float saturation = Math.max(0.0F, Math.min(1.0F, event.getX() / (float)Math.max(1, this.getWidth())));
            float[] values = this.hsv;
            values[1] = saturation;
            // The top edge is value 1 and the bottom edge is 0; with a height of 150, y = 30 gives
            // 1 - 0.2 = 0.8.
            values[2] = 1.0F - Math.max(0.0F, Math.min(1.0F, event.getY() / (float)Math.max(1, this.getHeight())));
            // Runs on every DOWN, MOVE and UP, each time after hsv has been updated.
            this.onChange.run();
            if (action == 1) {
               // A click is reported once per gesture, on UP; calling super runs View's
               // implementation rather than this class's override.
               super.performClick();
            }

            return true;
         }
      }

      @Override
      public boolean performClick() {
         super.performClick();
         return true;
      }

      @Override
      public void onDraw(Canvas canvas) {
         Paint areaPaint = this.paint;
         areaPaint.setStyle(Paint.Style.FILL);
         areaPaint.setShader(this.shader);
         canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), areaPaint);
         // The shader is cleared so that the marker rings are drawn in plain colours.
         areaPaint.setShader(null);
         // The marker sits at saturation across and 1 - value down, the reverse of the touch
         // mapping.
         float markerX = this.hsv[1] * (float)this.getWidth();
         float radius = this.getResources().getDisplayMetrics().density * 6.0F;
         areaPaint.setStyle(Paint.Style.STROKE);
         areaPaint.setStrokeWidth(4.0F);
         // A 4px black ring is drawn first and a 2px white ring on top of it, so the marker stays
         // visible on both light and dark areas.
         areaPaint.setColor(-16777216);
         canvas.drawCircle(markerX, (float)this.getHeight() * (1.0F - this.hsv[2]), radius, areaPaint);
         areaPaint.setStrokeWidth(2.0F);
         areaPaint.setColor(-1);
         canvas.drawCircle(markerX, (float)this.getHeight() * (1.0F - this.hsv[2]), radius, areaPaint);
      }

      @Override
      public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
         // Rebuilds the gradients so their end points match the new width and height.
         this.rebuildShader();
      }
   }
}
