/*
 * Shows a floating window whose TextureView supplies the surface for a VirtualDisplay. When the
 * texture becomes available, a Surface and a virtual display of the texture's size are created,
 * the display id is recorded and changeCallback runs. When the texture is destroyed or the window
 * is closed, both are released, the id returns to -1 and the callback runs again. Touches on the
 * texture go to a DispatchTask, and forwardTouchEvent sends a copy of an event, retargeted to the
 * virtual display, through the remote host. Surface state is guarded by the view's own monitor.
 */
package app.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.RemoteException;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.handlers.FloatingWindowBase;
import app.util.CallbackThread;
import app.util.DeviceFeatures;
import app.util.DispatchTask;
import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;

public class FloatingDisplayView extends FloatingWindowBase implements TextureView.SurfaceTextureListener, View.OnTouchListener {
    public TextureView textureView;
    public MainService service;
    /**
     * Run while this view's monitor is held, each time a virtual display appears or is released.
     */
    public final Runnable changeCallback;
    public DisplayManager displayManager;
    /**
     * Stays -1 while no virtual display exists; the registry and the refresh task treat negative
     * ids as not ready.
     */
    public int displayId = -1;
    public Surface surface;
    public VirtualDisplay virtualDisplay;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    public final float cornerRadius;

    // Sends a copy of the touch event to the virtual display
    public static void forwardTouchEvent(FloatingDisplayView floatingDisplayView, MotionEvent event) throws RemoteException {
        // MotionEvent.obtain makes a new event, so changing its display id leaves the event seen
        // by the view untouched; with no remote host the copy is dropped.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setDisplayId(floatingDisplayView.displayId);
        DiplusDataService remoteHost = floatingDisplayView.service.getRemoteHost();
        if (remoteHost != null) {
            remoteHost.dispatchTouchEvent(copy);
        }
    }

    public FloatingDisplayView(Display display, CallbackThread looper, String className,
                              WindowManager windowManager, SharedPreferences propertyPrefs,
                              Rect displayFrame, float cornerRadius, Runnable changeCallback) {
        super(display, looper, className, windowManager, propertyPrefs);

        // Set left and top from displayFrame
        this.left = displayFrame.left;
        // posX and posY from the base window start at the frame origin, and movable is cleared
        // below so the window stays fixed.
        this.posX = this.left;
        this.top = displayFrame.top;
        this.posY = this.top;

        // Set width and height
        this.width = displayFrame.right - displayFrame.left;
        this.height = displayFrame.bottom - displayFrame.top;

        this.cornerRadius = cornerRadius;
        this.changeCallback = changeCallback;
        this.movable = false;
    }

    @Override
    public final void close() {
        super.close();

        // Clean up display-specific resources
        synchronized (this) {
            // Reuses the destroy path, which ignores its argument; the monitor is reentrant, so
            // the nested synchronized block does not block.
            this.onSurfaceTextureDestroyed(null);
            this.textureView = null;
        }
    }

    @Override
    public final void attachView(View rootView) {
        // The layout must contain a TextureView with id tv_display, otherwise the cast or the
        // listener calls fail.
        this.textureView = (TextureView) rootView.findViewById(R.id.tv_display);
        this.textureView.setSurfaceTextureListener(this);
        this.textureView.setOnTouchListener(this);

        // Rounded corners if a radius is set
        if (this.cornerRadius > 0.0f) {
            this.textureView.setOutlineProvider(new RoundedOutlineProvider(this.cornerRadius));
            this.textureView.setClipToOutline(true);
        }
    }

    @Override
    public final void init(int additionalParams, Context context) {
        // additionalParams is not used; the window is built from the stored frame.
        this.create(context, R.layout.floating_display, this.left, this.top, this.width, this.height);
    }

    @Override
    public final void create(Context context, int layoutId, int defaultX, int defaultY, int baseWidth, int baseHeight) {
        // Must be set before super.create, since the view can call back with a surface during
        // that call.
        this.displayManager = context.getSystemService(DisplayManager.class);
        super.create(context, layoutId, defaultX, defaultY, baseWidth, baseHeight);
    }

    @Override
    @SuppressLint("WrongConstant")
    public final void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        if (texture != null) {
            synchronized (this) {
                this.surface = new Surface(texture);

                int densityDpi = DeviceFeatures.computeDensity(this.display, width, height);
                // The virtual display takes the texture's current size, which can differ from the
                // stored frame.
                this.virtualDisplay = this.displayManager.createVirtualDisplay(
                        this.windowName,
                        width,
                        height,
                        densityDpi,
                        this.surface,
                        320  // virtual display flags
                );

                // The id is set before the callback, so the republished topology includes this
                // display.
                this.displayId = this.virtualDisplay.getDisplay().getDisplayId();
                // Notify parent of changes
                this.changeCallback.run();
            }
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        synchronized (this) {
            // The null check turns a second release, such as close after the texture was
            // destroyed, into a no-op, so the callback runs once per display.
            if (this.virtualDisplay != null) {
                this.virtualDisplay.release();
                this.virtualDisplay = null;
                this.surface.release();
                this.surface = null;
                this.displayId = -1;
                // Notify parent of changes
                this.changeCallback.run();
            }
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        // No implementation needed
    }

    @Override
    public final void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // No implementation needed
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        SafeRunner.runQuietly(new DispatchTask(2, this, event));
        // Returns true so the rest of the gesture keeps arriving here to be forwarded.
        return true;
    }

    // Outline with rounded corners
    public static final class RoundedOutlineProvider extends ViewOutlineProvider {
        public final float radius;

        public RoundedOutlineProvider(final float radius) {
            this.radius = radius;
        }

        @Override
        public final void getOutline(final View view, final Outline outline) {
            // The outline takes the size of the view's visible on-screen rectangle, moved to the
            // origin, so a visible rectangle of (200, 100, 1000, 580) yields (0, 0, 800, 480).
            final Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            final Rect rect2 = new Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0);
            outline.setRoundRect(rect2, this.radius);
        }
    }
}
