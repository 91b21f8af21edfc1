package com.elreto.diplus.floating;

import android.content.Context;
import android.webkit.WebView;

import app.bridge.JsBridge;

import bridge.DisplayBridge;

/** The WebView of the shortcut panel: a floating-window WebView whose bridge moves and closes the panel dialog. */
public final class ShortcutWebView {
    private ShortcutWebView() {
    }

    public static WebView create(Context context, JsBridge.WindowHost host, DisplayBridge bridge) {
        return WebViewFactory.createWebView(context, host, bridge);
    }
}
