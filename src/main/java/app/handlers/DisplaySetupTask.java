/*
 * Builds and attaches the view of a floating window on a chosen display. run checks that the host
 * is still active, picks the host's display or the default one, derives a themed context for it,
 * and stores the window manager, metrics, screen size and a tuned scale detector on the host. It
 * then inflates the layout, lets the host initialise it, and calls onViewAttached and update only
 * after attach reports success.
 */
package app.handlers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import app.layout.LayoutChangeListener;
import app.util.AppUtils;

import java.lang.reflect.Field;

public final class DisplaySetupTask implements Runnable {
    public final FloatingWindowBase host;
    public final Context context;
    public final int layoutRes, x, y, width, height;

    public DisplaySetupTask(FloatingWindowBase host, Context context,
                     int layoutRes, int x, int y, int width, int height) {
        this.host = host;
        this.context = context;
        this.layoutRes = layoutRes;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        final FloatingWindowBase host = this.host;
        final Context baseContext = this.context;
        final int layoutRes = this.layoutRes;
        final int x = this.x, y = this.y;
        final int width = this.width, height = this.height;
        // The active flag is read while holding the host's lock. If the host is already inactive,
        // nothing is created or attached.
        synchronized (host) {
            if (!host.active) return;
        }
        // 确保目标屏幕有效
        Display target = host.display;
        if (target == null) {
            target = baseContext.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        }
        // An invalid display stops setup with an exception before any view is inflated.
        if (target == null || !target.isValid()) {
            throw new IllegalStateException("目标屏幕已失效");
        }
        final Context displayContext = baseContext.createDisplayContext(target);
        // The view is inflated in a context bound to the target display but themed like the base
        // context.
        final Context context = new ContextThemeWrapper(displayContext, baseContext.getTheme());
        host.windowManager = context.getSystemService(WindowManager.class);
        // Metrics are read from the host's own display when it has one. Otherwise, metrics already
        // stored on the host are kept, and only when none exist is getRealMetrics2 used.
        if (host.display != null) {
            // 读取目标屏幕的显示参数
            DisplayMetrics dm = new DisplayMetrics();
            host.display.getMetrics(dm);
            host.metrics = dm;
        }
        if (host.metrics == null) {
            host.metrics = AppUtils.getRealMetrics2(baseContext);
        }
        DisplayMetrics dm = host.metrics;
        host.screenWidth = dm.widthPixels;
        host.screenHeight = dm.heightPixels;
        host.scaleDetector = new ScaleGestureDetector(baseContext, host);
        try {
            // Sets the detector's minimum span to 1 through reflection. If that fails, the stack
            // trace is printed and setup continues with the default span.
            Field field = ScaleGestureDetector.class.getDeclaredField("mMinSpan");
            field.setAccessible(true);
            field.set(host.scaleDetector, 1);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // Quick scale and stylus scale are turned off, so only two-finger gestures reach the host.
        host.scaleDetector.setQuickScaleEnabled(false);
        host.scaleDetector.setStylusScaleEnabled(false);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout parameters used come from attach.
        View view = layoutInflater.inflate(layoutRes, null);
        host.initView(view);
        view.addOnLayoutChangeListener(new LayoutChangeListener(host, 1));
        // onViewAttached and update run only when attach reports success.
        if (host.attach(view, x, y, width, height)) {
            // 成功处理
            host.onViewAttached(view);
            host.update();
        }
    }
}
