package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import app.util.CallbackThread;

import java.util.function.Consumer;

/**
 * Base of the overlay windows (camera, clock, web, virtual-display and monitor windows). The view
 * is built and added on the window's own thread: init picks the layout at the default frame,
 * create posts a DisplaySetupTask, which inflates the layout on the chosen display and calls
 * initView, attach, onViewAttached and update. Position (and, when attached is set, size) is saved
 * per window under DFVX/DFVY/DFVW/DFVH plus the window name.
 */
public abstract class FloatingWindowBase implements ScaleGestureDetector.OnScaleGestureListener {
    /** Display the window is shown on; null means the default display. */
    public final Display display;
    public final CallbackThread callbackThread;
    public final String windowName;
    public final SharedPreferences prefs;
    public WindowManager windowManager;

    /** Default frame; saved values in prefs take precedence when the view is attached. */
    public int posX, posY;
    public int width = WindowManager.LayoutParams.WRAP_CONTENT;
    public int height = WindowManager.LayoutParams.WRAP_CONTENT;
    /** False keeps the window at its frame: drags neither move it nor get saved. */
    public boolean movable = true;
    /** When set, pinching resizes the window and its saved size is restored. */
    public boolean attached;
    /** Greater than 0: after a drag the window docks to the nearer side edge, this far over it. */
    public int edgeOffset;

    /** False once closed; guards the setup task posted by create. */
    public boolean active = true;
    /** True while the view is added to the window manager. */
    public volatile boolean ready;
    public DisplayMetrics metrics;
    public int screenWidth, screenHeight;
    public ScaleGestureDetector scaleDetector;
    public View rootView;
    public WindowManager.LayoutParams layoutParams;
    /** Gets the window's bounds on every update while set. */
    public Consumer callback;

    public int downX, downY;
    public float downRawX, downRawY;
    public boolean dragging, scaling;

    public FloatingWindowBase(Display display, CallbackThread callbackThread, String windowName,
                              WindowManager windowManager, SharedPreferences prefs) {
        this.display = display;
        this.callbackThread = callbackThread;
        this.windowName = windowName;
        this.windowManager = windowManager;
        this.prefs = prefs;
    }

    public FloatingWindowBase(CallbackThread callbackThread, String windowName,
                              WindowManager windowManager, SharedPreferences prefs) {
        this(null, callbackThread, windowName, windowManager, prefs);
    }

    public final boolean post(Runnable task) {
        return callbackThread.post2(task);
    }

    /** Shows the window with the given layout at its default frame. */
    public void init(int layoutRes, Context context) {
        create(context, layoutRes, posX, posY, width, height);
    }

    /** Shows the window with the given layout at the given default frame. */
    public void create(Context context, int layoutRes, int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        synchronized (this) {
            active = true;
        }
        post(new DisplaySetupTask(this, context, layoutRes, x, y, width, height));
    }

    /** Called on the window thread with the inflated view, before it is added. */
    public void attachView(View view) {
    }

    /** Called on the window thread once the view has been added. */
    public void onViewAttached(View view) {
    }

    /** Called on a tap on the window. */
    public void show() {
    }

    /** Called when a drag ends docked at an edge: 0 left, 1 right. */
    public void onEdgeChanged(int edge) {
    }

    public final void initView(View view) {
        rootView = view;
        view.setOnTouchListener(this::handleTouch);
        attachView(view);
    }

