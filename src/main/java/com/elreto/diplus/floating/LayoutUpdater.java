/*
 * Applies one geometry change requested through FloatingWindow.HostListener, and is run later
 * through the window's post queue. first and second go into layoutParams as x and y, or as width
 * and height, depending on mode. Either way updateViewLayout then pushes the edited params to the
 * WindowManager so the change takes effect.
 */
package com.elreto.diplus.floating;

import app.handlers.FloatingWindowBase;

public final class LayoutUpdater implements Runnable {
    public final FloatingWindow.HostListener listener;
    public final int first;
    public final int second;
    // 0 moves the window, any other value resizes it
    public final int mode;

    public LayoutUpdater(FloatingWindow.HostListener listener, int first, int second, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        FloatingWindowBase w;
        switch (mode) {
            case 0:
                w = listener.owner;
                w.layoutParams.x = first;
                w.layoutParams.y = second;
                w.windowManager.updateViewLayout(w.rootView, w.layoutParams);
                break;
            default:
                w = listener.owner;
                w.layoutParams.width = first;
                w.layoutParams.height = second;
                w.windowManager.updateViewLayout(w.rootView, w.layoutParams);
                break;
        }
    }
}
