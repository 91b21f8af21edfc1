/*
 * Two cleanup steps for a dismissed sphere dialog, chosen by mode: mode 0 tears down its WebView,
 * and any other mode clears the owner's reference to the dialog.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.safe.SafeRunner;

public final class WebViewCleanupTask implements SafeRunner.VoidTask {
  public final int mode;
  public final FloatingWindowManager.SphereWindow.SphereDismissListener target;

  public WebViewCleanupTask(FloatingWindowManager.SphereWindow.SphereDismissListener target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
  public void run() {
    switch (this.mode) {
      case 0:
        if (this.target.webView != null) {
          // The "diplus" JavaScript interface, child views and both clients are detached and the
          // view is paused before destroy runs last, since a destroyed WebView must not be used
          // again.
          this.target.webView.removeJavascriptInterface("diplus");
          this.target.webView.removeAllViews();
          this.target.webView.setWebViewClient(null);
          this.target.webView.setWebChromeClient(null);
          this.target.webView.onPause();
          this.target.webView.destroy();
          return;
        }
        return;
      default:
        // The reference is cleared only while the owner still points at this listener's dialog, so
        // a newer dialog that has replaced it is kept.
        if (this.target.owner.dialog == this.target.dialog) {
          this.target.owner.dialog = null;
          return;
        }
        return;
    }
  }
}
