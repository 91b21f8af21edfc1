/*
 * Shows one DipWindow as an overlay through FloatingWindowBase, filling the root FrameLayout with
 * a WebView, or with a text notice when the page file is missing. The constructor seeds posX/posY
 * from the DipWindow. init then calls create with the DipWindow's stored geometry, and create
 * saves the context before the base create runs, because attachView builds its views from that
 * field. HostListener is handed to every WebView so page script can read the geometry and queue
 * move or resize requests as LayoutUpdater tasks. close hands the WebView to a posted task before
 * the base class closes.
 */
package com.elreto.diplus.floating;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;

import app.bridge.JsBridge;

import app.handlers.FloatingWindowBase;

import app.util.AppUtils;
import app.util.CallbackThread;

import bridge.DisplayBridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPInputStream;

public final class FloatingWindow extends FloatingWindowBase {

    public final DipWindow window;
    public final DisplayBridge hostHelper;
    public final HostListener windowListener = new HostListener();

    // Lets the page inside the WebView move, resize and close this window
    public final class HostListener implements JsBridge.WindowHost {
        /**
         * The outer window, typed as the base class, through which LayoutUpdater reaches
         * layoutParams, windowManager and rootView.
         */
        final FloatingWindowBase owner = FloatingWindow.this;

        @Override
        public final int getX2() {
            // These getters read layoutParams directly, so they show the last applied layout and
            // not requests still waiting in the post queue.
            return layoutParams.x;
        }

        @Override
        public final int getY2() {
            return layoutParams.y;
        }

        @Override
        public final int getWidth() {
            return layoutParams.width;
        }

        @Override
        public final int getHeight() {
            return layoutParams.height;
        }

        @Override
        public final boolean setPosition(int x, int y) {
            // Mode 0 queues a move. The method reports true as soon as the request is posted,
            // before the layout actually changes.
            LayoutUpdater event = new LayoutUpdater(this, x, y, 0);
            post(event);
            return true;
        }

        @Override
        public final boolean setWidthHeight(int width, int height) {
            // Mode 1 queues a resize, with the same deferred effect as setPosition.
            LayoutUpdater event = new LayoutUpdater(this, width, height, 1);
            post(event);
            return true;
        }

        @Override
        public final void onClose() {
            close();
        }

    }

    public FloatingWindow(Display mDisplay, CallbackThread callbackThread, String label, WindowManager mWindowManager, SharedPreferences mPrefs, DipWindow window, DisplayBridge hostHelper) {
        super(mDisplay, callbackThread, label, mWindowManager, mPrefs);
        this.posX = window.x;
        this.posY = window.y;
        this.window = window;
        this.hostHelper = hostHelper;
    }

    public Context context;
    public WebView webView;
    public FrameLayout layout;

    @Override
    public final void init(int floatRes, Context contextWrapper) {
        // Always inflates floating_dipwindow, using the position and size stored in the DipWindow.
        create(contextWrapper, R.layout.floating_dipwindow, window.x, window.y, window.width, window.height);
    }


    @Override
    public final void close() {
        final WebView web = webView;
        if (web != null) {
            // Clearing the field first makes a repeated close find null, so the WebView is posted
            // only once.
            webView = null;
            post(new androidx.camera.core.impl.d_2(web, 29));
        }
        super.close();
    }

    @Override
    public final void create(Context context, int layoutRes, int x, int y, int width, int height) {
        this.context = context;
        super.create(context, layoutRes, x, y, width, height);
    }

    @Override
    public final void attachView(View view) {
        // The inflated root must be a FrameLayout, or this cast throws.
        FrameLayout mFloatingView = layout = (FrameLayout) view;
        mFloatingView.setAlpha(window.alpha);
        final View childView;
        if (window.b64 != null) {
            // The Base64 is decoded as one unwrapped block, and the resulting bytes become the
            // HTML string loaded inline with no base URL.
            String h = new String(Base64.decode(window.b64, Base64.NO_WRAP));
            WebView web = WebViewFactory.createWebView(context, windowListener, hostHelper);
            web.loadDataWithBaseURL(null, h, "text/html", "UTF-8", null);
            webView = web;
            childView = web;
        } else if (window.gb64 != null) {
            final String gb64 = window.gb64;
            final String h = SafeRunner.callOrDefault(() -> {
                byte[] bytes = Base64.decode(gb64, Base64.NO_WRAP);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try (GZIPInputStream gzip = new GZIPInputStream(new java.io.ByteArrayInputStream(bytes))) {
                    byte[] buf = new byte[8192];
                    int n;
                    // The loop ends at end of stream (-1). With a non-zero length,
                    // InputStream.read returns at least one byte or -1, never 0 mid-stream.
                    while ((n = gzip.read(buf, 0, buf.length)) > 0) {
                        baos.write(buf, 0, n);
                    }
                }
                return baos.toString("UTF-8");
            }, null);
            WebView web = WebViewFactory.createWebView(context, windowListener, hostHelper);
            web.loadDataWithBaseURL(null, h, "text/html", "UTF-8", null);
            webView = web;
            childView = web;
        } else {
            // The path is concatenated as is, so any separator between rootDir and window.path has
            // to come from one of those two strings.
            final String path = AppUtils.rootDir + window.path;
            if (!new File(path).exists()) {
                TextView tx = new TextView(context);
                // Shows a notice naming the missing path. Only this branch sets the background
                // drawable.
                tx.setText("未找到" + window.path + "文件");
                childView = tx;
                mFloatingView.setBackgroundResource(R.drawable.floating_window_background);
            } else {

                WebView web = WebViewFactory.createWebView(context, windowListener, hostHelper);
                // The page is loaded by URL rather than as inline data, so its relative links
                // resolve against the file's own directory.
                web.loadUrl("file:///" + path);
                webView = web;
                childView = web;
            }
        }

        // Every branch sets exactly one child, so the frame always holds a single content view.
        mFloatingView.addView(childView);
    }

}