    /** Adds the view as an overlay; saved position and size override the given frame. */
    public final boolean attach(View view, int x, int y, int width, int height) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = movable ? prefs.getInt("DFVX" + windowName, x) : x;
        lp.y = movable ? prefs.getInt("DFVY" + windowName, y) : y;
        lp.width = attached ? prefs.getInt("DFVW" + windowName, width) : width;
        lp.height = attached ? prefs.getInt("DFVH" + windowName, height) : height;
        layoutParams = lp;
        try {
            windowManager.addView(view, lp);
        } catch (Throwable e) {
            Log.e("diplus", "floating window " + windowName, e);
            return false;
        }
        ready = true;
        return true;
    }

    /** Passes the current bounds to the callback, if any. */
    public final void update() {
        Consumer cb = callback;
        WindowManager.LayoutParams lp = layoutParams;
        if (cb == null || lp == null || !ready) return;
        int w = lp.width >= 0 ? lp.width : rootView.getWidth();
        int h = lp.height >= 0 ? lp.height : rootView.getHeight();
        cb.accept(new Rect(lp.x, lp.y, lp.x + w, lp.y + h));
    }

    public final boolean isShownOn(Display target) {
        int shown = display == null ? Display.DEFAULT_DISPLAY : display.getDisplayId();
        int wanted = target == null ? Display.DEFAULT_DISPLAY : target.getDisplayId();
        return shown == wanted;
    }

    /** Removes the view; the removal runs on the window thread. */
    public void close() {
        synchronized (this) {
            active = false;
        }
        post(this::removeView);
    }

    public final void removeView() {
        View view = rootView;
        ready = false;
        rootView = null;
        if (view != null) {
            try {
                windowManager.removeViewImmediate(view);
            } catch (Throwable e) {
                Log.e("diplus", "floating window " + windowName, e);
            }
        }
    }

    /**
     * One drag step: viewX/viewY is where the window was when the touch began, eventX/eventY how
     * far the finger has moved since. Returns whether the window moved.
     */
    public boolean dispatchTouch(View view, int viewX, int viewY, int eventX, int eventY) {
        if (!movable || layoutParams == null) return false;
        layoutParams.x = viewX + eventX;
        layoutParams.y = viewY + eventY;
        windowManager.updateViewLayout(view, layoutParams);
        return true;
    }

    /** Touches on the root view: drag to move, pinch to resize, tap for show. */
    public final boolean handleTouch(View view, MotionEvent event) {
        if (layoutParams == null) return false;
        if (attached && scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = layoutParams.x;
                downY = layoutParams.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = false;
                scaling = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (scaling) return true;
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                // A move of more than 10 pixels turns the touch into a drag.
                if (!dragging && Math.abs(dx) + Math.abs(dy) > 10) {
                    dragging = true;
                }
                if (dragging) {
                    dispatchTouch(view, downX, downY, dx, dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag(view);
                } else if (!scaling) {
                    show();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag(view);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    public final void endDrag(View view) {
        if (!movable) return;
        if (edgeOffset > 0 && screenWidth > 0) {
            int w = layoutParams.width >= 0 ? layoutParams.width : view.getWidth();
            int edge = layoutParams.x + w / 2 < screenWidth / 2 ? 0 : 1;
            layoutParams.x = edge == 0 ? -edgeOffset : screenWidth - w + edgeOffset;
            windowManager.updateViewLayout(view, layoutParams);
            onEdgeChanged(edge);
        }
        prefs.edit().putInt("DFVX" + windowName, layoutParams.x)
                .putInt("DFVY" + windowName, layoutParams.y).apply();
        update();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        WindowManager.LayoutParams lp = layoutParams;
        View view = rootView;
        if (lp == null || view == null) return false;
        float factor = detector.getScaleFactor();
        int w = lp.width >= 0 ? lp.width : view.getWidth();
        int h = lp.height >= 0 ? lp.height : view.getHeight();
        int maxW = screenWidth > 0 ? screenWidth : Integer.MAX_VALUE;
        int maxH = screenHeight > 0 ? screenHeight : Integer.MAX_VALUE;
        lp.width = Math.min(maxW, Math.max(10, Math.round(w * factor)));
        lp.height = Math.min(maxH, Math.max(10, Math.round(h * factor)));
        windowManager.updateViewLayout(view, lp);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return attached;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        WindowManager.LayoutParams lp = layoutParams;
        if (lp == null) return;
        prefs.edit().putInt("DFVW" + windowName, lp.width)
                .putInt("DFVH" + windowName, lp.height).apply();
        update();
    }
}
