/*
 * Keeps one rectangle in view coordinates, draws it as a green outline and edits it from touch
 * drags. ACTION_DOWN chooses between move and resize and stores the touch point, and each
 * ACTION_MOVE applies the delta since the last point and redraws. getCvRect rounds the rectangle
 * to integer x, y, width and height.
 */
package u;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import x0.CropRect;

/**
 * A rectangle drawn over the video that the user drags to choose the analysed region: a drag
 * inside moves it, a drag near its lower-right corner resizes it. getCvRect gives it in view
 * pixels.
 */
public class CropOverlayView extends View {
    /**
     * Initial box runs from 100,100 to 400,300, i.e. 300 by 200 view pixels.
     */
    private final RectF area = new RectF(100f, 100f, 400f, 300f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropOverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.GREEN);
    }

    public CropRect getCvRect() {
        // Example: left 100.4, top 99.6 and width 300.0 give x 100, y 100, width 300.
        return new CropRect(Math.round(area.left), Math.round(area.top), Math.round(area.width()), Math.round(area.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(area, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Resize mode only when the touch starts within 60 px of the lower-right corner;
                // on the default box a touch at (370,290) is about 31.6 px away, so it resizes.
                resizing = Math.hypot(x - area.right, y - area.bottom) < 60;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (resizing) {
                    // Resizing moves only right and bottom, keeping the box at least 20 px wide
                    // and tall; left and top stay fixed.
                    area.right = Math.max(area.left + 20f, area.right + dx);
                    area.bottom = Math.max(area.top + 20f, area.bottom + dy);
                } else {
                    area.offset(dx, dy);
                }
                // Deltas are taken per move event, so the reference point advances each time.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
