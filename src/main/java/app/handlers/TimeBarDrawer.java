/*
 * Draws one RectF per accept() call as a full-height band between top and bottom, with the
 * horizontal edges taken from the rect, multiplied by scale and shifted by offsetX. The id picks
 * the paint: 0 uses the range paint, 1 the highlight paint, and any other value the mark paint.
 * For example, with scale 2 and offsetX 10, a rect from 5 to 8 is drawn from x 20 to x 26. The
 * rect's own top and bottom are ignored.
 */
package app.handlers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elreto.diplus.ui.common.DiTimeBar;

import java.util.function.Consumer;

public final class TimeBarDrawer implements Consumer {
    public final int $id;
    public final DiTimeBar timeBar;
    public final int offsetX;
    public final int scale;
    public final Canvas canvas;
    public final float top;
    public final float bottom;
    public TimeBarDrawer(DiTimeBar timeBar, Canvas canvas, int offsetX, int scale, float top, float bottom, int id) {
        this.$id = id;
        this.timeBar = timeBar;
        this.canvas = canvas;
        this.offsetX = offsetX;
        this.scale = scale;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.$id) {
            case 0: {
                RectF rect = (RectF) obj;
                Canvas canvas = this.canvas;
                Paint paint = this.timeBar.rangePaint;
                float left = rect.left;
                int scale = this.scale;
                // scale is an int converted to float before multiplying, so fractional rect edges
                // keep their precision.
                canvas.drawRect((((float) scale) * left) + ((float) this.offsetX), this.top, (rect.right * ((float) scale)) + ((float) this.offsetX), this.bottom, paint);
                return;
            }
            case 1: {
                RectF rect = (RectF) obj;
                Canvas canvas = this.canvas;
                Paint paint = this.timeBar.highlightPaint;
                float left = rect.left;
                int scale = this.scale;
                canvas.drawRect((((float) scale) * left) + ((float) this.offsetX), this.top, (rect.right * ((float) scale)) + ((float) this.offsetX), this.bottom, paint);
                return;
            }
            default: {
                RectF rect = (RectF) obj;
                Canvas canvas = this.canvas;
                Paint paint = this.timeBar.markPaint;
                float left = rect.left;
                int scale = this.scale;
                canvas.drawRect((((float) scale) * left) + ((float) this.offsetX), this.top, (rect.right * ((float) scale)) + ((float) this.offsetX), this.bottom, paint);
                return;
            }
        }
    }
}
