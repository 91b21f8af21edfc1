/*
 * Runs a DeferredTask with selector 1 for this receiver through SafeRunner.runQuietly on any
 * broadcast, without reading the intent or context.
 */
package com.elreto.diplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elreto.diplus.safe.SafeRunner;

public final class NaviBroadcastReceiver extends BroadcastReceiver {

	public final NaviActivity activity;

	public NaviBroadcastReceiver(NaviActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SafeRunner.runQuietly(new DeferredTask(this, 1));
	}
}
