/*
 * Kind 0 runs a package-manager shell command that disables a user package, then posts kind 1 back
 * to the activity's UI thread, where it shows a confirmation toast.
 */
package com.elreto.diplus.ui.setting;

import android.util.Log;
import android.widget.Toast;

import com.elreto.diplus.R;

import app.util.AppUtils;

public final class DisableCddRunnable implements Runnable {
	public final int kind;
	public final InitFragment fragment;

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				try {
					AppUtils.appCache.runCommand("pm disable-user com.byd.cdr ;");
					fragment.activity.runOnUiThread(new DisableCddRunnable(fragment, 1));
				} catch (Throwable e) {
					// A failure shows no toast. It is only logged, and only while wireless ADB is
					// enabled.
					if (AppUtils.wirelessAdbEnabled) {
						Log.i("diplus", "NoRet", e);
					}
				}
				return;
			default:
				Toast.makeText(fragment.activity, R.string.toast_disable_cmd, Toast.LENGTH_SHORT).show();
				return;
		}
	}

	public DisableCddRunnable(InitFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
}
