/*
 * Creates the WebViews of the floating windows with a fixed set of settings. Each one gets a fresh
 * JsBridge wrapping the caller's window host and display bridge, exposed to page scripts under one
 * shared name.
 */
package com.elreto.diplus.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.JsBridge;

import bridge.DisplayBridge;

/** Builds the WebViews of the floating windows: JavaScript on, transparent, with the window bridge as "diplus". */
public final class WebViewFactory {
    /**
     * Page scripts reach the bridge as window.diplus.
     */
    public static final String BRIDGE_NAME = "diplus";

    private WebViewFactory() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static WebView createWebView(Context context, JsBridge.WindowHost host, DisplayBridge bridge) {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets pages use localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // A new JsBridge per WebView, so each window's script calls go to its own host.
        webView.addJavascriptInterface(new JsBridge(host, bridge), BRIDGE_NAME);
        return webView;
    }
}
