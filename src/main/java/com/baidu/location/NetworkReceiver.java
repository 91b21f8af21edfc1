/*
 * Declares a broadcast receiver whose onReceive throws for every intent it is given and does no
 * other work.
 */
package com.baidu.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
