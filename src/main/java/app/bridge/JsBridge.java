/*
 * Exposes window geometry, configuration, command and version calls to JavaScript through
 * @JavascriptInterface methods. Every method except close hands a task object to SafeRunner, and
 * those returning a value also pass a fallback of their return type, such as false, -1, an empty
 * string or "Unknown". Geometry calls go to the WindowHost and configuration reads go to the
 * DisplayBridge. Both sendCmd and getDiPars route text through TemplateExpander, the first to
 * execute it and the second to expand its placeholders.
 */
package app.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.camera.core.processing.j_2;
import androidx.media3.common.e;

import app.camera.encoder.MultiTaskRunner;

import bridge.DisplayBridge;

import app.util.AppUtils;

import com.elreto.diplus.safe.SafeRunner;

public final class JsBridge {
    public final WindowHost host;
    public final DisplayBridge configs;

    public JsBridge(WindowHost host, DisplayBridge configs) {
        this.host = host;
        this.configs = configs;
    }

    @JavascriptInterface
    public boolean setXY(int x, int y) {
        // BoundsTask receives this bridge, the two values and a mode flag; setWH differs only by
        // passing 0 instead of 1.
        return (boolean) SafeRunner.callOrDefault(new BoundsTask(this, x, y, 1), false);
    }

    @JavascriptInterface
    public boolean setWH(int w, int h) {
        return (boolean) SafeRunner.callOrDefault(new BoundsTask(this, w, h, 0), false);
    }

    @JavascriptInterface
    public void close() {
        try {
            host.onClose();
        } catch (Throwable t) {
            // Throwable is caught so a failing onClose does not reach the JavaScript caller; it is
            // logged only when AppUtils.wirelessAdbEnabled is set.
            if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", t);
        }
    }

    @JavascriptInterface
    public boolean setConf(String k, String v) {
        return (boolean) SafeRunner.callOrDefault(new j_2(this, 8, k, v), false);
    }

    @JavascriptInterface
    public void sendCmd(String cmd) {
        SafeRunner.runQuietly(new TemplateExpander(this, cmd));
    }

    @JavascriptInterface public int getW() {
        // Each getter returns -1 when SafeRunner falls back instead of using the task result.
        return (int) SafeRunner.callOrDefault(new IntQueryTask(host, 4), -1);
    }
    @JavascriptInterface public int getH() {
        return (int) SafeRunner.callOrDefault(new IntQueryTask(host, 0), -1);
    }
    @JavascriptInterface public int getX() {
        return (int) SafeRunner.callOrDefault(new IntQueryTask(host, 1), -1);
    }
    @JavascriptInterface public int getY() {
        return (int) SafeRunner.callOrDefault(new IntQueryTask(host, 2), -1);
    }

    @JavascriptInterface
    public String getDiPars(String tpl) {
        return (String) SafeRunner.callOrDefault(new TemplateExpander(this, tpl), "");
    }

    @JavascriptInterface
    public String getConfs() {
        return (String) SafeRunner.callOrDefault(new MultiTaskRunner(configs, 27), "");
    }

    @JavascriptInterface
    public String getVal(String k, boolean flag) {
        return (String) SafeRunner.callOrDefault(new androidx.navigation.ui.a(this, k, flag, 3), "");
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return (String) SafeRunner.callOrDefault(new e(1), "Unknown");
    }

    @JavascriptInterface
    public int getAppVersion() {
        return (int) SafeRunner.callOrDefault(new e(2), 0);
    }

    public interface WindowHost {
        boolean setWidthHeight(int width, int height);
        boolean setPosition(int x, int y);
        void onClose();
        int getWidth();
        int getHeight();
        int getX2();
        int getY2();
    }

}
